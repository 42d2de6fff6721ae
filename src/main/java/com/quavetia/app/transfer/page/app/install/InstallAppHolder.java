/*
 * Row view for one app in the install list. bindData asks the callback for download state,
 * installed version and selection, then picks one of three displays: installed and up to date,
 * downloaded and ready to install or upgrade, or not yet downloaded with a check mark when
 * selected. Factory inflates rows and passes itself as the callback, so a concrete subclass
 * supplies both the holders and the answers they need.
 */
package com.quavetia.app.transfer.page.app.install;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.TextFormat;

import java.util.Locale;

/**
 * 应用安装列表，item view
 */
class InstallAppHolder extends SimpleViewHolder<AppInfo> {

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
    // 已下载提示
    @BindView(R.id.downloaded_tip)
    public TextView vDownloadTip;
    // 已安装提示
    @BindView(R.id.installed_tip)
    public TextView vInstalledTip;

    public final Callback callback;

    /**
     * The last bound item; while it is null, taps on the row are ignored.
     */
    public AppInfo data;

    public InstallAppHolder(View itemView, Callback callback) {
        super(itemView);
        this.callback = callback;
        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data == null) {
                    return;
                }
                callback.onClick(getAdapterPosition(), data);
            }
        });
    }

    @Override
    public void bindData(AppInfo data) {
        this.data = data;
        if(data == null) {
            return;
        }

        Resources res = itemView.getResources();

        // Each state is read from the callback on every bind, so a rebind after a download or
        // install shows the new state.
        boolean hasDownload = callback.hasDownload(data);
        Long preVersion = callback.preVersion(data);
        boolean isSelected = callback.isSelected(data);

        // INVISIBLE rather than GONE keeps the row layout from shifting.
        vDownloadTip.setVisibility(hasDownload ? View.VISIBLE : View.INVISIBLE);

        // E.g. installed 12 and offered 12 shows the installed tip; offered 13 falls through to
        // the download checks.
        if(preVersion != null && preVersion >= data.getVCode()) {
            // 安装了最新的版本
            vCheckFlag.setVisibility(View.GONE);
            vInstalledTip.setVisibility(View.VISIBLE);
            vInstalledTip.setText("已安装");
            vInstalledTip.setTextColor(res.getColor(R.color.text_ok));
        } else if(hasDownload) {
            // 已经下载了，并且没有安装最新的版本
            vCheckFlag.setVisibility(View.GONE);
            vInstalledTip.setVisibility(View.VISIBLE);
            vInstalledTip.setTextColor(res.getColor(R.color.text_stress));
            // Null means not installed, so the tip invites installing; otherwise an older version
            // is installed and the tip shows the upgrade, e.g. "点击升级 12->13".
            if(preVersion == null) {
                // 还没有安装
                vInstalledTip.setText("点击安装");
            } else {
                // 安装了旧版本，可以更新
                if(preVersion < data.getVCode()) {
                    vInstalledTip.setText(String.format(Locale.CHINA, "点击升级 %d->%d", preVersion, data.getVCode()));
                }
            }

        } else {
            // 没有安装最新版本，且还没有下载
            vCheckFlag.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            vInstalledTip.setVisibility(View.GONE);
        }

        vAppName.setText(data.getAppName());

        String vName = data.getVName();
        // An empty version name falls back to the numeric version code.
        if(TextUtils.isEmpty(vName)) {
            vName = String.valueOf(data.getVCode());
        }
        vAppVersionName.setText(res.getString(R.string.tip_format_app_version, vName));
        vPackageSize.setText(TextFormat.formatByteSize(data.getFileSize()));

        // 设置应用图标，已安装的应用，需要获取图标资源
        Drawable iconDrawable = null;
        // Icons are loaded only for installed packages; any null result shows the generic APK
        // icon.
        if(preVersion != null) {
            iconDrawable = callback.getDrawable(data);
        }

        if(iconDrawable != null) {
            vAppIcon.setImageDrawable(iconDrawable);
        } else {
            vAppIcon.setImageResource(R.drawable.ic_apk_file);
        }

    }

    /**
     * Subclasses implement only the Callback methods; holder creation is shared here.
     */
    public static abstract class Factory implements SimpleViewHolder.HolderFactory<AppInfo>, InstallAppHolder.Callback {

        @Override
        public InstallAppHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list_install, parent,false);
            return new InstallAppHolder(itemView, this);
        }
    }

    /**
     * Questions a row asks its owner while binding and when tapped.
     */
    public interface Callback {
        // 点击 item view
        void onClick(int position, AppInfo data);

        // 是否为被选中的
        boolean isSelected(AppInfo data);

        // 是否已经下载
        boolean hasDownload(AppInfo data);

        // 返回已安装版本，没有安装返回为空
        Long preVersion(AppInfo data);

        // 已安装应用图标，没有返回为空
        Drawable getDrawable(AppInfo data);
    }

}
