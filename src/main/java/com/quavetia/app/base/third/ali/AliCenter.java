/*
 * Runs Alipay authorization and payment through the SDK's AuthTask and PayTask, each fed an info
 * string prepared elsewhere, and turns the returned result map into either a return value or an
 * Exception whose message is text for the user.
 */
package com.quavetia.app.base.third.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * ali data center
 */

public class AliCenter {

    /**
     * Returns the auth code only when resultStatus is "9000" and result_code is "200". Status
     * "6001" throws the cancel message, and any other combination throws the generic failure
     * message, including "9000" with a different result_code.
     */
    public static String getAuthCodeByAuthInfo(Activity activity, String authInfo) throws Exception {

        // 构造AuthTask 对象
        AuthTask authTask = new AuthTask(activity);

        // 调用授权接口，获取授权结果
        Map<String, String> result = authTask.authV2(authInfo, true);

        // 解析授权结果
        AuthResult authResult = new AuthResult(result, true);

        final String resultStatus = authResult.getResultStatus();

        // 判断 resultStatus 为“9000”且 result_code 为 “200”则代表授权成功，具体状态码代表含义可参考授权接口文档
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
            // 获取 authCode，后续服务端调用需要使用
            return authResult.getAuthCode();
        }

        // 其他状态值则为授权失败
        if (TextUtils.equals(resultStatus, "6001")) {
            // 用户中途取消
            throw new Exception("取消登录");
        }

        throw new Exception("登录失败");
    }

    public static boolean startPay(Activity activity, String payInfo) throws Exception {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);

        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(payInfo, true);

        PayResultAli payResult = new PayResultAli(result);

        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        final String resultStatus = payResult.getResultStatus();
        final String msg = payResult.getMemo();

        // Only "9000" yields true and only "6001" yields false. The "4000" and "6002" branches
        // throw exactly what the final line throws, so any other status also ends in an exception
        // carrying the memo.
        if (TextUtils.equals(resultStatus, "9000")) {
            return true;
        } else if (TextUtils.equals(resultStatus, "6001")) {
            return false;
        } else if (TextUtils.equals(resultStatus, "4000")) {
            throw new Exception(msg);
        } else if (TextUtils.equals(resultStatus, "6002")) {
            // 网络连接出错
            throw new Exception(msg);
        }

        throw new Exception(msg);
    }
}
