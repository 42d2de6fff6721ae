/*
 * Renders one FileInfo as a row in a preview list. The row shows an icon chosen from the file
 * extension, the name, a formatted timestamp, a human-readable size and the path. Factory inflates
 * the row layout and builds the holder for a SimpleAdapter.
 */
package com.quavetia.app.transfer.page.file.preview;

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

public class FilePreviewHolder extends SimpleViewHolder<FileInfo> {
    @NonNull
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Maps an extension to its icon; lookups are case-sensitive, so "PNG" is not found and falls
     * back to the text icon.
     */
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
    public FileInfo data;

    public FilePreviewHolder(View itemView) {
        super(itemView);

        this.fileIcon = itemView.findViewById(R.id.item_file_icon);
        this.fileName = itemView.findViewById(R.id.item_file_name);
        this.fileTime = itemView.findViewById(R.id.item_file_time);
        this.fileSize = itemView.findViewById(R.id.item_file_size);
        this.filePath = itemView.findViewById(R.id.item_file_path);
    }

    @Override
    public void bindData(FileInfo data) {
        this.data = data;
        // A null item returns before any view is touched, so the views keep what they showed
        // before.
        if (this.data == null) return;

        String name = this.data.getName();
        // Date treats the timestamp as milliseconds since the epoch.
        String time = dateFormat.format(new Date(data.getTimestamp()));
        String size = TextFormat.formatByteSize(this.data.getSize());

        this.fileIcon.setImageResource(getIconRes(this.data.getName()));
        this.fileName.setText(name);
        this.fileTime.setText(time);
        this.fileSize.setText(size);
        this.filePath.setText(this.data.getPath());
    }

    @DrawableRes
    public final int getIconRes(@NonNull String fileName) {
        // Takes the text after the last dot: "photo.backup.png" gives "png". A name with no dot
        // uses the whole name as the key, which usually misses and gives the text icon. A name
        // made only of dots, such as "..", splits into an empty array and is caught by the length
        // check.
        String[] vec = fileName.split("\\.");
        if (vec.length < 1) return R.drawable.svg_icon_file_txt;
        String ext = vec[vec.length - 1];
        Integer res = fileIconMap.get(ext);
        return res == null ? R.drawable.svg_icon_file_txt : res;
    }


    public static class Factory implements HolderFactory<FileInfo> {
        @Override
        public SimpleViewHolder<FileInfo> createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.item_file_preview, parent, false);
            return new FilePreviewHolder(root);
        }
    }
}
