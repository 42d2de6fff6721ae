/*
 * Shows one entry in a stack of directories as a row holding its name. The first row is replaced
 * by a fixed root label, and the row at the top of the stack is drawn black while the others are
 * grey. Clicks pass the row position to the Callback, which the abstract Factory also implements
 * for all of its holders.
 */
package com.quavetia.app.transfer.page.file.select.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;

import java.io.File;

public class PathStackHolder extends SimpleViewHolder<File> {

    private File data;
    private final Callback callback;
    private final TextView pathName;

    public PathStackHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        pathName = itemView.findViewById(R.id.path_stack_title);
        itemView.setOnClickListener(v -> {
            // The null check ignores clicks on a row that has never been bound.
            if (data != null) callback.onClick(getAdapterPosition(), data);
        });
    }

    @Override
    public void bindData(File data) {
        this.data = data;
        Log.d("PathStackHolder", "--->" + data.getPath());
        // The position is read while binding, so the row at index 0 shows the root label whatever
        // directory it holds.
        int position = getAdapterPosition();
        String name = data.getName();
        if (position == 0) name = "内部存储";
        pathName.setText(name);
        // The color is chosen at bind time, so when the top of the stack changes the rows must be
        // rebound to recolor.
        pathName.setTextColor(callback.isStackTop(position) ? Color.BLACK : Color.GRAY);
    }


    public static abstract class Factory implements SimpleViewHolder.HolderFactory<File>, Callback {

        @Override
        public PathStackHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_import_path_stack, parent, false);
            return new PathStackHolder(itemView, this);
        }

    }


    public interface Callback {
        void onClick(int position, File data);

        boolean isStackTop(int position);
    }

}
