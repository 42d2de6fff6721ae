/*
 * Holds payment progress for PayingFragment as a LiveData state that starts at payWaiting and
 * outlives fragment recreation. startPay picks a payment route by pay type. startCheckOrderState
 * moves to payChecking and polls the server's order state. Polling ends in complete on
 * confirmation, or returns to payWaiting on timeout or error.
 */
package com.quavetia.app.transfer.page.auth.paying;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.bo.OrderState;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.log.Logger;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.transfer.busyness.server.DTServer;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PayingFragmentModel extends ViewModel {
    public final Logger logger = Logger.get("PayingFragmentModel").open();
    public final MutableLiveData<State> payState = new MutableLiveData<>(State.payWaiting);

    public void observeState(LifecycleOwner owner, Observer<State> lsn){
        this.payState.observe(owner, lsn);
    }

    public boolean isChecking(){
        return State.payChecking.equals(this.payState.getValue());
    }

    /**
     * A response that is already complete yields true without calling either payment service; null
     * means an unsupported pay type.
     */
    public Single<Boolean> startPay(Activity context, CashPayType payType, BuyResponse response){
        if (response.isComplete()){
            return Single.just(true);
        } else if (CashPayType.wx.equals(payType)){
            return ThirdAbility.WeiXin.startPay(response);
        } else if (CashPayType.aliPay.equals(payType)){
            return ThirdAbility.Ali.startPay(context, response);
        }
        return null;
    }

    public Single<Boolean> startCheckOrderState(String channel, long orderId){
        // Set when the method is called, before anyone subscribes, so isChecking is true at once;
        // setValue needs the main thread.
        payState.setValue(State.payChecking);
        // Emits 10 ticks, the first after 1 second and the rest 2 seconds apart, at 1, 3, 5 … 19
        // seconds, so polling lasts about 19 seconds at most.
        return Observable.intervalRange(0, 10, 1, 2, TimeUnit.SECONDS)
                .map(i -> {
                    // Each tick waits for the server's reply before its result moves on.
                    OrderState state = DTServer.get().getOrderState(orderId).blockingGet();
                    return OrderState.complete.equals(state);
                }).doOnNext(re -> {
                    logger.dFmt("has payed: %s", String.valueOf(re));
                })
                .takeUntil(ok -> ok)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .lastOrError()
                .doOnError(e -> payState.setValue(State.payWaiting))
                .doOnSuccess(state -> {
                    // lastOrError passes on the last poll's value: true when takeUntil stops early
                    // on completion, false when all 10 polls found the order unfinished.
                    if (state) {
                        payState.setValue(State.complete);
                    } else {
                        payState.setValue(State.payWaiting);
                    }
                });
    }

    public void markPayAction(long orderId, boolean payFlag) {
    }

    public enum State{
        payWaiting,
        payChecking,
        complete
    }
}
