/*
 * Wraps the remote login API in RxJava Singles and keeps the local sign-in state in step with its
 * answers. One instance, made through the SingleHelper holder, builds a single OkHttp client whose
 * network interceptors include loginInterceptor, so the current token goes out with every request.
 * Each call runs on the io scheduler and maps an HttpResult to its payload, turning a non-zero
 * code into a typed exception. Every successful login goes through onAuthSuccess, which takes the
 * token from the result's msg field, hands it to the interceptor and saves it with the account in
 * LoginRepo. initRepo must run before getAppStartData, checkStartData, exitLogin or deleteAccount,
 * because those use loginRepo without a null check.
 */
package com.quavetia.app.base.user.service;

import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.bo.AppStartParams;
import com.quavetia.app.base.bo.StartData;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.bo.user.RequestPhoneCodeResult;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.enums.AccountState;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.errors.wx.PhoneCodeError;
import com.quavetia.app.base.errors.wx.SendPhoneCodeFail;
import com.quavetia.app.base.errors.wx.WxLoginException;
import com.quavetia.app.base.utils.Logger;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserServer {

    /**
     * The same instance is added to the OkHttp client below and later receives tokens through
     * attachToken from initRepo, onAuthSuccess and exitLogin, so a token change reaches all later
     * requests without rebuilding Retrofit.
     */
    public final LoginInterceptor loginInterceptor = new LoginInterceptor();

    public final LoginService userService;
    /**
     * Null until initRepo runs; getAccount, isVip and onAuthSuccess allow for that, the other
     * methods that read it do not.
     */
    public LoginRepo loginRepo;

    /**
     * The JVM initialises SingleHelper on its first use, so the constructor runs once and needs no
     * explicit locking.
     */
    public static UserServer get() {
        return SingleHelper.instance;
    }

    private UserServer() {
        // Network interceptors run for each request actually sent over the wire; connects give up
        // after 4 seconds, and OkHttp may retry a failed connection.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(AgentInterceptor.get())
                .addNetworkInterceptor(loginInterceptor)
                .connectTimeout(4L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Gson decodes JSON bodies into the HttpResult types, and the RxJava2 adapter lets
        // LoginService methods return Single.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("transfer.loginServer", "https://api.login.example"))
                .build();
        userService = retrofit.create(LoginService.class);
    }

    /**
     * 通过 登录仓库，初始化用户账号信息
     * @param path 磁盘仓库的目录
     */
    public void initRepo(File path) {
        loginRepo = new LoginRepo(path);
        // Restores the saved token into the interceptor, so requests made right after start-up
        // already carry it.
        loginInterceptor.attachToken(loginRepo.getToken());
    }

    public LoginInterceptor getLoginInterceptor() {
        return loginInterceptor;
    }

    public UserAccount getAccount() {
        return loginRepo != null ? loginRepo.getAccount() : null;
    }

    /**
     * 获取启动数据
     * @return 启动数据
     */
    public AppStartParams getAppStartData() {
        // Throws NullPointerException if initRepo has not run yet.
        return loginRepo.getAppStartData();
    }

    /**
     * 是否是VIP会员
     * @return true 是VIP会员
     */
    public boolean isVip() {
        UserAccount account = loginRepo == null ? null : loginRepo.getAccount();
        if (account != null) {
            long end = account.getVipTimeEnd();
            // -1 表示永久会员
            if (end == -1L) {
                // With -1 turned into Long.MAX_VALUE, the end check below always passes for such
                // an account.
                end = Long.MAX_VALUE;
            }
            long start = account.getVipTimeStart();

            AccountState state = account.getStateFlag();

            // VIP times are compared in seconds, so the millisecond clock is divided by 1000; with
            // end 1000, a now of 1000 still counts as VIP, while 1001 does not.
            long now = System.currentTimeMillis() / 1000L;

            // Both conditions must hold: the account state is normal and the end time has not
            // passed.
            return AccountState.normal.equals(state) && end >= now;
        }
        return false;
    }

    /**
     * 通过三方认证请求用户信息
     *
     * @param key  认证方式
     * @param code 已获得三方身份令牌
     * @return 用户账户信息的 Single
     */
    public Single<UserAccount> authByWeChat(String key, String code) {
        // subscribeOn puts the request on the io scheduler; callers pick the thread they observe
        // on.
        return userService.authByWeChat(key, code)
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResult<SafeData<UserAccount>>, UserAccount>() {
                    @Override
                    public UserAccount apply(HttpResult<SafeData<UserAccount>> result) throws Exception {
                        // Any non-zero code ends the Single with WxLoginException, which carries
                        // both the code and the server message.
                        if (result.getCode() != 0) {
                            Logger.d("UserServer", "auth by weChat fail.");
                            throw new WxLoginException(result.getCode(), result.getMsg());
                        }

                        Logger.d("UserServer", "auth by weChat success.");

                        // With code 0, the msg field holds the token, which onAuthSuccess stores.
                        return onAuthSuccess(result);
                    }
                });
    }

    /**
     * 请求获取手机验证码
     *
     * @return 验证码请求结果的 Single
     */
    public Single<RequestPhoneCodeResult> requestPhoneCode(String phone, String imgCode, String imgToken) {
        return userService.requestPhoneCode(phone, imgCode, imgToken)
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResult<RequestPhoneCodeResult>, RequestPhoneCodeResult>() {
                    @Override
                    public RequestPhoneCodeResult apply(HttpResult<RequestPhoneCodeResult> result) throws Exception {
                        // Code 0 returns the result data; code 0x2002 passes the server message on
                        // in SendPhoneCodeFail; any other code gets a fixed message instead.
                        if (result.getCode() == 0) {
                            return result.getData();
                        } else if (result.getCode() == 0x2002) {
                            throw new SendPhoneCodeFail(result.getMsg());
                        } else {
                            throw new SendPhoneCodeFail("发送 验证码 失败");
                        }
                    }
                });
    }

    /**
     * 使用手机验证码登录
     * @return 用户账户信息的 Single
     */
    public Single<UserAccount> authByPhoneCode(String phone, String code, String imgToken) {
        return userService.authByPhoneCode(phone, code, imgToken)
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResult<SafeData<UserAccount>>, UserAccount>() {
                    @Override
                    public UserAccount apply(HttpResult<SafeData<UserAccount>> result) throws Exception {
                        // Code 0x2003 passes the server message on in PhoneCodeError; any other
                        // non-zero code is only logged and replaced by a fixed text.
                        if (result.getCode() == 0) {
                            Logger.d("UserServer", "auth by phone code success.");
                            return onAuthSuccess(result);
                        } else if (result.getCode() == 0x2003) {
                            // 返回的错误信息直接交给调用方
                            throw new PhoneCodeError(result.getMsg());
                        } else {
                            Logger.d("UserServer", "auth by phone code fail:" + result.getMsg());
                            throw new PhoneCodeError("验证失败");
                        }
                    }
                });
    }

    /**
     * 尝试更新用户登录信息
     *
     * @return 用户账户信息的 Single
     */
    public Single<UserAccount> updateLogin() {
        return userService.updateLogin()
                .subscribeOn(Schedulers.io())
                .map(new Function<HttpResult<SafeData<UserAccount>>, UserAccount>() {
                    @Override
                    public UserAccount apply(HttpResult<SafeData<UserAccount>> result) throws Exception {
                        // Any non-zero code becomes a BizException with the server message; code 0
                        // saves the refreshed token and account.
                        if (result.getCode() != 0) {
                            // 只需要检查 code == 0
                            throw new BizException(result.getMsg());
                        }

                        Logger.d("UserServer", "auth update success.");

                        return onAuthSuccess(result);
                    }
                });
    }

    /**
     * 退出登录
     *
     * @return 操作结果
     */
    public Single<HttpResult<String>> exitLogin() {
        // doFinally runs after success, error or dispose, so the stored account, the stored token
        // and the interceptor token are cleared even when the server call fails.
        return userService.exitLogin()
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loginRepo.setAccount(null);
                        loginRepo.setToken(null);
                        loginInterceptor.attachToken(null);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 删除用户账户
     * @return 请求结果
     */
    public Single<HttpResult<String>> deleteAccount() {
        // The stored account and token are cleared whatever the server answers.
        return userService.deleteAccount()
            .doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    loginRepo.setAccount(null);
                    loginRepo.setToken(null);
                }
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * 检测启动数据和版本数据
     *
     * @return 版本发布信息
     */
    public Single<AppPublishInfo> checkStartData() {
        AppStartParams old = loginRepo.getAppStartData();
        // The update time of the stored start data is sent with the request, or 0 when none is
        // stored yet.
        long updateTime = old == null ? 0 : old.getUpdateTime();

        return userService.checkStartData(updateTime)
                .map(new Function<HttpResult<StartData>, AppPublishInfo>() {
                    @Override
                    public AppPublishInfo apply(HttpResult<StartData> result) throws Exception {
                        if (result.getCode() != 0) {
                            throw new BizException("check update fail code: " + result.getCode());
                        }

                        StartData data = result.getData();
                        SafeData<AppStartParams> safeParams = data.getSafeParams();
                        // Stored start data is replaced only when the server returns safe params;
                        // null leaves the saved copy as it is.
                        if (safeParams != null) {
                            loginRepo.setAppStartData(safeParams);
                            Logger.d("UserServer","start data changed");
                        }

                        AppPublishInfo info = data.getUpdate();

                        // A missing update becomes AppPublishInfo.noUpdate(), because a Single
                        // cannot emit null.
                        return info == null ? AppPublishInfo.noUpdate() : info;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Shared by every login path; the token is given to the interceptor before the repo check, so
     * the session works for this run even when loginRepo is null, and the method then returns
     * null.
     */
    public final UserAccount onAuthSuccess(HttpResult<SafeData<UserAccount>> result) {
        String token = result.getMsg();
        SafeData<UserAccount> safeData = result.getData();

        // 令牌同时保存在拦截器里
        loginInterceptor.attachToken(token);

        if (loginRepo != null) {
            // The account handed back is whatever LoginRepo.setAccount returns for the safe data.
            UserAccount account = loginRepo.setAccount(safeData);
            loginRepo.setToken(token);
            return account;
        }
        return null;
    }

    /**
     * 获取支付宝授权参数
     * @return 授权参数的 Single
     */
    public Single<String> getAliPayAuthParams(String targetId) {
        // Sends the Alipay app id from Configs; code 0 yields the parameter string, any other code
        // a BizException with the server message.
        return userService.getAlipayAuthParams(Configs.getAlipayAppId(), targetId)
                .map(new Function<HttpResult<String>, String>() {
                    @Override
                    public String apply(HttpResult<String> result) throws Exception {
                        if (result.getCode() != 0) {
                            throw new BizException(result.getMsg());
                        }
                        return result.getData();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 通过支付宝授权码请求用户信息
     * @return 用户账户信息的 Single
     */
    public Single<UserAccount> authByAlipay(String authCode) {
        // Handled like authByWeChat: a non-zero code becomes WxLoginException, and success goes
        // through onAuthSuccess.
        return userService.authByAlipay(Configs.getAlipayAppId(), authCode)
                .map(new Function<HttpResult<SafeData<UserAccount>>, UserAccount>() {
                    @Override
                    public UserAccount apply(HttpResult<SafeData<UserAccount>> result) throws Exception {
                        if (result.getCode() != 0) {
                            Logger.d("UserServer", "auth by weChat fail.");
                            throw new WxLoginException(result.getCode(), result.getMsg());
                        }

                        Logger.d("UserServer", "auth by weChat success.");

                        return onAuthSuccess(result);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public static class SingleHelper {
        public static final UserServer instance = new UserServer();
    }

}
