/*
 * Drives a one-tap phone-number login through the gateway auth SDK. start() shows loading and asks
 * the SDK to check the environment, and checkEnvResultLsn, on code 600024, configures and opens
 * the dialog-style auth page. authResultLsn then takes the token and getResultWithToken exchanges
 * it with UserServer, ending in onSuccess or onStartLoginFail. Screen size in dp is computed once
 * in the constructor and sizes the dialog, and the failure and cancel paths detach the auth
 * listener, close the page and hide loading.
 */
package com.quavetia.app.base.user.auth.phone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.quavetia.app.base.R;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.user.view.LoginCallback;
import com.quavetia.app.base.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 手机一键登录
 */
public class LocalPhoneLogin {

    /**
     * 授权页屏幕方向
     */
    public final int authPageOrientation;
    /**
     * Screen size in dp, set by updateScreenSize and swapped for landscape so that width is always
     * the horizontal side of the auth page; configLoginPageUi derives every dialog dimension from
     * these two values.
     */
    public int mScreenWidthDp;
    public int mScreenHeightDp;
    public final Activity startActivity;
    public final LoginCallback loginCallback;
    public final Consumer<UserAccount> successCallback;
    public final PhoneNumberAuthHelper authHelper;
    public final Handler mainHandler;

    public LocalPhoneLogin(Activity activity, LoginCallback loginCallback, Consumer<UserAccount> successCallback) {
        this.startActivity = activity;
        this.loginCallback = loginCallback;
        this.successCallback = successCallback;
        // Only on Android 8.0 (API 26) the page uses SCREEN_ORIENTATION_BEHIND, which
        // updateScreenSize resolves through the calling activity's requested orientation; all
        // other versions force sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        updateScreenSize(activity, authPageOrientation);
        // checkEnvResultLsn is a field initializer, so it already exists when the constructor body
        // runs and the SDK gets a non-null listener here.
        authHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext(), checkEnvResultLsn);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(Configs.getLocalPhoneAuthKey());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 开始登录
     */
    public void start() {
        // Loading stays visible until onStartLoginFail, onCancel or onSuccess hides it; the
        // environment check result arrives on checkEnvResultLsn.
        loginCallback.showLoading(true);
        authHelper.checkEnvAvailable(2);
    }

    /**
     * 检查本机是否支持一键登录
     */
    public final TokenResultListener checkEnvResultLsn = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            try {
                TokenRet ret = TokenRet.fromJson(s);
                // Only code 600024 opens the auth page; any other code or a parse failure ends the
                // attempt with an error tip.
                if ("600024".equals(ret.getCode())) {
                    configLoginPageUi();            //精简配置授权页
                    showAuthPage(5000);                //启动授权页面
                } else {
                    onStartLoginFail("本机暂不支持免密登录");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onStartLoginFail("本机暂不支持免密登录");
            }
        }

        @Override
        public void onTokenFailed(String s) {
            Logger.d("LocalPhoneLogin", "onTokenFailed:" + s);
            onStartLoginFail("本机暂不支持一键免密登录");
        }
    };

    /**
     * 启动登录失败
     *
     * @param originMessage 错误信息
     */
    public final void onStartLoginFail(String originMessage) {
        // Clearing the listener before closing the page keeps late SDK callbacks from reaching
        // this instance after the failure is shown.
        authHelper.setAuthListener(null);
        authHelper.quitLoginPage();
        loginCallback.showLoading(false);
        loginCallback.showErrorTip(originMessage);
    }

    /**
     * 用户取消登录
     */
    public final void onCancel() {
        // Same teardown as a failure but without an error tip, so a user cancel is silent.
        authHelper.setAuthListener(null);
        authHelper.quitLoginPage();
        loginCallback.showLoading(false);
    }

    /**
     * 登录成功
     *
     * @param account 用户信息
     */
    public final void onSuccess(UserAccount account) {
        loginCallback.showLoading(false);
        try {
            // Exceptions from the caller's consumer are caught here, after loading is already
            // hidden, so they do not reach the Rx error path and trigger a second failure.
            successCallback.accept(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAuthPage(int timeoutMs) {
        // The listener is switched from the environment checker to authResultLsn before requesting
        // the token, so page and token events land in authResultLsn.
        authHelper.setAuthListener(authResultLsn);
        authHelper.getLoginToken(startActivity, timeoutMs);
    }

    /**
     * 配置授权页面ui
     */
    public final void configLoginPageUi() {
        // Old XML and view registrations are removed first so repeated start() calls do not stack
        // duplicate custom layouts.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        // Worked example for a 360x800 dp screen: height (int)520-50=470, width 288, margin 47;
        // this gives logo offset 47 and size 65, number offset 178, slogan offset 211, button
        // 222x42 at offset 235.
        int authPageHeightDp = (int) (mScreenHeightDp * 0.65f);
        authPageHeightDp = authPageHeightDp - 50;
        int authPageWidthDp = (int) (mScreenWidthDp * 0.8f);
        int authPageMarginDp = authPageHeightDp / 10;
        int logBtnTextSize = 16;
        int sloganTextSize = 11;
        int numberSize = 18;


        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The custom bar's close button goes through onCancel, the same path as an
                        // SDK cancel.
                        findViewById(R.id.btn_close).setOnClickListener(v -> LocalPhoneLogin.this.onCancel());
                    }
                }).build()
        );

        int vendorPrivacyColor = startActivity.getResources().getColor(R.color.login_btn);
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私协议》", Configs.getPrivacyUrl())
                .setAppPrivacyColor(0xff777777, vendorPrivacyColor)
                .setPrivacyTextSize(14)
                .setProtocolGravity(Gravity.START)
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setCheckBoxWidth(24)
                .setCheckBoxHeight(24)
                .setLogBtnToastHidden(false)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(false)
                .setNavColor(0xff2196f3)
                .setWebNavColor(vendorPrivacyColor)
                .setLogoOffsetY(authPageMarginDp)
                .setLogoWidth((int) (1.4f * authPageMarginDp))
                .setLogoHeight((int) (1.4f * authPageMarginDp))
                .setLogoImgPath("icon_bgless_512")
                .setNumFieldOffsetY((int) (3.8f * authPageMarginDp))
                .setNumberSize(numberSize)
                .setSloganOffsetY((int) (4.5f * authPageMarginDp))
                .setSloganTextSize(sloganTextSize)
                .setLogBtnWidth((int) (authPageWidthDp - 1.4f * authPageMarginDp))
                .setLogBtnHeight((int) (0.9f * authPageMarginDp))
                .setLogBtnTextSize(logBtnTextSize)
                .setLogBtnText("一键登录")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnOffsetY((5 * authPageMarginDp))
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(authPageWidthDp)
                .setDialogHeight(authPageHeightDp)
                .setScreenOrientation(authPageOrientation)
                .create()
        );
    }

    /**
     * 通过token获取登录信息
     *
     * @param token token值
     */
    public void getResultWithToken(String token) {
        // The page is closed before the server call, so the result is reported only through the
        // two subscribe consumers below.
        authHelper.setAuthListener(null);
        authHelper.quitLoginPage();
        // Results are observed on the main thread because both outcomes update the UI through
        // loginCallback; any server error shows the same generic failure text.
        UserServer.get().authByLocalPhone("ali", Configs.getLocalPhoneAuthCode(), token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount account) throws Exception {
                        onSuccess(account);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onStartLoginFail("登录失败");
                    }
                });
    }

     /**
     * 结果监听
     */
    public final TokenResultListener authResultLsn = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            try {
                TokenRet ret = TokenRet.fromJson(s);
                String code = ret.getCode();
                // Success codes other than 600001 and 600000 are ignored and leave the page open.
                if ("600001".equals(code)) {        //授权页拉起成功回调
                    Logger.d("LocalPhoneLogin", "start auth page success ：" + s);
                } else if ("600000".equals(code)) {
                    String token = ret.getToken();
                    authHelper.setAuthListener(null);
                    getResultWithToken(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onStartLoginFail("本机暂不支持免密登录");
            }
        }

        @Override
        public void onTokenFailed(String s) {
            try {
                TokenRet ret = TokenRet.fromJson(s);
                String code = ret.getCode();
                String msg = ret.getMsg();
                // Code 700000 is handled as a user cancel; every other failure code shows the
                // SDK's own message.
                if ("700000".equals(code)) {
                    onCancel();
                } else {
                    onStartLoginFail("" + msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onStartLoginFail("登录授权失败");
            }
        }
    };


    /**
     * 刷新屏幕尺寸
     *
     * @param activity    当前页面
     * @param orientation 屏幕方向
     */
    public final void updateScreenSize(Activity activity, int orientation) {
        // Pixels are converted to dp first. A 1080x2340 px display at density 3 gives 360x780 dp,
        // and a landscape request then stores width 780 and height 360.
        int screenHeightDp = px2dp(activity, getPhoneHeightPixels(activity));
        int screenWidthDp = px2dp(activity, getPhoneWidthPixels(activity));
        // 获取屏幕真实旋转角度
        int screenRealRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND has no direction of its own, so the activity's requested orientation stands in
        // for it before the landscape/portrait checks.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = activity.getRequestedOrientation();
        }
        int screenRotation;
        // Landscape-family orientations force the swapped case and portrait-family ones force the
        // unswapped case; only unspecified or other orientations fall back to the display's real
        // rotation.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            screenRotation = Surface.ROTATION_90;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            screenRotation = Surface.ROTATION_180;
        } else {
            screenRotation = screenRealRotation;
        }
        switch (screenRotation) {
            case Surface.ROTATION_0: //手机处于正常状态(垂直)
                mScreenWidthDp = screenWidthDp;
                mScreenHeightDp = screenHeightDp;
                break;
            case Surface.ROTATION_180: //旋转180度(垂直反向)
                mScreenWidthDp = screenWidthDp;
                mScreenHeightDp = screenHeightDp;
                break;
            case Surface.ROTATION_90: //逆时针选择90度(水平向左，可悬空)
                mScreenWidthDp = screenHeightDp;
                mScreenHeightDp = screenWidthDp;
                break;
            case Surface.ROTATION_270: //逆时针旋转270度(水平向右，可悬空)
                mScreenWidthDp = screenHeightDp;
                mScreenHeightDp = screenWidthDp;
                break;
            // An unknown rotation leaves both fields unchanged, which is zero on the first call.
            default:
                break;
        }
    }

    /**
     * Rounds to nearest by adding 0.5, so 1081 px at density 3 gives 360. If the resources cannot
     * be read, the raw pixel value is returned unconverted.
     */
    public final int px2dp(Context context, float px) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) px;
        }
        return (int) (px / scale + 0.5f);
    }

    /**
     * When no WindowManager is available, the fresh DisplayMetrics is never filled and 0 is
     * returned; the width getter below behaves the same way.
     */
    public int getPhoneHeightPixels(Activity activity) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    public int getPhoneWidthPixels(Activity activity) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }
}
