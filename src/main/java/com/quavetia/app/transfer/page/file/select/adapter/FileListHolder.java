/*
 * Binds one File into a list row that shows an icon, the name, the modification time, a size and a
 * selection mark, and reports clicks back through Callback. The abstract Factory inflates the rows
 * and also serves as the Callback for every holder it creates, so a subclass supplies onClick and
 * isSelected once for the whole list. bindData stores the file in the holder, and the click
 * listener set in the constructor reports whichever file the row currently shows.
 */
package com.quavetia.app.transfer.page.file.select.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.file.select.VModelFileSelect;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.TextFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileListHolder extends SimpleViewHolder<File> {

    /**
     * Shared by all rows; it prints lastModified as year-month-day followed by hours, minutes and
     * seconds on a 24-hour clock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final Callback callback;
    private final AppCompatImageView fileIcon;
    private final TextView fileName;
    private final TextView fileTime;
    private final TextView fileSize;
    private final AppCompatImageView checkView;
    /**
     * Last bound file; it is null until bindData runs and is passed to onClick as it stands.
     */
    private File data;

    public FileListHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        fileIcon = itemView.findViewById(R.id.item_file_icon);
        fileName = itemView.findViewById(R.id.item_file_name);
        fileTime = itemView.findViewById(R.id.item_file_time);
        fileSize = itemView.findViewById(R.id.item_file_size);
        checkView = itemView.findViewById(R.id.check_view);
        // getAdapterPosition is read at click time, so the index follows later moves in the
        // adapter; RecyclerView returns NO_POSITION (-1) while the row is being removed.
        itemView.setOnClickListener(v -> callback.onClick(getAdapterPosition(), data));
    }

    @Override
    public void bindData(File data) {
        this.data = data;
        // A null file leaves the row's views as the previous bind set them, since a recycled
        // holder is not cleared first.
        if (data == null) {
            return;
        }

        // Selection is asked of the callback on each bind rather than stored, so the adapter must
        // rebind the row before the mark shows a change; INVISIBLE keeps the mark's space so the
        // layout does not shift.
        boolean isSelected = callback.isSelected(data);
        checkView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        String name = data.getName();
        String timeStr = dateFormat.format(new Date(data.lastModified()));
        String sizeStr;
        if (data.isDirectory()) {
            // A directory shows the count from VModelFileSelect.validChildCount with a fixed
            // suffix instead of a byte size.
            sizeStr = String.format(Locale.CHINA, "%d项", VModelFileSelect.validChildCount(data));
            fileIcon.setImageResource(R.drawable.svg_icon_file_folder);
        } else if (data.isFile()) {
            sizeStr = TextFormat.formatByteSize(data.length());
            fileIcon.setImageResource(R.drawable.svg_icon_file_txt);
        } else {
            sizeStr = "";
        }
        fileName.setText(name);
        fileTime.setText(timeStr);
        fileSize.setText(sizeStr);
    }


    /**
     * Implementing both interfaces makes each holder created here call back into this same factory
     * object.
     */
    public static abstract class Factory implements HolderFactory<File>, Callback {

        @Override
        public SimpleViewHolder<File> createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_auto_import_file, parent, false);
            return new FileListHolder(itemView, this);
        }

    }


    public interface Callback {
        void onClick(int position, File file);

        boolean isSelected(File file);
    }

}
