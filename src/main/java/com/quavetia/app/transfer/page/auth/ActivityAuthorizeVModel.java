/*
 * Holds the state of the authorization purchase screen in LiveData, so the activity and its
 * dialogs share one instance. That state is the two products from start data, the chosen auth type
 * and pay method, and triggers for errors, progress tips, auth checks and payment. The constructor
 * reads cached start data from UserServer if it has any; otherwise it fetches it and fills the
 * products on the main thread. Callers pick an auth type and a pay type, then triggerPay packs
 * product, auth type and pay type into an OrderStartInfo for payTrigger observers. onCleared
 * disposes a pending fetch.
 */
package com.quavetia.app.transfer.page.auth;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.AppStartParams;
import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.transfer.bo.OrderStartInfo;
import com.quavetia.app.transfer.enums.AuthType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ActivityAuthorizeVModel extends ViewModel {
    public final MutableLiveData<AppProduct> productVip  = new MutableLiveData<>();
    public final MutableLiveData<AppProduct> productDevice = new MutableLiveData<>();
    public final MutableLiveData<AuthType> selectedAuthType = new MutableLiveData<>();
    /**
     * Defaults to wx, so triggerPay can succeed even if the user never taps a pay method.
     */
    public final MutableLiveData<CashPayType> selectedPayType = new MutableLiveData<>(CashPayType.wx);
    public final MutableLiveData<OrderStartInfo> payTrigger = new MutableLiveData<>();
    public final MutableLiveData<String> errorMsg = new MutableLiveData<>();
    public final MutableLiveData<String> progressTip = new MutableLiveData<>();
    public final MutableLiveData<String> authCheckTrigger = new MutableLiveData<>();
    /**
     * Pending start-data fetch; it is set only when the cache was empty at construction, and
     * onCleared disposes it.
     */
    public Disposable request;

    public ActivityAuthorizeVModel() {
        AppStartParams startParams = UserServer.get().getAppStartData();
        if (startParams != null){
            updateStartParams(startParams);
        } else {
            // The value from checkStartData is ignored; it only signals that the fetch has
            // finished, and the map then reads the cache again.
            request = UserServer.get()
                    .checkStartData()
                    .map(i -> {
                        AppStartParams params = UserServer.get().getAppStartData();
                        if (params == null){
                            // Throwing in map (not in subscribe, where RxJava would not deliver it)
                            // routes a still-missing result into the error callback below, so both
                            // failure paths show the same message.
                            throw new Exception("找不到解锁产品");
                        }
                        return params;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateStartParams, thr -> {
                        errorMsg.postValue("找不到解锁产品\n请重新进入解锁页面");
                    });
        }
    }

    /**
     * Uses setValue, which must run on the main thread; the fetch path ensures this with observeOn
     * before calling here.
     */
    public final void updateStartParams(AppStartParams params) {
        this.productVip.setValue(params.getProdAccountVip());
        this.productDevice.setValue(params.getProdDeviceAuth());
    }

    public void observeProductVip(LifecycleOwner owner, Observer<AppProduct> observer){
        this.productVip.observe(owner, observer);
    }

    public void observeProductDevice(LifecycleOwner owner, Observer<AppProduct> observer){
        this.productDevice.observe(owner, observer);
    }

    public void observeAuthType(LifecycleOwner owner, Observer<AuthType> observer) {
        this.selectedAuthType.observe(owner, observer);
    }

    public void observePayType(LifecycleOwner owner, Observer<CashPayType> observer) {
        this.selectedPayType.observe(owner, observer);
    }

    public void observeProgressTip(LifecycleOwner owner, Observer<String> observer) {
        this.progressTip.observe(owner, observer);
    }

    public void observeErrorTip(LifecycleOwner owner, Observer<String> observer) {
        this.errorMsg.observe(owner, observer);
    }

    public void setAuthType(AuthType authType){
        this.selectedAuthType.setValue(authType);
    }

    public void setPayType(CashPayType cashPayType){
        this.selectedPayType.setValue(cashPayType);
    }

    public void observeAuthCheckTrigger(LifecycleOwner owner, Observer<String> observer) {
        this.authCheckTrigger.observe(owner, observer);
    }

    public void triggerAuthCheck(){
        // Posts an empty string because observers react to the change, not to its value; LiveData
        // keeps the last value, so an observer registered later also receives it.
        this.authCheckTrigger.postValue("");
    }

    public void triggerErrorTip(String tip){
        this.errorMsg.postValue(tip);
    }

    public void triggerProgressTip(String msg) {
        this.progressTip.postValue(msg);
    }

    /**
     * Any auth type other than user yields the device product, including null when nothing is
     * chosen; for example, type null returns productDevice's value.
     */
    public AppProduct getSelectedProduct () {
        AuthType type = selectedAuthType.getValue();
        return AuthType.user.equals(type)? productVip.getValue() : productDevice.getValue();
    }

    /**
     * Returns false without posting when any of the three values is missing, for example before
     * the products load or after OrderDialog clears the auth type. Because getSelectedProduct
     * falls back to the device product, a null auth type is caught by its own check, not by the
     * product check.
     */
    public boolean triggerPay() {
        AppProduct product = getSelectedProduct();
        AuthType authType = selectedAuthType.getValue();
        CashPayType payType = selectedPayType.getValue();
        if (product == null || authType == null || payType ==  null){
            return false;
        }
        payTrigger.postValue(new OrderStartInfo(product, authType, payType));
        return true;
    }

    public void observePayTrigger(LifecycleOwner owner, Observer<OrderStartInfo> observer){
        payTrigger.observe(owner, observer);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposing stops the fetch from writing into this model's LiveData after the model is
        // gone.
        if (request != null && !request.isDisposed()){
            request.dispose();
        }
    }
}
