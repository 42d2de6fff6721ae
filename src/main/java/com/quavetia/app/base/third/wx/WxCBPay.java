/*
 * Pending WeChat payment tied to one prepay id, exposing a cold Single built from itself.
 * WXCenter's pay handler calls onPayOk, onPayCancel or onPayError, which emit true, false or an
 * error respectively.
 */
package com.quavetia.app.base.third.wx;

import com.quavetia.app.base.log.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class WxCBPay implements SingleOnSubscribe<Boolean> {

    public final Logger logger = Logger.get("WxCBPay").open();

    public final String prepayId;
    public final Single<Boolean> singleSrc;

    public WxCBPay(String prepayId) {
        this.prepayId = prepayId;
        singleSrc = Single.create(this);
    }

    /**
     * Set on each subscribe and overwritten by the next, so only the latest subscriber is
     * signalled. While it is null, a result is only logged.
     */
    public SingleEmitter<Boolean> emitter;

    public void onPayOk() {
        if (emitter != null) {
            emitter.onSuccess(true);
        } else {
            logger.dFmt("no subscriber, on pay ok");
        }
    }

    public void onPayCancel() {
        if (emitter != null) {
            emitter.onSuccess(false);
        } else {
            logger.dFmt("no subscriber, on pay cancel");
        }
    }

    public void onPayError(String msg) {
        if (emitter != null) {
            emitter.onError(new Exception(msg));
        } else {
            logger.dFmt("no subscriber, on pay error: %s", msg);
        }
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        logger.d("pay result is subscribed");
        this.emitter = emitter;
    }
}
