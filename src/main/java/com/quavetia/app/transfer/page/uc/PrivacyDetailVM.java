/*
 * Holds the privacy item list for PrivacyDetailActivity and loads it from DTServer.
 * loadPrivacyData queries the server on the io scheduler, switches to the main thread, and stores
 * the result in privacyStates, which notifies observers registered through observePrivacyList. The
 * outcome is reduced to a Boolean.
 */
package com.quavetia.app.transfer.page.uc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.PrivacyItem;
import com.quavetia.app.transfer.busyness.server.DTServer;
import com.quavetia.app.transfer.enums.PrivacyType;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDetailVM extends ViewModel {

    public static final String tag = "PrivacyDetailVM";
    public final MutableLiveData<String> typeLabel = new MutableLiveData<>();
    /**
     * Starts as an empty list rather than null, so the first observer always receives a list it
     * can show.
     */
    public final MutableLiveData<List<PrivacyItem>> privacyStates = new MutableLiveData<>(new ArrayList<>());

    public void observePrivacyList(LifecycleOwner owner, Observer<List<PrivacyItem>> observer) {
        privacyStates.observe(owner, observer);
    }

    /**
     * Nothing runs until the caller subscribes. observeOn comes before doOnSuccess because
     * setValue must run on the main thread. On failure the error is logged, the stored list keeps
     * its previous value, and the Single emits false instead of an error.
     */
    public Single<Boolean> loadPrivacyData(PrivacyType type) {
        return DTServer.get()
                .loadPrivacyByType(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(privacyStates::setValue)
                .doOnError(err -> Logger.d(tag, "load fail : " + err.getMessage()))
                .map(list -> true).onErrorReturnItem(false);
    }

}
