/*
 * Drives WeChat login, payment, file sharing and customer-service chat through one IWXAPI. Login
 * and pay each store a callback in a map under a key that is also written into the outgoing
 * request: the random state for login and the prepay id for pay. The caller gets that callback's
 * Single. WeChat's reply reaches WXResponseActivity, which passes the intent to
 * handleResponseIntent, and the SDK then calls wxDataHandler.onResp. That routes by response type
 * to handleResponseForAuth or handleResponseForPayment, which look the key up, remove the callback
 * and complete its Single. The constructor must run before any reply arrives.
 */
package com.quavetia.app.base.third.wx;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.log.Logger;
import com.quavetia.app.base.third.wx.bo.PayInfoWx;
import com.quavetia.app.base.utils.GsonUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 微信数据中心
 */

public class WXCenter {

    public final Logger logger = Logger.get("WXCenter").open();

    public final IWXAPI api;
    public final String appId;

    /**
     * Keyed by WxCBLogin.loginKey. An entry leaves the map when a response with that state arrives
     * or when sendReq fails.
     */
    public final HashMap<String, WxCBLogin> loginCallbackMap = new HashMap<>();
    /**
     * Keyed by prepay id, so a second pay request with the same id replaces the earlier callback
     * in its slot.
     */
    public final HashMap<String, WxCBPay> payCallbackMap = new HashMap<>();

    public WXCenter(Application app, String appId) {
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(app, appId, true);

        // The receiver is never registered with the system. onReceive is called directly with a
        // null intent, which it never reads, so registerApp runs once, synchronously, inside the
        // constructor.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final boolean registered = api.registerApp(WXCenter.this.appId);
                logger.d("wx register result " + registered);
            }
        }.onReceive(app, null);

        // The latest WXCenter receives the responses.
        WXResponseActivity.setWxCenter(this);
    }

    public void handleResponseIntent(Intent intent) {
        api.handleIntent(intent, wxDataHandler);
    }

    public final IWXAPIEventHandler wxDataHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp baseResp) {
            int type = baseResp.getType();

            // Auth and pay responses are routed to their handlers; anything else is only logged.
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                if (baseResp instanceof SendAuth.Resp) {
                    handleResponseForAuth((SendAuth.Resp) baseResp);
                }
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Cast without an instanceof check, so a pay response of another class would
                // throw ClassCastException.
                handleResponseForPayment((PayResp) baseResp);
            } else {
                logger.dFmt("resp type: %d, %s", type, GsonUtil.common.toJson(baseResp));
            }
        }
    };

    /**
     * Looks the echoed state up among pending logins, and an unknown or already answered state is
     * only logged. A match narrows the set to that one state, so the loop body runs at most once.
     * For example, ERR_AUTH_DENIED ends the Single with "已拒绝登录" and ERR_USER_CANCEL with "已取消登录".
     */
    public final void handleResponseForAuth(SendAuth.Resp resp) {
        String state = resp.state;

        // 复制一份，避免遍历时移除回调导致并发修改
        Set<String> states = new HashSet<>(loginCallbackMap.keySet());

        if (states.contains(state)) {
            states = Collections.singleton(state);
        } else {
            logger.eFmt("callback with no state: %s", state);
            return;
        }

        for (String tempState : states) {
            // Removing before completing means a repeated response with the same state fails the
            // contains check above and is only logged.
            WxCBLogin callback = loginCallbackMap.remove(tempState);
            if (callback == null) {
                continue;
            }

            int code = resp.errCode;
            if (code == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                callback.onAuthCancel(true);
            } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onAuthCancel(false);
            } else if (code == BaseResp.ErrCode.ERR_OK) {
                logger.d("auth code received for " + resp.state);
                callback.onAuth(resp.code);
            } else if (code == BaseResp.ErrCode.ERR_BAN) {
                logger.dFmt("error: %s", GsonUtil.common.toJson(resp));
                callback.onAuthError(resp.errCode, resp.errStr);
            } else {
                // Any other code (a general error, a failed send, an unsupported request) ends the
                // Single with an error, since its callback was already removed from the map.
                logger.eFmt("auth response unknown code %d", code);
                callback.onAuthError(resp.errCode, resp.errStr);
            }
        }
    }

    /**
     * Matches by the prepay id echoed in the response, and an unknown or already consumed id is
     * logged as a missed callback. ERR_OK completes the Single with true, ERR_USER_CANCEL with
     * false, and ERR_COMM with an error carrying errStr.
     */
    public final void handleResponseForPayment(PayResp resp) {
        WxCBPay callback = payCallbackMap.remove(resp.prepayId);

        if (callback == null) {
            logger.d("miss callback ...");
            return;
        }

        int code = resp.errCode;
        if (code == BaseResp.ErrCode.ERR_OK) {
            callback.onPayOk();
        } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onPayCancel();
        } else if (code == BaseResp.ErrCode.ERR_COMM) {
            callback.onPayError(resp.errStr);
        } else {
            logger.eFmt("pay response unknown code %d", code);
        }
    }

    public Single<String> startLoginRequest() {
        WxCBLogin callback = new WxCBLogin();

        // The callback goes into the map before the request is sent, so the response can be
        // matched whenever it arrives.
        loginCallbackMap.put(callback.loginKey, callback);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this value as SendAuth.Resp.state, which handleResponseForAuth uses to
        // find the callback.
        req.state = callback.loginKey;

        // A false result (no WeChat, or a failed signature check) ends the Single with an error.
        boolean result = api.sendReq(req);
        logger.d("start login request : " + result);
        if (!result) {
            loginCallbackMap.remove(callback.loginKey);
            return Single.error(new BizException("未安装微信"));
        }

        // A SingleSubject keeps its terminal event, so a caller that subscribes after the response
        // still receives the code or the error.
        return callback.singleSrc;
    }

    public Single<Boolean> startPayRequest(String weChatDTOInfoJson) {
        PayInfoWx wPayInfo = new Gson().fromJson(weChatDTOInfoJson, PayInfoWx.class);

        // The prepay id from the parsed JSON serves as both the map key and payReq.prepayId, which
        // is what lets handleResponseForPayment find this callback.
        WxCBPay callback = new WxCBPay(wPayInfo.getPrepayId());
        payCallbackMap.put(callback.prepayId, callback);

        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = wPayInfo.getPartnerId();
        payReq.prepayId = wPayInfo.getPrepayId();
        payReq.packageValue = wPayInfo.getPackageValue();
        payReq.nonceStr = wPayInfo.getNonceStr();
        payReq.timeStamp = wPayInfo.getTimeStamp();
        payReq.sign = wPayInfo.getSign();

        boolean result = api.sendReq(payReq);
        logger.dFmt("send pay request, result: %s", String.valueOf(result));

        // WxCBPay's Single is cold, so a response that arrives before anyone subscribes is logged
        // there and not delivered.
        return callback.singleSrc;
    }

    /**
     * 分享文件到微信
     *
     * @param context 上下文
     * @param file    分享文件
     * @param title   分享标题
     */
    public void shareFile(Context context, Uri file, String title) {

        // Read access to the content URI is granted to the WeChat package before sending, since
        // the message carries only the URI string as filePath.
        context.grantUriPermission("com.tencent.mm", file, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = file.toString();

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = fileObject;
        mediaMessage.title = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag comes from the current time in milliseconds, so two shares in the
        // same millisecond get the same tag.
        req.transaction = "file." + System.currentTimeMillis();
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    public boolean startCustomer(String wChatId, String wChatUrl) {

        // An installed WeChat below the customer-service API level gets false without a request.
        // Otherwise true is returned whatever sendReq reports.
        if (api.getWXAppSupportAPI() < Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            // 微信版本不支持客服功能
            return false;
        }

        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = wChatId;
        req.url = wChatUrl;

        api.sendReq(req);

        return true;
    }
}
