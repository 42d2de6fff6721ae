/*
 * Loads the installed non-system apps into a name-sorted list and keeps the user's selection.
 * loadAppInfo queries PackageManager on an io thread, builds one AppInfo per package, then on the
 * main thread clears the selection and publishes the list. The selection set is changed in place
 * by toggleItem and toggleSelectAll and is not republished, so the screen redraws itself after
 * each change.
 */
package com.quavetia.app.transfer.page.app.select;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.utils.PinyinComparator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class VModelSelectApp extends ViewModel {

    /**
     * Starts as an empty list, so totalCount returns 0 before loading.
     */
    public final MutableLiveData<List<AppInfo>> appInfoList = new MutableLiveData<>(new ArrayList<>());

    /**
     * The LinkedHashSet keeps insertion order, so getSelected returns apps in the order they were
     * first added.
     */
    public final MutableLiveData<HashSet<AppInfo>> selectedList = new MutableLiveData<>(new LinkedHashSet<>());

    public void observeAppList(LifecycleOwner owner, Observer<List<AppInfo>> observer) {
        appInfoList.observe(owner, observer);
    }

    public boolean isSelected(AppInfo appInfo) {
        HashSet<AppInfo> value = selectedList.getValue();
        assert value != null;
        return value.contains(appInfo);
    }

    public void toggleItem(AppInfo app) {
        HashSet<AppInfo> value = selectedList.getValue();
        assert value != null;
        if (!value.remove(app)) {
            value.add(app);
        }
    }

    /**
     * With 5 apps and 2 selected, addAll brings the selection to 5; with 5 of 5 selected, it is
     * cleared. When the list is null, nothing changes.
     */
    public void toggleSelectAll() {
        HashSet<AppInfo> selected = selectedList.getValue();
        assert selected != null;
        List<AppInfo> value = appInfoList.getValue();
        if (value != null) {
            if (selected.size() == value.size()) {
                selected.clear();
            } else {
                selected.addAll(value);
            }
        }
    }

    /**
     * Returns a copy, so the caller cannot change the selection through it.
     */
    public List<AppInfo> getSelected() {
        HashSet<AppInfo> value = selectedList.getValue();
        assert value != null;
        return new ArrayList<>(value);
    }

    public int selectedCount() {
        HashSet<AppInfo> value = selectedList.getValue();
        assert value != null;
        return value.size();
    }

    public int totalCount() {
        List<AppInfo> value = appInfoList.getValue();
        return value == null ? 0 : value.size();
    }

    public void loadAppInfo(PackageManager packageManager) {
        Single.just(packageManager)
              .map(new Function<PackageManager, List<AppInfo>>() {
                  @Override
                  public List<AppInfo> apply(PackageManager packageManager) {
                      List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                      List<AppInfo> appInfoList = new ArrayList<>();
                      for (int i = 0; i < packages.size(); i++) {
                          PackageInfo packageInfo = packages.get(i);
                          // Apps flagged as system apps are skipped.
                          if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)) {
                              continue;
                          }
                          String sourceDir = packageInfo.applicationInfo.sourceDir;
                          // Apps without a source path, or whose path starts with /system in any
                          // letter case, are also skipped.
                          if (sourceDir == null || sourceDir.toLowerCase().startsWith("/system")) {
                              continue;
                          }

                          AppInfo appInfo = new AppInfo();
                          appInfo.setSourceDir(sourceDir);
                          appInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                          appInfo.setAppPackage(packageInfo.packageName);
                          appInfo.setVName(packageInfo.versionName);

                          // getLongVersionCode exists from API 28; older versions use the int
                          // versionCode.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                              appInfo.setVCode(packageInfo.getLongVersionCode());
                          } else {
                              appInfo.setVCode(packageInfo.versionCode);
                          }

                          File file = new File(appInfo.getSourceDir());
                          // File.length returns 0 for a missing or unreadable file, so such an app
                          // is listed with size 0.
                          appInfo.setFileSize(file.length());

                          appInfoList.add(appInfo);
                      }
                      PinyinComparator pinyinComparator = new PinyinComparator();
                      Collections.sort(appInfoList, new Comparator<AppInfo>() {
                          @Override
                          public int compare(AppInfo o1, AppInfo o2) {
                              return 0;
                          }
                      });
                      // The final order comes from PinyinComparator applied to the app names.
                      Collections.sort(appInfoList, (o1, o2) -> pinyinComparator.compare(o1.getAppName(), o2.getAppName()));
                      return appInfoList;
                  }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<List<AppInfo>>() {
                  @Override
                  public void accept(List<AppInfo> list) {
                      // A fresh list clears the selection so no stale entries remain; cleared
                      // first, so the list's observers see the cleared count.
                      HashSet<AppInfo> selected = Objects.requireNonNull(selectedList.getValue());
                      selected.clear();
                      // setValue is allowed here because observeOn moved this callback to the main
                      // thread.
                      appInfoList.setValue(list);
                  }
              }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) {
                      // On failure, the list and the selection keep their previous values.
                      Log.d("VModelSelectApp", "load app list fail");
                      throwable.printStackTrace();
                  }
              });
    }

}
