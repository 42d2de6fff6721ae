/*
 * Starts an update check as soon as it is constructed and exposes the result as LiveData. On error
 * it posts AppPublishInfo.noUpdate(), so observers receive a value in both cases. onCleared
 * disposes the subscription if it is still running.
 */
package com.quavetia.app.transfer.page.uc;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.transfer.busyness.server.DTServer;

import io.reactivex.disposables.Disposable;

public class AboutActivityVModel extends ViewModel {

    public final MutableLiveData<AppPublishInfo> updateInfo = new MutableLiveData<>();
    public Disposable checkRequest;

    public AboutActivityVModel() {

        // postValue is used for both outcomes, so delivery to observers lands on the main thread
        // whatever thread the request finishes on.
        checkRequest = DTServer.get()
                .checkUpdate()
                .subscribe(
                        updateInfo::postValue,
                        err -> {

                            Log.d("AboutActivityVModel", "check update fail.");

                            updateInfo.postValue(AppPublishInfo.noUpdate());
                        });
    }

    @Override
    public void onCleared() {

        // Disposes only a live subscription; after completion the call is skipped.
        if (checkRequest != null && !checkRequest.isDisposed()) {
            checkRequest.dispose();
        }

        super.onCleared();
    }

    public void observePublishInfo(LifecycleOwner owner, Observer<AppPublishInfo> observer) {
        this.updateInfo.observe(owner, observer);
    }

    public AppPublishInfo getPublishInfo() {

        // Null until the check completes, so callers must handle null.
        return this.updateInfo.getValue();
    }
}
