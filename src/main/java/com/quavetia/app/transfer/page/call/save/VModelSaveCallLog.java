/*
 * Holds the call log list decoded from a session message and inserts the entries not yet stored
 * into the device call log. The constructor looks up the message and its session, then loads the
 * list on an io thread into data, which the activity observes. getUnImportCount and startImport
 * both treat an empty storeUri as not yet imported. A successful import writes the new uris into
 * the loaded objects and saves the whole list back into the message, so those entries count as
 * imported the next time the message is opened.
 */
package com.quavetia.app.transfer.page.call.save;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VModelSaveCallLog extends ViewModel {

    public final static String tag = VModelSaveCallLog.class.getSimpleName();

    /**
     * A null value means the message was missing or its list could not be read or decoded.
     */
    public final MutableLiveData<List<CallLogInfo>> data;
    public final MutableLiveData<Session> session;
    public final MutableLiveData<SessionMessage> message;

    public VModelSaveCallLog(long messageId) {
        this.data = new MutableLiveData<>();
        // The message and session lookups run synchronously while the view model is being built.
        SessionMessage message = SessionRepo.get().getMessageById(messageId);
        // With no message, session and message stay null and the list is posted as null, as for a
        // failed load.
        if (message == null) {
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.callLog);
        }
        Session session = message == null ? null : SessionRepo.get().getSessionById(message.getSessionId());
        this.session = new MutableLiveData<>(session);
        this.message = new MutableLiveData<>(message);
        if (message == null) {
            data.postValue(null);
        } else {
            loadMessageData(message);
        }
    }

    public void observeDataLoad(LifecycleOwner owner, Observer<List<CallLogInfo>> observer) {
        data.observe(owner, observer);
    }

    /**
     * The loop runs over a copy of the list, so it does not iterate the LiveData's list object
     * directly.
     */
    public int getUnImportCount() {
        List<CallLogInfo> list = data.getValue();
        int count = 0;
        if (list == null)
            return 0;
        List<CallLogInfo> dataList = new ArrayList<>(list);
        for (CallLogInfo info : dataList) {
            if (TextUtils.isEmpty(info.getStoreUri())) {
                count++;
            }
        }
        return count;
    }

    public Single<Integer> startImport(ContentResolver resolver) {
        List<CallLogInfo> list = data.getValue();
        // A null return tells the caller there is nothing to do: the list is missing or empty, or
        // every entry already has a storeUri.
        if (list == null || list.size() == 0) {
            return null;
        } else {
            List<CallLogInfo> toImportList = new ArrayList<>();
            for (CallLogInfo info : list) {
                if (TextUtils.isEmpty(info.getStoreUri()))
                    toImportList.add(info);
            }
            if (toImportList.size() == 0) {
                return null;
            }

            // Insert in batches of 500 and record the resulting uris
            return Observable.fromIterable(toImportList)
                    .buffer(500)
                    .map(subList -> {
                        // One insert operation per entry, built by CallLogInfo.insertOp; 1200
                        // pending entries become batches of 500, 500 and 200.
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        for (int j = 0; j < subList.size(); j++) {
                            operations.add(subList.get(j).insertOp());
                        }
                        // Runs on an io thread because of subscribeOn. An exception thrown by
                        // applyBatch errors the whole chain, so doOnSuccess never rewrites the
                        // message.
                        ContentProviderResult[] result = resolver.applyBatch(CallLog.AUTHORITY, operations);
                        // Results come back in operation order, so index k pairs each result with
                        // subList entry k.
                        for (int k = 0; k < result.length; k++) {
                            // An entry with no returned uri keeps an empty storeUri and is still
                            // counted as pending afterwards.
                            if (result[k].uri != null) {
                                subList.get(k).setStoreUri(result[k].uri.toString());
                            }
                        }
                        // Each emission is the size of one batch; reduce adds them up, so 1200
                        // entries give 1200.
                        return subList.size();
                    })
                    .doOnNext(integer -> Logger.d(tag, "CallLog import count: " + integer))
                    .reduce(0, (sum, integer) -> sum + integer)
                    .doOnSuccess(integer ->
                            SessionRepo.get().updateMessage(message.getValue(), new Gson().toJson(list)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Reads the message's extra JSON and decodes it off the main thread. Any failure while reading
     * or decoding posts null, the same value used for a missing message.
     */
    public final void loadMessageData(SessionMessage message) {
        Single.just(message)
                .map(msg -> {
                    String json = SessionRepo.get().getExtra(msg);
                    // The TypeToken keeps the element type, so Gson builds CallLogInfo objects
                    // instead of generic maps.
                    return (List<CallLogInfo>) new Gson().fromJson(json, new TypeToken<List<CallLogInfo>>() {
                    }.getType());
                })
                .subscribeOn(Schedulers.io())
                .subscribe(list -> data.postValue(list), throwable -> data.postValue(null));
    }
}
