/*
 * Parses a file message's list of files and downloads chosen files from the peer session into
 * local storage while tracking progress for each file. The constructor loads the message and
 * session from the repository and starts parsing the message extra into `data` on a background
 * thread. `download` streams chunks into a `tmp_`-prefixed file and renames it to the final name
 * only once the byte count matches the expected size. Then it records the store path and asks the
 * session to persist the updated list. Running downloads live in `downTaskMap` from the call to
 * `download` until the stream terminates.
 */
package com.quavetia.app.transfer.page.file.save;

import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okio.BufferedSink;
import okio.Okio;

public class VModelFileDownload extends ViewModel {
    /**
     * Holds the parsed file list; it stays null until parsing finishes and is posted as null if
     * parsing fails, in which case `download` refuses to run.
     */
    public final MutableLiveData<List<FileInfo>> data = new MutableLiveData<>();
    public final MutableLiveData<Session> session;
    public final MutableLiveData<SessionMessage> message;
    public final static String tag = "VModelFileDownload";


    /**
     * The map is mutated in place and never re-set, so its observers are not notified; the UI must
     * poll `isDownloading` and `downloadProgress` instead.
     */
    public final MutableLiveData<HashMap<FileInfo, DownloadTask>> downTaskMap = new MutableLiveData<>(new HashMap<>());

    /**
     * Runs a blocking repository lookup for the message and its session, then starts asynchronous
     * parsing of the file list. An unknown id is reported and leaves message and session empty,
     * with nothing to parse.
     */
    public VModelFileDownload(long messageId) {
        SessionMessage message = SessionRepo.get().getMessageById(messageId);
        if(message == null) {
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.file);
            this.session = new MutableLiveData<>();
            this.message = new MutableLiveData<>();
            return;
        }
        Session session = SessionRepo.get().getSessionById(message.getSessionId());
        this.session = new MutableLiveData<>(session);
        this.message = new MutableLiveData<>(message);

        loadMessageData(message);
    }

    public void observeDataLoad(LifecycleOwner observer, Observer<List<FileInfo>> listener) {
        data.observe(observer, listener);
    }


    public String getSessionId() {
        return Objects.requireNonNull(session.getValue()).getSessionId();
    }

    public boolean isDownloading(FileInfo info) {
        HashMap<FileInfo, DownloadTask> map = Objects.requireNonNull(downTaskMap.getValue());
        return map.containsKey(info);
    }

    public boolean isDownloading() {
        HashMap<FileInfo, DownloadTask> map = Objects.requireNonNull(downTaskMap.getValue());
        return map.size() > 0;
    }

    // 如果没有对应任务，返回0
    public float downloadProgress(FileInfo info) {
        float v = 0;
        HashMap<FileInfo, DownloadTask> map = Objects.requireNonNull(downTaskMap.getValue());
        DownloadTask task = map.get(info);

        if(task != null) {
            v = task.progress();
        }
        return v;
    }


    /**
     * Returns null instead of a stream when the list is not loaded yet or `one` is not in it.
     * Otherwise the returned cold stream emits the size of each received chunk and runs on the IO
     * scheduler.
     */
    public Observable<Integer> download(final VModelSession session, final FileInfo one) {
        final List<FileInfo> allData = data.getValue();
        if(allData == null) {
            Log.d(tag, "data is empty");
            return null;
        }

        int indexOfFile = allData.indexOf(one);
        if(indexOfFile < 0) {
            return null;
        }

        // The task is registered before anyone subscribes, so `isDownloading` already reports true
        // from here until `doFinally` removes it.
        final DownloadTask task = new DownloadTask(one, indexOfFile);

        HashMap<FileInfo, DownloadTask> map = Objects.requireNonNull(downTaskMap.getValue());
        map.put(one, task);

        // Keeping the subscription's disposable on the task lets a caller cancel the transfer
        // through `downTaskMap`.
        return Observable.just(one)
                .doOnSubscribe(disposable -> task.request = disposable)
                .flatMap(new Function<FileInfo, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(FileInfo info) throws Exception {
                        // Both files resolve to the same directory, so the final rename never
                        // moves data across directories.
                        final File tempFile = getTempFile(info);
                        final File saveFile = getCacheFile(info);

                        if(tempFile == null || saveFile == null) {
                            throw new Exception("can not create file for " + info.getPath());
                        }

                        final BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
                        final ResDescription desc = ResDescription.defaultRes(info.getPath());
                        desc.setHandlerType(1);

                        // Each chunk is counted before it is written, so the task's byte total
                        // also includes a chunk whose write then fails.
                        return session.download(desc)
                                .doOnNext(bs -> {
                                    task.onData(bs.length);
                                    sink.write(bs);
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        sink.flush();
                                        sink.close();
                                        // The received total must equal `FileInfo.getSize()`
                                        // exactly; a short or overlong transfer leaves the temp
                                        // file in place and errors the stream.
                                        if(!task.complete()) {
                                            throw new Exception("download fail, data not complete");
                                        }
                                        // An existing file under the final name can make the
                                        // rename fail, which is reported as an error instead of
                                        // overwriting.
                                        boolean result = tempFile.renameTo(saveFile);
                                        if(!result) {
                                            throw new Exception("save fail by rename");
                                        }

                                        // Downloads run side by side and finish on their own
                                        // threads: one at a time, or their stored lists
                                        // overwrite each other (and the extra file is garbled).
                                        synchronized (allData) {
                                            one.setStorePath(saveFile.getAbsolutePath());
                                            // `one` is an element of `allData`, so the whole list,
                                            // including the new store path, is passed on for
                                            // persisting against the message.
                                            session.updateFileDownload(message.getValue(), allData);
                                        }
                                    }
                                })
                                // A failed or cancelled download never reaches the close in
                                // doOnComplete, so its sink is closed here.
                                .doFinally(() -> {
                                    try{
                                        if(sink.isOpen()) {
                                            sink.close();
                                        }
                                    } catch (Exception ee) {
                                        Log.d(tag, "sink close fail");
                                    }
                                });
                    }
                }).map(bs -> bs.length)
                .subscribeOn(Schedulers.io())
                .doFinally(() -> {
                    // Runs on completion, error or disposal, so a finished, failed or cancelled
                    // file stops counting as downloading; below subscribeOn, so also a download
                    // cancelled before the io thread has started it.
                    HashMap<FileInfo, DownloadTask> tasks = Objects.requireNonNull(downTaskMap.getValue());
                    tasks.remove(one);
                });
    }

    /**
     * Final destination: the file's own name inside `getStorePath`, or null if no directory is
     * usable or the name would leave it.
     */
    public File getCacheFile(FileInfo info) {
        File dir = getStorePath(info);
        if(dir != null) {
            return childFile(dir, info.getName());
        } else {
            return null;
        }
    }

    public final File getTempFile(FileInfo info) {
        File dir = getStorePath(info);
        if(dir != null) {
            return childFile(dir, "tmp_" + info.getName());
        } else {
            return null;
        }
    }

    /**
     * Accepts the name only if the canonical parent of the result is exactly `dir`. For example,
     * "a.txt" passes, but "sub/a.txt" or "../a.txt" resolve elsewhere and give null.
     */
    private static File childFile(File dir, String name) {
        if (name == null) {
            return null;
        }
        File child = new File(dir, name);
        try {
            File parent = child.getCanonicalFile().getParentFile();
            if (parent != null && parent.equals(dir.getCanonicalFile())) {
                return child;
            }
        } catch (IOException e) {
            Log.d(tag, "resolve file fail");
        }
        return null;
    }

    /**
     * Compares canonical paths with a trailing separator, so "/storage/x/sub" is inside
     * "/storage/x" but "/storage/x2" is not.
     */
    private static boolean isInside(File base, File dir) {
        try {
            String basePath = base.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            return dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reuses the sender's directory layout when no file exists at the original path and its parent
     * lies under external storage. It creates that parent if needed. In all other cases, including
     * a failed mkdirs, it falls back to "transfer_receive" under external storage, and returns
     * null if that cannot be created either.
     */
    public final File getStorePath(FileInfo info) {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(info.getPath());
        if(!file.exists()) {

            File storePath = file.getParentFile();
            if (storePath != null && isInside(base, storePath)) {
                if (storePath.exists()) {
                    return storePath;
                } else if (storePath.mkdirs()) {
                    return storePath;
                }
            }
        }
        File target = new File(base, "transfer_receive");
        if (target.exists()) {
            return target;
        } else {
            return (target.mkdirs() ? target : null);
        }
    }

    /**
     * Per-file progress counter; `totalCount` is fixed from the announced size when the task is
     * created.
     */
    public static class DownloadTask {
        public final FileInfo info;
        public final int index;
        public final long totalCount;
        public long byteProcess;
        public Disposable request;

        private DownloadTask(FileInfo info, int index) {
            this.info = info;
            this.index = index;
            this.totalCount = info.getSize();
        }

        public final void onData(long count) {
            byteProcess += count;
        }

        /**
         * Compares exact byte counts; for example, a size of 1000 is complete only after chunks
         * summing to 1000, such as 400 + 600.
         */
        public final boolean complete() {
            return byteProcess == totalCount;
        }

        /**
         * Fraction of the announced size received so far, for example 400 / 1000 = 0.4 after the
         * first chunk above.
         */
        public final float progress() {
            float v = byteProcess;
            v /= totalCount;
            return v;
        }
    }



    /**
     * Reads the message extra on the IO scheduler and decodes it as a JSON array of `FileInfo`;
     * results and failures are both delivered through `postValue`.
     */
    public final void loadMessageData(SessionMessage message) {
        Single.just(message)
                .map(msg -> {
                    final String extra = SessionRepo.get().getExtra(msg);
                    Type type = new TypeToken<List<FileInfo>>(){}.getType();
                    return (List<FileInfo>) new Gson().fromJson(extra, type);
                }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> l) throws Exception {
                        data.postValue(l);
                    }
                }, e -> data.postValue(null));
    }


}
