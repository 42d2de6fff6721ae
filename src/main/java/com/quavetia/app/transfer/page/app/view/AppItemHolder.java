/*
 * Fills one item_app_list row from an AppInfo: name, version text, a byte size formatted by
 * TextFormat, and an icon asked from the Callback. Factory inflates the row and passes itself as
 * that callback, so a concrete subclass only has to supply getDrawable.
 */
package com.quavetia.app.transfer.page.app.view;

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

public class AppItemHolder extends SimpleViewHolder<AppInfo> {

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
     * Supplies icons on each bind; when created through Factory it is the factory itself.
     */
    public final Callback callback;

    /**
     * Holds the item most recently passed to bindData, replaced on each rebind.
     */
    public AppInfo data;

    public AppItemHolder(@NonNull View itemView,Callback callback) {
        super(itemView);
        this.callback = callback;
        // Runs after super() so that itemView is set before ButterKnife looks the views up.
        ButterKnife.bind(this,itemView);
    }

    @Override
    public void bindData(AppInfo data) {
        this.data = data;
        Resources resources = itemView.getResources();
        vAppName.setText(data.getAppName());
        vAppVersionName.setText(resources.getString(R.string.tip_format_app_version,data.getVName()));
        vPackageSize.setText(TextFormat.formatByteSize(data.getFileSize()));
        // A null icon, for example an app that is not installed, falls back to the generic APK
        // drawable.
        Drawable drawable = callback.getDrawable(data);
        if (drawable != null){
            vAppIcon.setImageDrawable(drawable);
        }else {
            vAppIcon.setImageResource(R.drawable.ic_apk_file);
        }
        // The selection mark is always hidden in this view-only list.
        vCheckFlag.setVisibility(View.INVISIBLE);
    }

    public abstract static class Factory implements HolderFactory<AppInfo>,Callback{
        @NonNull
        @Override
        public AppItemHolder createHolder(@NonNull ViewGroup viewGroup, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.item_app_list,viewGroup,false);

            return new AppItemHolder(view,this);
        }
    }

    public interface Callback{
        Drawable getDrawable(AppInfo app);
    }
}
