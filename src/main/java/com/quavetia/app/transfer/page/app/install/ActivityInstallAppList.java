/*
 * Shows the apps carried by one received transfer message, lets the user pick which APK files to
 * download into a local cache directory, and hands downloaded files to the system installer.
 * onCreate first records the installed version of every package on the device, then resolves the
 * message view model and the session view model, builds the list and observes the app list, the
 * selectable set and download progress. The installed-version map and the files in the cache
 * directory together decide, for each item, whether it is installed and current, downloaded and
 * ready to install, or selectable for download. Only one download subscription runs at a time, and
 * while the view model reports downloading, back and up are refused.
 */
package com.quavetia.app.transfer.page.app.install;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.store.DtDiskStoreDirs;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.media.save.DownState;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.ModelFactoryLong;
import com.quavetia.app.transfer.utils.ModelFactoryString;
import com.quavetia.app.transfer.utils.TextFormat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivityInstallAppList extends PermissionActivity {

    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;
    @BindView(R.id.btn_select_all)
    public TextView vSelectAll;
    @BindView(R.id.btn_select_sure)
    public TextView vSelectSure;

    /**
     * Set in onCreate before getInstallApps, which reads the installed packages through it.
     */
    public PackageManager pkgMgr;
    /**
     * Where getCacheFile looks for downloaded APKs; it must be set before any row or selectable
     * check tests a file's existence.
     */
    public File apkCacheDir;
    /**
     * Icons keyed by package name, held weakly so memory pressure can drop them; a cleared
     * reference simply makes getDrawable load the icon again.
     */
    public final HashMap<String, WeakReference<Drawable>> iconCache = new HashMap<>();
    public SimpleAdapter<AppInfo> adapter;

    // 当前设备已安装应用的版本信息，如果没有安装则没有值
    public HashMap<String, Long> installAppVersionMap = new HashMap<>();

    /**
     * Keyed by the message id from the intent; it owns the app list, the selection and the
     * download.
     */
    public VModelAppsInstall vModelAppsInstall;
    /**
     * Keyed by the message's session id and passed to downloadSelected.
     */
    public VModelSession vModelSession;

    /**
     * Non-null only while a download subscription is live; the download button checks it to refuse
     * a second start, and doFinally resets it.
     */
    public Disposable downloadRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_app);

        pkgMgr = getPackageManager();

        apkCacheDir = DtDiskStoreDirs.getApkCacheDir(this);
        // Runs before the view models exist so the version map is already filled when the first
        // list data arrives.
        getInstallApps();

        // create viewModel
        long msgId = getIntent().getLongExtra("messageId", -1);
        // A missing extra yields the default -1, which is reported as an invalid id and closes the
        // screen before any view model is created.
        if(msgId == -1) {
            UmengStatistic.reportInvalidMessageId(-1L, MessageType.apks);
            finish();
            return;
        }

        // ViewModelProvider keeps this instance across configuration changes, so the selection and
        // a running download survive rotation.
        vModelAppsInstall = new ViewModelProvider(this, new ModelFactoryLong(msgId))
                .get(VModelAppsInstall.class);
        // An id with no stored message has been reported by the view model; the screen closes too.
        if(vModelAppsInstall.message.getValue() == null) {
            finish();
            return;
        }
        vModelSession = new ViewModelProvider(this, new ModelFactoryString(vModelAppsInstall.getSessionId()))
                .get(VModelSession.class);
        // initView must come first because the observers set up in bindModel use the adapter and
        // the button views.
        initView();
        bindModel();

    }

    @Override
    public List<String> needPermission() {
        // No runtime permissions are requested, so the base class has nothing to ask for.
        return new ArrayList<>();
    }

    @Override
    public void onPermissionFail(List<String> permissions) {
        // The screen stays open until the dialog is dismissed, then closes.
        ErrorMessageDialog.create("需要安装应用权限", -1L)
                .setOnDismiss((dialog) -> finish())
                .show(getSupportFragmentManager(), "permission-tip");
    }

    public final void initView() {
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.addItemDecoration(new RecycleViewDivider(0xffe8e8e8));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The factory both creates rows and answers their callbacks, so every row asks this
        // activity for selection, download state, installed version and icon.
        adapter = new SimpleAdapter<>(new InstallAppHolder.Factory() {
            @Override
            public void onClick(int position, AppInfo data) {
                // 已经安装了，且没有更新，不处理
                if(hasInstall(data) && !canUpdate(data)) {
                    return;
                }

                // 判断是否已下载完成
                if(hasDownload(data)) {
                    File file = vModelAppsInstall.getCacheFile(apkCacheDir, data);
                    Log.d("ActivityInstallAppList", "source dir: "+data.getSourceDir());
                    startInstall(file);
                } else {
                    boolean result = vModelAppsInstall.toggle(data);
                    Log.d("ActivityInstallAppList", "---> toggle result: "+result);
                    // Row and bottom bar are refreshed only when the view model accepted the
                    // toggle.
                    if(result) {
                        adapter.notifyItemChanged(position);
                        updateBottomOperationBar();
                    }
                }
            }

            @Override
            public boolean isSelected(AppInfo data) {
                return vModelAppsInstall.isSelected(data);
            }

            @Override
            public boolean hasDownload(AppInfo data) {
                // Downloaded means the cache file for this app exists on disk; this is checked on
                // every bind, not remembered.
                File file = vModelAppsInstall.getCacheFile(apkCacheDir, data);
                return file.exists();
            }

            @Override
            public Long preVersion(AppInfo data) {
                // Null when the package is not installed; the row treats null as not installed.
                return installAppVersionMap.get(data.getAppPackage());
            }

            @Override
            public Drawable getDrawable(AppInfo data) {
                WeakReference<Drawable> ref = iconCache.get(data.getAppPackage());
                Drawable iconDrawable = null;
                if (ref != null) {
                    iconDrawable = ref.get();
                }
                // A missing or cleared cache entry falls back to asking the package manager.
                if (iconDrawable == null) {
                    PackageManager pm = getPackageManager();
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(data.getAppPackage(), 0);
                        iconDrawable = applicationInfo.loadIcon(pm);
                        // 新增图标加入缓存，避免重复加载
                        iconCache.put(data.getAppPackage(), new WeakReference<>(iconDrawable));
                    } catch (PackageManager.NameNotFoundException e) {
                        // Packages not installed here throw; the icon stays null and the row shows
                        // the generic APK icon.
                        e.printStackTrace();
                    }
                }
                return iconDrawable;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void bindModel() {
        vModelAppsInstall.observeDataLoad(this, new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appList) {
                // On each list load the rows are replaced and the selectable set is recomputed
                // from disk and installed versions.
                adapter.setData(appList);
                List<AppInfo> selectableList = checkSelectableList(appList);
                vModelAppsInstall.setSelectable(selectableList);
            }
        });

        vModelAppsInstall.observeSelectable(this, new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                // Selectable changes only affect the counts and labels in the bottom bar.
                updateBottomOperationBar();
            }
        });

        vModelAppsInstall.observeDownloadState(this, new Observer<DownState<AppInfo>>() {
            @Override
            public void onChanged(DownState<AppInfo> downState) {
                if(downState != null) {
                    updateDownloadState(downState);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow follows the same rule as the back key.
            if(vModelAppsInstall.isDownloading()) {
                ErrorMessageDialog.create("请在下载完成后退出", -1L)
                        .show(getSupportFragmentManager(), "error-tip");
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionOk() {

    }

    public final void getInstallApps() {
        List<PackageInfo> installedPackages = pkgMgr.getInstalledPackages(0);
        // Cleared first so repeated calls drop packages that were removed meanwhile.
        installAppVersionMap.clear();
        for(PackageInfo info: installedPackages) {
            long vCode = info.versionCode;
            // From API 28 the long version code also carries the major version in its upper 32
            // bits, so it replaces the deprecated int code.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                vCode = info.getLongVersionCode();
            }
            installAppVersionMap.put(info.packageName, vCode);
        }
    }

    // 目标应用是否已经安装
    public final boolean hasInstall(AppInfo appInfo) {
        return installAppVersionMap.containsKey(appInfo.getAppPackage());
    }

    // 已安装的应用是否可以更新
    public final boolean canUpdate(AppInfo appInfo) {
        Long preVersion = installAppVersionMap.get(appInfo.getAppPackage());
        // A package with no recorded version counts as -1, so any offered code of 0 or more is an
        // update; e.g. installed 5, offered 7 gives true, offered 5 gives false.
        long preVersionCode = preVersion == null ? -1 : preVersion;
        return appInfo.getVCode() > preVersionCode;
    }

    /**
     * Builds the list that may still be downloaded: files already in the cache are skipped,
     * installed apps count only when the offered code is newer, and apps not installed always
     * count. E.g. apps A (cached), B (installed 3, offered 3), C (installed 3, offered 4) and D
     * (not installed) give [C, D].
     */
    public final List<AppInfo> checkSelectableList(List<AppInfo> appList) {
        List<AppInfo> selectable = new ArrayList<>();
        for (AppInfo app : appList) {
            File cacheFile = vModelAppsInstall.getCacheFile(apkCacheDir, app);
            if(cacheFile.exists()) {
                continue;
            }

            // 计算是否可以更新
            if(hasInstall(app)) {
                if(canUpdate(app)) {
                    selectable.add(app);
                }
                continue;
            }

            selectable.add(app);
        }

        return selectable;
    }

    @OnClick({R.id.btn_select_all, R.id.btn_select_sure})
    public void onClickView(View v) {
        int id = v.getId();
        if(id == R.id.btn_select_sure) {
            // 点击下载
            if(downloadRequest != null) {
                Log.d("ActivityInstallAppList", "is downloading ...");
                return;
            }
            // Results are delivered on the main thread; on subscribe the selectable set is emptied
            // so nothing can be toggled mid-download, and doFinally clears the guard and
            // recomputes the selectable set from disk so finished apps drop out. Each emitted app
            // refreshes every row, and errors are only logged.
            downloadRequest = vModelAppsInstall.downloadSelected(vModelSession, apkCacheDir)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        vModelAppsInstall.setSelectable(new ArrayList<>());
                    })
                    .doFinally(() -> {
                        downloadRequest = null;
                        List<AppInfo> appList = vModelAppsInstall.getAppList();
                        List<AppInfo> selectable = checkSelectableList(appList);
                        vModelAppsInstall.setSelectable(selectable);
                    })
                    .subscribe(new Consumer<AppInfo>() {
                        @Override
                        public void accept(AppInfo appInfo) throws Exception {
                            adapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.d("ActivityInstallAppList", "down load fail ... ");
                            throwable.printStackTrace();
                        }
                    });
            // Both buttons are disabled once the download starts; only updateBottomOperationBar
            // enables them again.
            vSelectAll.setEnabled(false);
            vSelectSure.setEnabled(false);

        } else if(id == R.id.btn_select_all) {
            // 全选 or 全部取消
            vModelAppsInstall.toggle();
            adapter.notifyDataSetChanged();
            updateBottomOperationBar();
        }

    }

    public void startInstall(File file) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider; the read grant lets the installer open the content URI.
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no activity handles the install intent. The path is lowercased and the
            // primary storage prefix is removed, so "/storage/emulated/0/apks/a.apk" is shown as
            // "/apks/a.apk".
            ErrorMessageDialog.create("本机系统不支持直接安装应用，请在文件管理器中打开下面的文件，手动安装：\n"+file.getAbsolutePath().toLowerCase().replaceAll("/storage/emulated/0", ""), -1L)
                    .show(getSupportFragmentManager(), "error-tip");
        }
    }

    /**
     * Chooses one of three bar states from the counts: nothing to download disables both buttons;
     * nothing selected shows the select-all label and "0/total"; otherwise the select-all button
     * reads as cancel once every selectable item is selected. E.g. 3 of 5 shows "已选择 3/5，点击下载"
     * with the select-all label.
     */
    public final void updateBottomOperationBar() {
        int selectCount = vModelAppsInstall.selectCount();
        int totalCount = vModelAppsInstall.totalCount();
        vSelectSure.setEnabled(selectCount > 0);
        vSelectAll.setEnabled(totalCount > 0);
        if(totalCount == 0) {
            vSelectAll.setText("暂无任务");
            vSelectSure.setText("下载列表为空");
        } else if(selectCount == 0) {
            vSelectAll.setText("全选");
            vSelectSure.setText(String.format(Locale.CHINA, "选择下载应用 %d/%d", selectCount, totalCount));

        } else {
            boolean allSelected = selectCount > 0 && selectCount >= totalCount;
            vSelectAll.setText(getString(allSelected ? R.string.select_all_cancel : R.string.select_all));
            vSelectSure.setText(String.format(Locale.CHINA, "已选择 %d/%d，点击下载", selectCount, totalCount));
        }
    }

    public final void updateDownloadState(DownState<AppInfo> downState) {
        if(downState.hasComplete()) {
            vSelectAll.setText("下载完成");
        } else {
            // Percentage of bytes received; e.g. 2.5 MB of 10 MB gives 25.0, shown above the
            // current speed.
            float progress = downState.getDownByte()*100f / downState.totalByteSize;
            vSelectAll.setText(String.format(Locale.CHINA, "%.1f%%\n%s", progress,  downState.getSpeed()));
        }

        StringBuilder builder = new StringBuilder();
        builder.append("总计").append(TextFormat.formatByteSize(downState.totalByteSize)).append("，下载成功 ")
                .append(downState.countSuccess())
                .append("/")
                .append(downState.countTotal());
        // The failure line is added only when at least one download failed.
        if(downState.countFail() > 0) {
            builder.append("\n").append("下载失败 ")
                    .append(downState.countFail());
        }

        vSelectSure.setText(builder.toString());
    }

    /**
     * Puts the message id under the extra key that onCreate reads.
     */
    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivityInstallAppList.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while the view model reports a download in progress.
        if(vModelAppsInstall.isDownloading()) {
            ErrorMessageDialog.create("请在下载完成后退出", -1L)
                    .show(getSupportFragmentManager(), "error-tip");
        } else {
            super.onBackPressed();
        }
    }

}
