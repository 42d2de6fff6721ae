/*
 * One row of the app list, showing name, version, file size, icon and a check mark, with the icon
 * and selected state supplied by a Callback. Factory inflates the row layout and passes itself as
 * that callback, so one object both creates the holders and answers their queries.
 */
package com.quavetia.app.transfer.page.app.select;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.TextFormat;

public class SelectAppItemHolder extends SimpleViewHolder<AppInfo> {

    public final Callback callback;

    @BindView(R.id.app_icon)
    public ImageView vAppIcon;
    @BindView(R.id.app_name)
    public TextView vAppName;
    @BindView(R.id.app_version_name)
    public TextView vAppVersionName;
    @BindView(R.id.app_package_size)
    public TextView vPackageSize;
    @BindView(R.id.check_view)
    public ImageView vCheckFlag;
    /**
     * The last bound app; it is null until the first bindData, and clicks are ignored until then.
     */
    public AppInfo data;

    public SelectAppItemHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(v -> {
            if (data != null) {
                // getAdapterPosition gives the row's position at click time, so the caller can
                // refresh just that row.
                callback.onClick(data, getAdapterPosition());
            }
        });
    }

    @Override
    public void bindData(AppInfo data) {
        this.data = data;

        Resources res = itemView.getResources();
        vAppName.setText(data.getAppName());
        vAppVersionName.setText(res.getString(R.string.tip_format_app_version, data.getVName()));
        vPackageSize.setText(TextFormat.formatByteSize(data.getFileSize()));

        Drawable icon = callback.getDrawable(data);
        if (icon != null) {
            vAppIcon.setImageDrawable(icon);
        } else {
            // When the callback has no icon, the row shows a default APK icon.
            vAppIcon.setImageResource(R.drawable.ic_apk_file);
        }

        boolean selected = callback.isSelected(data);
        // INVISIBLE rather than GONE keeps the row's layout the same whether the app is checked or
        // not.
        vCheckFlag.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }


    public interface Callback {
        boolean isSelected(AppInfo data);

        void onClick(AppInfo data, int position);

        Drawable getDrawable(AppInfo app);

    }

    /**
     * Subclasses supply the three Callback methods, as ActivitySelectApp does with an anonymous
     * class.
     */
    public static abstract class Factory implements HolderFactory<AppInfo>, Callback {
        @Override
        public SelectAppItemHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.item_app_list, parent, false);
            return new SelectAppItemHolder(itemView, this);
        }
    }
}
