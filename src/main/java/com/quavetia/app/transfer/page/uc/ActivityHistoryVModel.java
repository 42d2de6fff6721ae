/*
 * Holds three LiveData channels, for error text, progress text and an auth-check trigger. Callers
 * post to them through the trigger methods and screens observe them with a lifecycle owner.
 * request holds an Rx subscription that onCleared disposes.
 */
package com.quavetia.app.transfer.page.uc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.Disposable;

public class ActivityHistoryVModel extends ViewModel {

    public final MutableLiveData<String> errorMsg = new MutableLiveData<>();
    public final MutableLiveData<String> progressTip = new MutableLiveData<>();
    /**
     * The value carries no data; posting an empty string only wakes observers. LiveData hands the
     * last value to new observers, so one that subscribes later also sees a trigger posted
     * earlier.
     */
    public final MutableLiveData<String> authCheckTrigger = new MutableLiveData<>();

    public Disposable request;

    public void observeProgressTip(LifecycleOwner owner, Observer<String> observer) {
        this.progressTip.observe(owner, observer);
    }

    public void observeErrorTip(LifecycleOwner owner, Observer<String> observer) {
        this.errorMsg.observe(owner, observer);
    }

    public void observeAuthCheckTrigger(LifecycleOwner owner, Observer<String> observer){
        this.authCheckTrigger.observe(owner, observer);
    }

    public void triggerAuthCheck(){
        // postValue may be called from any thread, and several posts made before the main thread
        // runs can arrive as a single delivery.
        this.authCheckTrigger.postValue("");
    }


    public void triggerErrorTip(String tip) {
        this.errorMsg.postValue(tip);
    }

    public void triggerProgressTip(String tip) {
        this.progressTip.postValue(tip);
    }

    @Override
    public void onCleared() {
        super.onCleared();

        // Disposed only when set and still live.
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }
}
