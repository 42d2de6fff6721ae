/*
 * Lists what a login fragment can ask its host for: start WeChat or Alipay login, switch to phone
 * login, show an error or a loading indicator; LoginActivity implements it. unImplement is a
 * shared instance that only writes a debug log, for holders to use in place of null before a real
 * callback is attached.
 */
package com.quavetia.app.base.user.view;

import com.quavetia.app.base.utils.Logger;

/**
 * 登录事件回调
 */
public interface LoginCallback {

    /**
     * 空实现，默认实现，用于初始化阶段，相当于是 null 的 do nothing 范本
     */
    LoginCallback unImplement = new LoginCallback() {
        // Every override calls this, so a call made too early leaves a log line rather than a
        // NullPointerException.
        public final void unImplement() {
            Logger.d("LoginCallback", "unImplement LoginCallback");
        }

        @Override
        public void showErrorTip(String message) {
            unImplement();
        }

        @Override
        public void showLoading(boolean show) {
            unImplement();
        }

        @Override
        public void startLoginByWx() {
            unImplement();
        }

        @Override
        public void startLoginByAlipay() {
            unImplement();
        }

        @Override
        public void switchPhoneLogin() {
            unImplement();
        }
    };

    /**
     * 开始微信登录
     */
    void startLoginByWx();

    /**
     * 开始支付宝登录
     */
    void startLoginByAlipay();


    /**
     * 切换到手机登录
     */
    void switchPhoneLogin();

    /**
     * 显示错误提示
     * @param message 错误原因
     */
    void showErrorTip(String message);

    /**
     * 转圈弹窗动画提示
     * @param show true 显示 false 去掉
     */
    void showLoading(boolean show);

}
