/*
 * Immutable set of app-supplied identifiers for wx, Alipay and one-tap phone login, plus the login
 * page logo, all fixed at construction.
 */
package com.quavetia.app.base.consts;

public class ConfigParam {
    public final String wxAppId;
    /**
     * Alipay application ID.
     */
    public final String alipayAppId;// 支付宝应用ID

    public final String localPhoneLoginAuthKey;
    /**
     * One-tap login plan ID.
     */
    public final String localPhoneLoginPlanCode;// 一键登录方案ID
    /**
     * Resource ID held as an int.
     */
    public final int logoResForLoginPage;

    public ConfigParam(String wxAppId, String alipayAppId, String localPhoneLoginAuthKey, String localPhoneLoginPlanCode, int logoResForLoginPage) {
        this.wxAppId = wxAppId;
        this.alipayAppId = alipayAppId;
        this.localPhoneLoginAuthKey = localPhoneLoginAuthKey;
        this.localPhoneLoginPlanCode = localPhoneLoginPlanCode;
        this.logoResForLoginPage = logoResForLoginPage;
    }
}
