/*
 * Holds the state that the gallery activity and its two fragments share: the image list parsed
 * from a message's extra data, the preview flag, the focused index, and the message with its
 * session. The constructor looks up the message and starts an off-main-thread load that posts its
 * result to the list. The grid calls preview to open the pager at a position, the pager writes
 * swipes back through setFocusIndex, and exitPreview clears the flag the activity watches.
 */
package com.quavetia.app.transfer.page.media.gallary;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class VModelImageShow extends ViewModel {

    /**
     * Has no value until the load posts one; a failed load posts null.
     */
    public final MutableLiveData<List<ImageData>> data = new MutableLiveData<>();
    public final MutableLiveData<Boolean> inPreview = new MutableLiveData<>(false);
    public final MutableLiveData<Integer> focusIndex = new MutableLiveData<>(0);
    public final MutableLiveData<Session> session;
    public final MutableLiveData<SessionMessage> message;

    /**
     * Runs repository lookups on the calling thread, here the main thread while the activity is
     * created. An unknown id is reported and leaves message and session empty, with no list.
     */
    public VModelImageShow(long messageId) {

        SessionMessage message =
                SessionRepo.get().getMessageById(messageId);
        if (message == null) {
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.image);
            this.session = new MutableLiveData<>();
            this.message = new MutableLiveData<>();
            return;
        }
        Session session = SessionRepo.get().getSessionById(message.getSessionId());
        this.session = new MutableLiveData<>(session);
        this.message = new MutableLiveData<>(message);

        loadMessageData(message);
    }

    public final void loadMessageData(SessionMessage msg) {

        Single.just(msg)
                .map(message -> {
                    String extra = SessionRepo.get().getExtra(message);
                    List<ImageData> imageData = new Gson().fromJson(extra,
                            new TypeToken<List<ImageData>>(){}.getType());
                    return imageData;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(imageData -> {
                    // Uses postValue because this runs off the main thread; any error in the fetch
                    // or the parse posts null instead.
                    data.postValue(imageData);
                }, e -> data.postValue(null));
    }

    public void observeData(LifecycleOwner owner, Observer<List<ImageData>> observer) {

        data.observe(owner, observer);
    }

    public void observePreviewState(LifecycleOwner owner, Observer<Boolean> observer) {

        inPreview.observe(owner, observer);
    }

    public void observeFocusIndex(LifecycleOwner owner, Observer<Integer> observer) {

        focusIndex.observe(owner, observer);
    }

    public void preview(int adapterPosition) {

        // Focus is set before the flag, so the preview fragment created when the flag turns true
        // already finds the tapped position.
        focusIndex.setValue(adapterPosition);
        inPreview.setValue(true);
    }

    public void exitPreview() {

        inPreview.setValue(false);
    }

    public int getFocusIndex() {

        Integer index = focusIndex.getValue();
        // Guards the unboxing; the field starts at 0, so an untouched model also returns 0.
        if (null == index) {
            return 0;
        }
        return index;
    }

    public void setFocusIndex(int itemIndex) {

        focusIndex.setValue(itemIndex);
    }
}
