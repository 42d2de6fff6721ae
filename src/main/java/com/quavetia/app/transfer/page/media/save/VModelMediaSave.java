/*
 * Holds the state of a screen that saves a message's media to shared storage. The constructor
 * loads the message and its session, then parses the message's extra JSON into a list of ImageData
 * on an io thread. Items with no save path form the selectable set, and the user's picks collect
 * in preSelect. startDownload copies those picks, orders them by list position and runs them one
 * at a time through SaveTask, which reuses an existing MediaStore entry or inserts a pending one,
 * streams the bytes into it and publishes it. Progress, success and failure reach observers
 * through downloadTasks, and each saved item leaves the selectable set.
 */
package com.quavetia.app.transfer.page.media.save;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class VModelMediaSave extends ViewModel {

    public final static String tag = VModelMediaSave.class.getSimpleName();
    public final MutableLiveData<Session> session;
    public final MutableLiveData<SessionMessage> message;
    /**
     * Posted by loadMessageData, and posted as null when parsing fails.
     */
    public final MutableLiveData<List<ImageData>> data = new MutableLiveData<>();
    /**
     * Items that still have no save path, which are the only ones that can be selected;
     * startDownload edits this set in place and reposts it.
     */
    public final MutableLiveData<Set<ImageData>> selectableList = new MutableLiveData<>(
            new HashSet<>()
    );
    /**
     * The current selection, kept within selectableList by toggleSelect; it is edited in place, so
     * those edits do not notify LiveData observers.
     */
    public final MutableLiveData<Set<ImageData>> preSelect = new MutableLiveData<>(
            new HashSet<>()
    );
    /**
     * The same DownState instance is posted again each time the batch progresses.
     */
    public final MutableLiveData<DownState<ImageData>> downloadTasks = new MutableLiveData<>();
    public final MutableLiveData<Boolean> inPreview = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> focusIndex = new MutableLiveData<>(0);

    /**
     * Subscription for the current batch; while it is not disposed, startDownload ignores new
     * requests.
     */
    public Disposable downloadRequest;

    /**
     * Gathers what is needed to write one item to MediaStore: the target collection, the insert
     * values, and the item's name, type and size.
     */
    public static class SaveTask {
        public final String displayName;
        public final String mimeType;
        public final long size;
        public final Uri insertUri;
        public final ContentValues insertValues;
        public final boolean isVideo;

        public SaveTask(ImageData data) {
            displayName = data.getDisplayName();
            mimeType = data.getMimeType();
            size = data.getSize();
            isVideo = data.isVideo();
            // Videos go to the video collection and everything else to the image collection.
            insertUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // MediaStore date columns are in seconds, hence the division.
            final long nowSec = System.currentTimeMillis() / 1000;
            insertValues = new ContentValues();

            if (displayName != null) {
                insertValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            }
            if (mimeType != null) {
                insertValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            }

            insertValues.put(MediaStore.MediaColumns.DATE_ADDED, nowSec);
            insertValues.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSec);

            final String rootPath;

            if (data.isVideo()) {
                rootPath = Environment.DIRECTORY_MOVIES;
            } else {
                rootPath = Environment.DIRECTORY_PICTURES;
            }

            final String albumDir;
            if (TextUtils.isEmpty(data.getAlbumName())) {
                albumDir = "Transfer";
            } else {
                albumDir = data.getAlbumName();
            }

            // The path is root/album: an image from album Camera goes to Pictures/Camera. An empty
            // album name, or one equal to the root folder name ignoring case (e.g. Movies for a
            // video), becomes Transfer, as in Pictures/Transfer.
            String relativePath = String.format(Locale.CHINA, "%s/%s",
                    rootPath,
                    albumDir.equalsIgnoreCase(rootPath) ? "Transfer" : albumDir
            );

            // RELATIVE_PATH and IS_PENDING exist only from Android 10 (Q); older versions insert
            // without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                // The pending row expires 24 hours (86,400,000 ms) ahead, expressed in seconds, so
                // the system can clean it up if publish never runs.
                long expireTime = (System.currentTimeMillis() + 24 * 3600 * 1000) / 1000;
                insertValues.put(MediaStore.MediaColumns.DATE_EXPIRES, expireTime);
            }

        }

        /**
         * Clears the pending flag and the expiry so the entry becomes visible and permanent;
         * before Q no pending flag was set, so there is nothing to do.
         */
        public final void publish(ContentResolver resolver, Uri uri) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues updateValues = new ContentValues();
                updateValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                updateValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolver.update(uri, updateValues, null, null);
            }
        }

        /**
         * Returns the URI of an existing copy, or null; no match is tried without both a name and
         * a MIME type. Videos first try the URI remembered by savePreferForVideo, if a query on it
         * still returns rows. Any item then falls back to the first row in its collection with the
         * same display name and MIME type, whatever its size.
         */
        public final Uri checkExist(ContentResolver resolver) {
            if (displayName == null || mimeType == null) {
                return null;
            }
            // 视频保险起见，避免重复下载视频文件。
            if (isVideo) {
                Uri preVideoUri = restoreFromPrefer();
                if (preVideoUri == null) return null;
                try (Cursor cursor = resolver.query(preVideoUri, null, null, null, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        return preVideoUri;
                    }
                }
            }

            final String selection = "_display_name=? and mime_type=?";
            final String[] selectionArgs = new String[]{displayName, mimeType};
            final String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE};

            try (Cursor cursor = resolver.query(insertUri, projection, selection, selectionArgs,
                    null)) {
                // Returns on the first row whose id can be read; a row that throws is logged and
                // the next row is tried.
                while (cursor != null && cursor.moveToNext()) {
                    try {
                        long id = cursor.getLong(0);
                        return ContentUris.withAppendedId(insertUri, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(tag, "parse media id fail");
                    }
                }
            }
            return null;
        }

        /**
         * Saves one item and returns its content URI, or null on failure. An existing copy is
         * reused, and its full size is reported as progress at once so batch totals still add up.
         * Otherwise a pending entry is inserted, filled and published; any error while writing
         * deletes the inserted entry.
         */
        public final Uri trySave(ContentResolver resolver,
                    Observable<byte[]> byteSrc,
                    final Consumer<Long> bytesDelta) {
            Uri existUri = checkExist(resolver);
            if (existUri != null) {
                try {
                    bytesDelta.accept(size);
                } catch (Exception e) {
                    Logger.d(tag, "handle size fail.");
                }
                return existUri;
            }
            Uri uri = resolver.insert(insertUri, insertValues);
            if (uri == null) {
                Logger.d(tag, "insert uri fail," + insertValues.toString());
                return null;
            }

            try {
                OutputStream outputStream = resolver.openOutputStream(uri);
                if (outputStream == null) {
                    throw new FileNotFoundException("open uri result null.");
                }

                // Blocks the calling thread until the download completes, writing each non-empty
                // chunk as it arrives and reporting its length. The stream is closed however the
                // download ends, so a failed one leaves no descriptor open.
                byteSrc.doOnNext(bytes -> {
                    if (bytes != null && bytes.length > 0) {
                        outputStream.write(bytes);
                        bytesDelta.accept((long) bytes.length);
                    }
                }).doOnTerminate(outputStream::close).blockingLast();

                outputStream.close();

                // Published only after every byte is written, so the entry stays pending while it
                // is incomplete.
                publish(resolver, uri);

                // Only videos remember their URI, for the first check in checkExist.
                if (isVideo) {
                    savePreferForVideo(uri);
                }
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
                resolver.delete(uri, null, null);
                return null;
            }
        }

        public final void savePreferForVideo(Uri contentUri) {
            // The key is name_mime, e.g. clip.mp4_video/mp4; a later save of the same pair
            // overwrites it.
            String key = String.format("%s_%s", displayName, mimeType);
            PreferStore.get().setString(key, contentUri.toString());
        }

        /**
         * Reads back the URI stored under the same name_mime key, or returns null when none is
         * stored or parsing fails.
         */
        public final Uri restoreFromPrefer() {
            String key = String.format("%s_%s", displayName, mimeType);
            String uriStr = PreferStore.get().getString(key, null);

            if (uriStr == null) return null;

            try {
                Uri parsed = Uri.parse(uriStr);
                Uri.Builder builder = parsed.buildUpon();
                return builder.build();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Builds a download of the item's content URI string through the session and passes it to
     * trySave, which only consumes byteSrc when no existing copy is found.
     */
    public static Uri downAndSave(VModelSession session,
                                   ContentResolver resolver,
                                   ImageData data,
                                   Consumer<Long> bytesDelta) {
        ResDescription description = ResDescription.defaultRes(data.getContentUri().toString());
        SaveTask saveTask = new SaveTask(data);

        Observable<byte[]> byteSrc = session.download(description);

        return saveTask.trySave(resolver, byteSrc, bytesDelta);
    }

    /**
     * Loads the message and its session synchronously, then parses the media list in the
     * background. An unknown id is reported and leaves message and session empty, with no list.
     */
    public VModelMediaSave(long messageId) {
        SessionMessage msg = SessionRepo.get().getMessageById(messageId);

        if (msg == null) {
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.image);
            session = new MutableLiveData<>();
            message = new MutableLiveData<>();
            return;
        }

        // The session can still be null if its id is not found, and getSessionId would then throw.
        Session sess = SessionRepo.get().getSessionById(msg.getSessionId());

        session = new MutableLiveData<>(sess);
        message = new MutableLiveData<>(msg);

        loadMessageData(msg);
    }

    /**
     * Throws when no session is present, as happens with an unknown message id.
     */
    public String getSessionId() {
        return Objects.requireNonNull(session.getValue()).getSessionId();
    }

    public void observeData(LifecycleOwner owner, Observer<List<ImageData>> observer) {
        data.observe(owner, observer);
    }

    public void observeSelectableChanged(LifecycleOwner owner, Observer<Set<ImageData>> observer) {
        selectableList.observe(owner, observer);
    }

    public void observeDownload(LifecycleOwner owner, Observer<DownState<ImageData>> observer) {
        downloadTasks.observe(owner, observer);
    }

    public void observePreviewState(LifecycleOwner owner, Observer<Boolean> observer) {
        inPreview.observe(owner, observer);
    }

    public void observeFocusIndex(LifecycleOwner owner, Observer<Integer> observer) {
        focusIndex.observe(owner, observer);
    }

    public void preview(int index) {
        // The index is set before preview turns on, so observers of the preview state can already
        // read it.
        focusIndex.setValue(index);
        inPreview.setValue(true);
    }

    public void exitPreview() {
        inPreview.setValue(false);
    }

    public int getFocusIndex() {
        Integer index = focusIndex.getValue();
        // Falls back to 0 if a null was ever posted.
        return index == null ? 0 : index;
    }

    public void setFocusIndex(int index) {
        focusIndex.setValue(index);
    }

    public int countSelected() {
        // The set is non-null from construction; requireNonNull only guards against a posted null.
        return Objects.requireNonNull(preSelect.getValue()).size();
    }

    public int countSelectable() {
        return Objects.requireNonNull(selectableList.getValue()).size();
    }

    public int totalCount() {
        List<ImageData> have = data.getValue();
        return have == null ? 0 : have.size();
    }

    public boolean isSelected(ImageData data) {
        return Objects.requireNonNull(preSelect.getValue()).contains(data);
    }

    /**
     * Only selectable, unsaved items can toggle; others return false. If remove returns false the
     * item was not selected, so it is added instead.
     */
    public boolean toggleSelect(ImageData data) {
        Set<ImageData> allRes = Objects.requireNonNull(selectableList.getValue());
        if (!allRes.contains(data)) return false;

        Set<ImageData> preRes = Objects.requireNonNull(preSelect.getValue());
        if (!preRes.remove(data)) {
            preRes.add(data);
        }
        return true;
    }

    /**
     * Clears everything when at least as many items are selected as are selectable, otherwise
     * selects all of them; 3 of 5 selected adds the other 2, while 5 of 5 clears the selection.
     */
    public void toggleAll() {
        Set<ImageData> allRes = Objects.requireNonNull(selectableList.getValue());
        Set<ImageData> preRes = Objects.requireNonNull(preSelect.getValue());

        if (preRes.size() >= allRes.size()) {
            preRes.clear();
        } else {
            preRes.addAll(allRes);
        }
    }

    public boolean isDownloading() {
        DownState<ImageData> state = downloadTasks.getValue();
        return state != null && state.isRunning();
    }

    /**
     * Starts one batch for the current selection; it does nothing while a batch is running or
     * before the list has loaded.
     */
    public void startDownload(ContentResolver contentResolver, VModelSession session) {
        if (downloadRequest != null && !downloadRequest.isDisposed()) return;

        List<ImageData> datas = data.getValue();
        if (datas == null) return;

        // Shares the item objects, so save paths set during the batch show up in this list when it
        // is passed to updateMediaDownload.
        final List<ImageData> fullSource = new ArrayList<>(datas);
        Set<ImageData> preselect = Objects.requireNonNull(preSelect.getValue());

        // A copy, so clearing preSelect later does not change the batch.
        final List<ImageData> tasks = new ArrayList<>(preselect);
        final Map<ImageData, Integer> indexMap = new HashMap<>();

        for (int i = 0; i < datas.size(); i++) {
            indexMap.put(datas.get(i), i);
        }

        // Sorts by list position, so picks at 4, 1, 7 download as 1, 4, 7; an item no longer in
        // the list sorts first as -1.
        Collections.sort(tasks, (o1, o2) -> {
            Integer index1 = indexMap.get(o1);
            Integer index2 = indexMap.get(o2);
            return Integer.compare(index1 == null ? -1 : index1, index2 == null ? -1 : index2);
        });

        // Sums the listed sizes for DownState progress; reused copies report their full size, so
        // they count too.
        long totalBytes = 0;
        for (ImageData task : tasks) {
            totalBytes += task.getSize();
        }

        final DownState<ImageData> downState = new DownState<>(tasks, totalBytes);

        downloadTasks.setValue(downState);

        // Items run one after another on an io thread because downAndSave blocks; results arrive
        // on the main thread.
        Observable<ImageData> source = Observable.fromIterable(downState.totalData())
                .map(data -> {
                    Uri uri = null;
                    try {
                        uri = downAndSave(session, contentResolver, data, bytes -> {
                            // Progress is posted only when downByte returns true.
                            if (downState.downByte(bytes)) {
                                downloadTasks.postValue(downState);
                            }
                        });
                    } catch (Exception e) {
                        // 单个文件保存异常，不影响其他文件
                        Logger.d(tag, "down load fail");
                    }

                    // Only a successful save sets the path, so a failed item still has none and is
                    // reported as failed below.
                    if (uri != null) {
                        data.setSavePath(uri.toString());
                    }
                    return data;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> Objects.requireNonNull(preSelect.getValue()).clear());

        downloadRequest = source.subscribe(res -> {
            boolean success = !TextUtils.isEmpty(res.getSavePath());
            if (success) {
                // Each success saves the whole list with its current paths against the message,
                // then removes the item from the selectable set.
                session.updateMediaDownload(message.getValue(), fullSource);
                Set<ImageData> sel = Objects.requireNonNull(selectableList.getValue());
                sel.remove(res);
                selectableList.postValue(sel);
            }
            downloadTasks.postValue(success ? downState.success(res) : downState.fail(res));
        }, err -> {
            // An error that ends the stream marks the whole state as failed.
            downloadTasks.postValue(downState.fail());
            err.printStackTrace();
        });

    }

    /**
     * Parses the message's extra JSON on an io thread and posts both the list and its unsaved
     * subset. A parse error posts null, and so does a null result from Gson, which fails the
     * Single.
     */
    public final void loadMessageData(SessionMessage msg) {
        Single.just(msg)
                .map(item -> (List<ImageData>) new Gson().fromJson(
                        SessionRepo.get().getExtra(item),
                        new TypeToken<List<ImageData>>() {
                        }.getType()
                ))
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ImageData>>() {
                    @Override
                    public void accept(List<ImageData> imageData) throws Exception {
                        data.postValue(imageData);
                        selectableList.postValue(checkSelectable(imageData));
                    }
                }, err -> data.postValue(null));
    }

    /**
     * Items with a null or empty save path are the ones that still need saving.
     */
    public static Set<ImageData> checkSelectable(Collection<ImageData> all) {
        Set<ImageData> selectable = new HashSet<>();
        for (ImageData item : all) {
            if (TextUtils.isEmpty(item.getSavePath())) {
                selectable.add(item);
            }
        }
        return selectable;
    }

}
