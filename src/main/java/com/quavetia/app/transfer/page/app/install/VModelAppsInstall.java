/*
 * Holds the app list carried by one session message and downloads the apps the user picks into a
 * cache directory. The constructor looks up the message and its session, and loadMessageData
 * parses the message's extra JSON on an io thread and posts the list to data. The view fills
 * selectableData through setSelectable, and the toggle methods move entries in and out of
 * selectedData, but only entries that are in the selectable set. downloadSelected copies the
 * selection into a DownState that is shared by downloadState and the returned stream, fetches each
 * app into a temp file, checks its size and renames it to its cache name.
 */
package com.quavetia.app.transfer.page.app.install;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.media.save.DownState;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import okio.BufferedSink;
import okio.Okio;

public class VModelAppsInstall extends ViewModel {

    /**
     * Tag used for this class's log lines.
     */
    public static final String tag = VModelAppsInstall.class.getSimpleName();

    /**
     * Parsed app list for the message; it holds null after a failed parse, because the error path
     * posts null.
     */
    public final MutableLiveData<List<AppInfo>> data = new MutableLiveData<>();

    public final MutableLiveData<Session> session;

    public final MutableLiveData<SessionMessage> message;

    /**
     * Apps the user may pick. It is filled by setSelectable and limits what toggle accepts; the
     * same set instance is kept and refilled rather than replaced.
     */
    public final MutableLiveData<Set<AppInfo>> selectableData = new MutableLiveData<>(new LinkedHashSet<>());

    /**
     * Synchronized: downloads remove finished apps on the io thread while rows read it on the main
     * thread.
     */
    public final MutableLiveData<Set<AppInfo>> selectedData = new MutableLiveData<>(Collections.synchronizedSet(new LinkedHashSet<>()));

    /**
     * Progress of the latest downloadSelected run. It stays null until a run starts, and
     * isDownloading reads null as not running.
     */
    public final MutableLiveData<DownState<AppInfo>> downloadState = new MutableLiveData<>();


    /**
     * The message lookup runs on the calling thread, and the list load starts only when a message
     * is found.
     */
    public VModelAppsInstall(long messageId) {
        SessionMessage sessionMessage = SessionRepo.get().getMessageById(messageId);
        // A missing message is reported, and message and session stay empty with nothing to load.
        if (sessionMessage == null) {
            // 不存在的消息id
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.apks);
            this.session = new MutableLiveData<>();
            message = new MutableLiveData<>();
            return;
        }
        Session session = SessionRepo.get().getSessionById(sessionMessage.getSessionId());
        this.session = new MutableLiveData<>(session);
        message = new MutableLiveData<>(sessionMessage);
        loadMessageData(sessionMessage);
    }

    /**
     * Empties and refills the existing set, then setValue republishes it so observers fire.
     * Because setValue is used, it must be called on the main thread, and apps that are equal by
     * AppInfo equality collapse into one entry.
     */
    public void setSelectable(List<AppInfo> appInfos) {
        Set<AppInfo> selectable = selectableData.getValue();
        assert selectable != null;
        selectable.clear();
        selectable.addAll(appInfos);
        selectableData.setValue(selectable);
    }

    public void observeDataLoad(LifecycleOwner owner, Observer<List<AppInfo>> observer) {
        data.observe(owner, observer);
    }

    public void observeSelectable(LifecycleOwner owner, Observer<List<AppInfo>> observer) {
        data.observe(owner, observer);
    }

    public void observeDownloadState(LifecycleOwner owner, Observer<DownState<AppInfo>> observer) {
        downloadState.observe(owner, observer);
    }

    /**
     * When nothing has loaded or the parse failed, it returns a new empty list so callers can
     * iterate without a null check; that list is not stored back.
     */
    public List<AppInfo> getAppList() {
        List<AppInfo> appList = data.getValue();
        if (appList == null) {
            appList = new ArrayList<>();
        }
        return appList;
    }

    /**
     * Asserts that a session is present, which holds only when the constructor found the message.
     */
    public String getSessionId() {
        Session value = session.getValue();
        assert value != null;
        return value.getSessionId();
    }

    public boolean isSelected(AppInfo info) {
        Set<AppInfo> infos = selectedData.getValue();
        assert infos != null;
        return infos.contains(info);
    }

    /**
     * Flips one app only when it is selectable and returns false with no change otherwise, so the
     * caller knows whether the row changed. For example, with A selected and B selectable,
     * toggle(A) removes A and toggle(B) adds B.
     */
    public boolean toggle(AppInfo info) {
        Set<AppInfo> selectable = selectableData.getValue();
        assert selectable != null;
        if (selectable.contains(info)) {
            Set<AppInfo> selected = selectedData.getValue();
            assert selected != null;
            if (!selected.remove(info)) {
                selected.add(info);
            }
            return true;
        }
        return false;
    }

    public boolean isDownloading() {
        DownState<AppInfo> state = downloadState.getValue();
        if (state == null) {
            return false;
        } else {
            return state.isRunning();
        }
    }

    /**
     * Selects all or none. When the selected count equals the selectable count, the selection is
     * emptied; otherwise it becomes exactly the selectable set. With 3 selectable and 2 selected,
     * all 3 end up selected, and with 3 of 3 selected, none remain. An empty selectable set leaves
     * everything unchanged.
     */
    public void toggle() {
        Set<AppInfo> selectable = selectableData.getValue();
        assert selectable != null;
        if (selectable.size() == 0) return;

        Set<AppInfo> selected = selectedData.getValue();
        assert selected != null;

        if (selected.size() == selectable.size()) {
            selected.clear();
        } else {
            selected.clear();
            selected.addAll(selectable);
        }
    }

    public int selectCount() {
        Set<AppInfo> selected = selectedData.getValue();
        assert selected != null;
        return selected.size();
    }

    public int totalCount() {
        Set<AppInfo> selectable = selectableData.getValue();
        assert selectable != null;
        return selectable.size();
    }

    /**
     * Must be called on the main thread because it uses setValue. The returned Observable does
     * nothing until it is subscribed, then runs on an io thread. Apps are handled one after
     * another because each map step blocks until its download ends.
     */
    public Observable<AppInfo> downloadSelected(VModelSession session, File cacheDir) {


        Set<AppInfo> apps = selectedData.getValue();
        assert apps != null;

        // The selection is copied because finished apps are removed from selectedData while this
        // list is still being iterated.
        List<AppInfo> downApps = new ArrayList<>(apps);
        long totalBytes = 0;
        for (AppInfo app : downApps) {
            totalBytes += app.getFileSize();
        }
        // The total is the sum of the file sizes; for example, apps of 10 and 20 bytes give a
        // DownState total of 30.
        final DownState<AppInfo> downState = new DownState<>(downApps, totalBytes);
        downloadState.setValue(downState);

        return Observable.fromIterable(downApps)
                         .map(new Function<AppInfo, AppInfo>() {
                             @Override
                             public AppInfo apply(AppInfo appInfo) throws Exception {
                                 // A path rejected by requireInDir throws here, outside the try,
                                 // so the stream ends with an error instead of marking the app as
                                 // failed.
                                 File appCacheFile = getCacheFile(cacheDir, appInfo);
                                 // An app whose cache file already exists counts that file's full
                                 // length as downloaded and is marked successful without being
                                 // fetched.
                                 if (appCacheFile.exists()) {
                                     downState.downByte(appCacheFile.length());
                                     downState.success(appInfo);
                                     return appInfo;
                                 }
                                 File tmpFile = tempFile(cacheDir, appInfo);
                                 // The sink is opened before the try so the catch block can close
                                 // it.
                                 BufferedSink fileSink = Okio.buffer(Okio.sink(tmpFile));

                                 try {
                                     ResDescription res = ResDescription.defaultRes(appInfo.getSourceDir());
                                     res.setHandlerType(1);
                                     // blockingLast holds this io thread until the whole download
                                     // stream has finished. Each non-empty chunk is written to the
                                     // file, and progress is posted only when downByte returns
                                     // true.
                                     session.download(res)
                                            .doOnNext(bytes -> {
                                                if (bytes != null && bytes.length > 0) {
                                                    fileSink.write(bytes);
                                                    if (downState.downByte(bytes.length)) {
                                                        downloadState.postValue(downState);
                                                    }
                                                }
                                            })
                                            .blockingLast();
                                     // Flushing and closing before reading the length makes sure
                                     // every buffered byte is counted in the size check.
                                     fileSink.flush();
                                     fileSink.close();

                                     // A size mismatch, such as 800 bytes on disk where 1000 were
                                     // expected, is thrown into the catch block, which deletes the
                                     // temp file and marks the app failed.
                                     if (tmpFile.length() != appInfo.getFileSize()) {
                                         throw new Exception(String.format(Locale.CHINA, "download file size(%d) error (%d)", appInfo.getFileSize(), tmpFile.length()));
                                     }
                                     // After a successful rename, the app is removed from the
                                     // selection on this io thread, which is why selectedData
                                     // holds a synchronized set.
                                     if (tmpFile.renameTo(appCacheFile)) {
                                         downState.success(appInfo);
                                         downloadState.postValue(downState);
                                         Objects.requireNonNull(selectedData.getValue()).remove(appInfo);
                                     }

                                 } catch (Exception e) {
                                     // Any failure closes the sink, deletes the partial temp file
                                     // and records the failure. The app is still emitted
                                     // afterwards, so the stream goes on to the next app instead
                                     // of ending with an error.
                                     e.printStackTrace();
                                     try {
                                         fileSink.close();
                                     } catch (IOException ee) {
                                         Log.d(tag, "sink close fail.");
                                     }
                                     if (!tmpFile.delete()) {
                                         Log.d(tag, "del fail result fail.");
                                     }
                                     downState.fail(appInfo);
                                     downloadState.postValue(downState);
                                 }
                                 // Every app is emitted whether it was cached, downloaded or
                                 // failed; subscribers read the outcome from downState.
                                 return appInfo;
                             }
                         }).subscribeOn(Schedulers.io());
    }

    /**
     * The name is built from the package and the version code, so package com.example.a with code
     * 12 gives com.example.a_12.apk, and each version gets its own file.
     */
    public File getCacheFile(File cacheDir, AppInfo app) {
        return requireInDir(cacheDir, new File(cacheDir, String.format(Locale.CHINA, "%s_%d.apk", app.getAppPackage(), app.getVCode())));
    }

    /**
     * The tmp_ prefix keeps partial downloads apart from finished files, so the exists check in
     * downloadSelected only ever finds complete ones.
     */
    public final File tempFile(File cacheDir, AppInfo app) {
        return requireInDir(cacheDir, new File(cacheDir, String.format(Locale.CHINA, "tmp_%s_%d.apk", app.getAppPackage(), app.getVCode())));
    }

    /**
     * Both paths are resolved canonically, and the file's parent must be exactly dir. A package
     * name containing a separator or "..", such as "../x", resolves outside dir and is rejected
     * with IllegalArgumentException; an IOException from resolving is wrapped the same way.
     */
    private static File requireInDir(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                throw new IllegalArgumentException("invalid app file name: " + file.getName());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /**
     * Reads and parses the extra JSON on an io thread and does not keep the subscription. A
     * successful parse posts the list, and any error posts null.
     */
    @SuppressLint("CheckResult")
    public final void loadMessageData(SessionMessage message) {
        Single.just(message)
              .map(new Function<SessionMessage, List<AppInfo>>() {
                  @Override
                  public List<AppInfo> apply(SessionMessage sessionMessage) {
                      String extra = SessionRepo.get().getExtra(sessionMessage);
                      return new Gson().fromJson(extra, new TypeToken<List<AppInfo>>() {
                      }.getType());
                  }
              })
              .subscribeOn(Schedulers.io())
              .subscribe(new Consumer<List<AppInfo>>() {
                  @Override
                  public void accept(List<AppInfo> list) {
                      data.postValue(list);
                  }
              }, throwable -> data.postValue(null));
    }

}
