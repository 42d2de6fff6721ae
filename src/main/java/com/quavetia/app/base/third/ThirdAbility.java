/*
 * Static entry point to WeChat and Alipay login, payment, sharing and customer service. _setup
 * must run once with the Application before any WeiXin method, because each one dereferences the
 * static wxCenter it creates. Both login flows end by sending the third-party credential to
 * UserServer, whose Single yields the refreshed UserAccount. Payments return a Single of whether
 * the payment succeeded.
 */
package com.quavetia.app.base.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.log.Logger;
import com.quavetia.app.base.third.ali.AliCenter;
import com.quavetia.app.base.third.wx.WXCenter;
import com.quavetia.app.base.user.service.UserServer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 第三方能力
 */
public class ThirdAbility {
  // 日志
  public final static Logger logger= Logger.get("ThirdAbility").open();

  // 微信中心
  public static WXCenter wxCenter;

  // 安装程序统一配置
  public static void _setup(Application application,String wxAppId){
    // Replaces any earlier WXCenter, so calling _setup again rebinds every WeiXin method to the
    // new app id.
    wxCenter=new WXCenter(application,wxAppId);
  }

  /**
   * 微信能力
   */
  public static class WeiXin{
    // 发起微信登录请求,single返回异步的状态,最终返回最新的用户信息
    public static Single<UserAccount> startLogin(){
      // The WeChat auth result is paired with the same app id the request used before the server
      // exchanges it for an account.
      return wxCenter.startLoginRequest()
          .flatMap(auth->UserServer.get().authByWeChat(wxCenter.appId,auth));
    }

    // 发起微信支付请求
    public static Single<Boolean> startPay(BuyResponse buyResponse){
      return wxCenter.startPayRequest(buyResponse.getPayToken());
    }

    // 分享文件
    public static void shareFile(Context context,Uri uri,String mimeType){
      wxCenter.shareFile(context,uri,mimeType);
    }

    // 发起微信客服请求
    public static boolean startCustom(String customId,String attach){
      return wxCenter.startCustomer(customId,attach);
    }
  }

  /**
   * 支付宝能力
   */
  public static class Ali{

    /**
     * 支付宝登录流程
     *  - 请求服务端,获取签名字符串
     *  - 使用Api客户端进行数据的参与和参数合成
     *  - 获取临时用户认证获取的id
     *  - 刷新用户信息
     * @return 用户信息
     */
    public static Single<UserAccount> startLogin(Activity activity){
      // The current time in milliseconds is used as the target id for the signed auth parameters.
      String targetId = String.valueOf(System.currentTimeMillis());
      // observeOn moves the AliCenter auth step onto an io thread, away from the thread that
      // delivers the server response.
      return UserServer.get().getAliPayAuthParams(targetId)
          .observeOn(Schedulers.io())
          .map(authInfo -> AliCenter.getAuthCodeByAuthInfo(activity,authInfo))
          .flatMap(authCode-> UserServer.get().authByAlipay(authCode));
    }

    /**
     * 发起支付宝支付流程
     *
     * @return 是否支付成功
     */
    public static Single<Boolean> startPay(Activity activity, BuyResponse buyResponse){
      // Single.create runs AliCenter.startPay on an io thread and delivers its result on the main
      // thread; an exception thrown inside the lambda reaches subscribers as an error.
      return Single.<Boolean>create(emitter ->emitter.onSuccess(AliCenter.startPay(activity,buyResponse.getPayToken())))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }
  }
}
