/*
 * Holds the byte sizes shown on the clear-storage screen in two LiveData values and does the
 * measuring and deleting behind them. The session size counts the message database file plus the
 * session extra directory. The apk size is the cache directory's total. Each clear method deletes
 * the directory's contents, then measures again and posts the new size so observers update.
 */
package com.quavetia.app.transfer.page.uc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.utils.MyFileUtils;
import com.quavetia.app.transfer.repo.SessionRepo;

import java.io.File;

public class ClearStorageVModel extends ViewModel {

    private MutableLiveData<Long> sessionStorageSize;
    private MutableLiveData<Long> apkCacheSize;

    /**
     * Starting at 0 means observers show zero until the first measurement is posted.
     */
    public ClearStorageVModel() {
        sessionStorageSize = new MutableLiveData<>(0L);
        apkCacheSize = new MutableLiveData<>(0L);
    }

    public void startDetect(File sessionExtra, File apkCacheDir){
        detectSessionSize(sessionExtra);
        long apkSize = MyFileUtils.storageSizeOf(apkCacheDir);
        apkCacheSize.postValue(apkSize);
    }

    private void detectSessionSize(File sessionExtra){
        SessionRepo sessionRepo = SessionRepo.get();
        String dbFilePath = sessionRepo.getDBFilePath();
        File dbFile = new File(dbFilePath);
        // File.length returns 0 when the database file does not exist, so a missing file adds
        // nothing to the total.
        long dbSize = dbFile.length();

        long extraSize = MyFileUtils.storageSizeOf(sessionExtra);
        long totalSize = dbSize + extraSize;
        sessionStorageSize.postValue(totalSize);
    }

    public void clearApkCache(File apkCacheDir){
        File[] children = apkCacheDir.listFiles();
        // listFiles returns null when the path is not a readable directory; then nothing is
        // deleted but the size is still measured again. Only the children are removed; the
        // directory itself stays.
        if(children != null && children.length > 0){
            for (File child : children) {
                MyFileUtils.deleteFile(child);
            }
        }
        long apkSize = MyFileUtils.storageSizeOf(apkCacheDir);
        apkCacheSize.postValue(apkSize);
    }

    public void clearSessionData(File sessionExtra){
        File[] children = sessionExtra.listFiles();
        if(children != null && children.length > 0){
            for (File child : children) {
                MyFileUtils.deleteFile(child);
            }
        }
        SessionRepo sessionRepo = SessionRepo.get();
        // Stored messages are cleared along with the files, before the total is measured again.
        sessionRepo.clearAllMessages();

        detectSessionSize(sessionExtra);
    }

    public void observeApkSize(LifecycleOwner owner, Observer<Long> observer){
        apkCacheSize.observe(owner, observer);
    }

    public void observeSessionSize(LifecycleOwner owner, Observer<Long> observer){
        sessionStorageSize.observe(owner, observer);
    }
}
