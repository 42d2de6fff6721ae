/*
 * Holds one transfer session's live state for the session page. It loads the session and its
 * message history from SessionRepo, opens a SessionConnection, polls heartbeats every three
 * seconds and keeps an in-memory message list. Each outgoing message follows one path: a send
 * method builds a summary, getMessageToSend creates the record, MessagePack adds the full payload
 * as JSON, and realSendMessage stores, lists, transmits and updates it. Incoming messages arrive
 * as EventBus events and are appended to the same list. Observers learn which row changed through
 * updateIndex.
 */
package com.quavetia.app.transfer.page.session;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.bo.eventbus.ReceiveMessageEvent;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.transfer.SessionFactory;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.busyness.transfer.session.SessionConnection;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.db.extra.AppSummary;
import com.quavetia.app.transfer.db.extra.CallLogSummary;
import com.quavetia.app.transfer.db.extra.ContactSumary;
import com.quavetia.app.transfer.db.extra.FileSummary;
import com.quavetia.app.transfer.db.extra.ImageSummary;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VModelSession extends ViewModel {

    /**
     * Set only when the session is found; the activity adds the conversation fragment on its first
     * non-null value.
     */
    public final MutableLiveData<String> sessionName = new MutableLiveData<>();
    public final MutableLiveData<ServerInfo> local = new MutableLiveData<>();
    public final MutableLiveData<ServerInfo> remote = new MutableLiveData<>();

    public final MutableLiveData<String> remoteIp = new MutableLiveData<>();
    public final MutableLiveData<String> localIp = new MutableLiveData<>();
    /**
     * The connection used for sending, downloading and heartbeats. It is null when the id matched
     * no session, and those calls then throw through requireNonNull.
     */
    public final MutableLiveData<SessionConnection> client = new MutableLiveData<>();

    public final MutableLiveData<HeartBeat> beatInfo = new MutableLiveData<>();
    public final MutableLiveData<List<SessionMessage>> msgList = new MutableLiveData<>();
    /**
     * Row to refresh: the list index of a message just added or updated, or -1 after a download
     * update.
     */
    public final MutableLiveData<Integer> updateIndex = new MutableLiveData<>();

    public Disposable heartBeatRequest;
    /**
     * The LiveData itself is never null; the no-argument constructor gives it "".
     */
    public final MutableLiveData<String> sessionId;

    /**
     * This path leaves everything except sessionId unset: no connection, message list, heartbeat
     * or EventBus registration.
     */
    public VModelSession() {
        sessionId = new MutableLiveData<>("");
        Logger.e("VModelSession", "create empty session");
    }

    /**
     * Looks the session up synchronously in SessionRepo. An unknown id is reported to statistics
     * and leaves the model empty apart from the id, so no heartbeat starts and no events are
     * received.
     */
    public VModelSession(String sessionId) {
        Log.d("VModelSession", "create session vModel: " + sessionId);
        Session session = SessionRepo.get().getSessionById(sessionId);

        this.sessionId = new MutableLiveData<>(sessionId);

        if (session == null) {
            UmengStatistic.reportInvalidSessionId(sessionId);
            return;
        }
        // remote must be set before sessionName, which reads its device name. A null remote server
        // throws here through requireNonNull.
        this.local.setValue(SessionFactory.localServer(session));
        this.remote.setValue(SessionFactory.remoteServer(session));
        this.remoteIp.setValue(session.getRemoteIpLast());
        this.localIp.setValue(session.getLocalIpLast());

        this.client.setValue(new SessionConnection(session));

        this.sessionName.setValue(Objects.requireNonNull(remote.getValue()).getDevice().showName());
        // The heartbeat reads client, so it starts only after the connection is stored.
        this.heartBeatRequest = startHeartBeat();
        this.msgList.setValue(SessionRepo.get().getMessageList(sessionId));
        // Registered last, so events arrive only once msgList exists; onCleared unregisters.
        EventBus.getDefault().register(this);
    }

    public void observeUpdateIndex(LifecycleOwner owner, Observer<Integer> observer) {
        updateIndex.observe(owner, observer);
    }

    public void observeHeartBeat(LifecycleOwner lifecycleOwner, Observer<HeartBeat> observer) {
        this.beatInfo.observe(lifecycleOwner, observer);
    }

    public List<SessionMessage> getMessageList() {
        return msgList.getValue();
    }

    public ServerInfo local() {
        return local.getValue();
    }

    public ServerInfo remote() {
        return remote.getValue();
    }

    public String remoteIp() {
        String ip = this.remoteIp.getValue();
        return ip == null ? "" : ip;
    }

    public String localIp() {
        String ip = this.localIp.getValue();
        return ip == null ? "" : ip;
    }

    public Observable<byte[]> download(ResDescription res) {
        return Objects.requireNonNull(client.getValue())
                .download(res);
    }

    /**
     * Saves the images, which now carry their save paths, as the message's JSON payload. It posts
     * -1 with postValue, so it may be called from a background thread.
     */
    public void updateMediaDownload(SessionMessage message, List<ImageData> images) {
        for (int i = 0; i < images.size(); i++) {
            boolean download = !TextUtils.isEmpty(images.get(i).getSavePath());
        }

        // 更新本地文件存储地址；
        SessionRepo.get().updateMessage(message, new Gson().toJson(images));
        updateIndex.postValue(-1);
    }

    /**
     * Counts the files that have a store path and writes that count into the message summary
     * before saving the full list. Example: three files with two stored paths set downloadCount to
     * 2. The message's simpleData must already hold FileSummary JSON.
     */
    public void updateFileDownload(SessionMessage message, List<FileInfo> fileInfos) {
        int downloadCount = 0;
        for (int i = 0; i < fileInfos.size(); i++) {
            if (!TextUtils.isEmpty(fileInfos.get(i).getStorePath())) downloadCount++;
        }
        FileSummary summary = new Gson().fromJson(message.getSimpleData(), FileSummary.class);
        summary.setDownloadCount(downloadCount);
        message.setSimpleData(new Gson().toJson(summary));

        // 更新本地文件存储地址；
        SessionRepo.get().updateMessage(message, new Gson().toJson(fileInfos));
        updateIndex.postValue(-1);
    }

    public void sendText(String text) {
        SessionMessage message = getMessageToSend(sessionId.getValue(), MessageType.text);
        // Text goes directly into simpleData, and the pack carries no separate payload.
        message.setSimpleData(text);
        realSendMessage(MessagePack.pack(message, null));
    }

    public void sendContacts(List<Contact> contacts) {
        String sessionId = this.sessionId.getValue();
        ContactSumary summary = new ContactSumary();
        // Contacts are summarised by count only; the full list travels as the JSON payload.
        summary.count = contacts.size();

        SessionMessage message = getMessageToSend(sessionId, MessageType.contact);
        message.setSimpleData(new Gson().toJson(summary));
        realSendMessage(MessagePack.pack(message, new Gson().toJson(contacts)));
    }

    public void sendImages(List<ImageData> images) {
        String sessionId = this.sessionId.getValue();
        ImageSummary summary = ImageSummary.from(images);

        SessionMessage message = getMessageToSend(sessionId, MessageType.image);
        message.setSimpleData(new Gson().toJson(summary));
        realSendMessage(MessagePack.pack(message, new Gson().toJson(images)));
    }

    public void sendApps(List<AppInfo> appList) {
        String sessionId = this.sessionId.getValue();
        AppSummary summary = new AppSummary();
        summary.setCount(appList.size());
        long totalSize = 0;
        // Sums the app file sizes: apps of 1500 and 2500 bytes give a count of 2 and 4000 bytes.
        for (int i = 0; i < appList.size(); i++) {
            totalSize += appList.get(i).getFileSize();
        }
        summary.setSizeInByte(totalSize);

        SessionMessage message = getMessageToSend(sessionId, MessageType.apks);
        message.setSimpleData(new Gson().toJson(summary));
        realSendMessage(MessagePack.pack(message, new Gson().toJson(appList)));
    }

    public void sendFiles(List<FileInfo> fileInfos) {
        String sessionId = this.sessionId.getValue();
        FileSummary summary = new FileSummary();
        summary.setCount(fileInfos.size());
        long totalSize = 0;
        // Same totalling for files: sizes of 100 and 250 give 350.
        for (int i = 0; i < fileInfos.size(); i++) {
            totalSize += fileInfos.get(i).getSize();
        }
        summary.setTotalSize(totalSize);

        SessionMessage message = getMessageToSend(sessionId, MessageType.file);
        message.setSimpleData(new Gson().toJson(summary));
        realSendMessage(MessagePack.pack(message, new Gson().toJson(fileInfos)));
    }

    public void sendCallLogs(List<CallLogInfo> callLogInfos) {
        String sessionId = this.sessionId.getValue();
        CallLogSummary summary = new CallLogSummary();
        summary.setCount(callLogInfos.size());

        SessionMessage message = getMessageToSend(sessionId, MessageType.callLog);
        message.setSimpleData(new Gson().toJson(summary));
        realSendMessage(MessagePack.pack(message, new Gson().toJson(callLogInfos)));
    }

    /**
     * Order matters. The record is stored first, then appended to the in-memory list and announced
     * through updateIndex, and only then sent, so the row appears at once in the sending state.
     * The index is captured before sending because later messages are appended after it. Success
     * records the returned receive time and sendSuccess, and an error records sendFail. In both
     * cases doFinally saves the state and refreshes the same row on the main thread. Call this on
     * the main thread, as setValue requires.
     */
    public final void realSendMessage(MessagePack pack) {
        // 插入数据，这里就先不进行刷新数据；
        SessionRepo.get().insertMessage(pack.message, pack.extra);

        // 现在就先发送显示了；
        List<SessionMessage> messageList = Objects.requireNonNull(this.msgList.getValue());
        messageList.add(pack.message);
        final int index = messageList.size() - 1;
        updateIndex.setValue(index);

        Objects.requireNonNull(client.getValue())
                .sendMessage(pack.message.getSessionId(), pack)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    SessionRepo.get().updateMessage(pack.message);
                    updateIndex.setValue(index);
                })
                .subscribe(time -> {
                    pack.message.setTimeReceived(time);
                    pack.message.setState(MessageState.sendSuccess);
                }, error -> {
                    pack.message.setState(MessageState.sendFail);
                });
    }

    public void observeSessionName(LifecycleOwner lifecycleOwner, Observer<String> observer) {
        sessionName.observe(lifecycleOwner, observer);
    }

    /**
     * Requests a heartbeat 100 ms after starting and then every 3000 ms. concatMap waits for each
     * request to finish before starting the next, so slow replies queue instead of overlapping. An
     * error ends the stream and publishes null, which the page shows as a failed connection.
     */
    public final Disposable startHeartBeat() {
        return Observable.interval(100, 3000, TimeUnit.MILLISECONDS)
                .concatMap(tick -> {
                    return Objects.requireNonNull(client.getValue())
                            .heartBeat()
                            .toObservable();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beatInfo::postValue,
                        error -> beatInfo.setValue(null));
    }

    /**
     * Delivered on the main thread, so setValue is allowed. Events without a session id or for
     * other sessions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(ReceiveMessageEvent event) {
        SessionMessage message = event.message;
        String id = message.getSessionId();
        if (id == null || !id.equals(this.sessionId.getValue())) return;

        List<SessionMessage> messageList = Objects.requireNonNull(this.msgList.getValue());
        messageList.add(message);
        updateIndex.setValue(messageList.size() - 1);
    }

    /**
     * Stops the heartbeat stream and the EventBus subscription when the owning activity finishes
     * for good.
     */
    @Override
    public void onCleared() {
        if (heartBeatRequest != null && !heartBeatRequest.isDisposed()) {
            heartBeatRequest.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onCleared();
    }

    /**
     * Builds a fresh outgoing record that is marked local, stamped with the current time as its
     * first-send time and set to sending. The adapter uses that time to group local messages
     * within 45 seconds.
     */
    public final SessionMessage getMessageToSend(String sessionId, MessageType type) {
        SessionMessage message = new SessionMessage();
        message.setSessionId(sessionId);
        message.setType(type);
        message.setLocal(true);
        message.setTimeFirstSend(System.currentTimeMillis());
        message.setState(MessageState.sending);
        return message;
    }
}
