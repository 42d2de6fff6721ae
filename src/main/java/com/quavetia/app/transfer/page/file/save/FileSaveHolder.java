/*
 * Renders one FileInfo as a row in the download list. The row shows an icon from the extension,
 * the name, the time and the size. A path line and a state tip show one of three states: stored,
 * downloading with a percentage, or not downloaded. Download state and progress come from the
 * Callback, which also receives taps. Factory is abstract and implements Callback, so the screen
 * supplies both in one subclass; it reuses the preview list's row layout.
 */
package com.quavetia.app.transfer.page.file.save;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.TextFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FileSaveHolder extends SimpleViewHolder<FileInfo> {
    @NonNull
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final HashMap<String, Integer> fileIconMap = new HashMap<>();

    static {
        fileIconMap.put("txt", R.drawable.svg_icon_file_txt);
        fileIconMap.put("apk", R.drawable.ic_apk_file);
        fileIconMap.put("jpg", R.drawable.ic_outline_image_24);
        fileIconMap.put("png", R.drawable.ic_outline_image_24);
        fileIconMap.put("jpeg", R.drawable.ic_outline_image_24);
        fileIconMap.put("bmp", R.drawable.ic_outline_image_24);
    }


    @NonNull
    public final AppCompatImageView fileIcon;
    @NonNull
    public final TextView fileName;
    @NonNull
    public final TextView fileTime;
    @NonNull
    public final TextView fileSize;
    @NonNull
    public final TextView filePath;
    @NonNull
    public final TextView stateTip;

    public final Callback callback;

    /**
     * Set by bindData and read by the click listener; taps before any bind, or after a null bind,
     * are ignored.
     */
    public FileInfo data;

    public FileSaveHolder(View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;

        this.fileIcon = itemView.findViewById(R.id.item_file_icon);
        this.fileName = itemView.findViewById(R.id.item_file_name);
        this.fileTime = itemView.findViewById(R.id.item_file_time);
        this.fileSize = itemView.findViewById(R.id.item_file_size);
        this.filePath = itemView.findViewById(R.id.item_file_path);
        this.stateTip = itemView.findViewById(R.id.state_tip);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    // The position is read when the tap happens, so it matches the row's current
                    // place in the adapter.
                    callback.onClick(getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public void bindData(FileInfo data) {
        this.data = data;
        // A null item returns before any view is touched, so the views keep their earlier content.
        if (this.data == null) return;

        Resources res = itemView.getResources();

        String name = this.data.getName();
        String time = dateFormat.format(new Date(data.getTimestamp()));
        String size = TextFormat.formatByteSize(this.data.getSize());

        this.fileIcon.setImageResource(getIconRes(this.data.getName()));
        this.fileName.setText(name);
        this.fileTime.setText(time);
        this.fileSize.setText(size);

        // The tip is visible in all three states below; each state sets its own text and color.
        this.stateTip.setVisibility(View.VISIBLE);
        // A stored path is checked before the downloading state, so a saved file shows as
        // downloaded even if the model still reports it as downloading.
        if (!TextUtils.isEmpty(data.getStorePath())) {
            this.filePath.setText("已下载: " + data.getStorePath());
            this.stateTip.setText("点击打开");
            this.stateTip.setTextColor(res.getColor(R.color.text_ok));
        } else if (callback.isDownloading(data)) {
            // Progress is a fraction turned into a percentage with one decimal: 0.4567 shows
            // 45.7%. The fixed locale keeps a dot as the decimal separator.
            this.filePath.setText(String.format(Locale.CHINA, "下载中: %.1f%%", callback.downloadProgress(data) * 100));
            this.stateTip.setText("下载中");
            this.stateTip.setTextColor(res.getColor(R.color.text_ok));
        } else {
            this.filePath.setText("未下载");
            this.stateTip.setText("点击下载");
            this.stateTip.setTextColor(res.getColor(R.color.text_stress));
        }
    }

    @DrawableRes
    public final int getIconRes(@NonNull String fileName) {
        // Same extension rule as the preview holder: the text after the last dot, falling back to
        // the text icon when there is no match.
        String[] vec = fileName.split("\\.");
        if (vec.length < 1) return R.drawable.svg_icon_file_txt;
        String ext = vec[vec.length - 1];
        Integer res = fileIconMap.get(ext);
        return res == null ? R.drawable.svg_icon_file_txt : res;
    }


    public static abstract class Factory implements HolderFactory<FileInfo>, Callback {
        @Override
        public SimpleViewHolder<FileInfo> createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.item_file_preview, parent, false);
            return new FileSaveHolder(root, this);
        }
    }

    /**
     * downloadProgress is read as a fraction of one, since bindData multiplies it by 100;
     * isDownloading is only asked when no stored path exists.
     */
    public interface Callback {
        void onClick(int position, FileInfo data);

        boolean isDownloading(FileInfo data);

        float downloadProgress(FileInfo data);
    }
}
