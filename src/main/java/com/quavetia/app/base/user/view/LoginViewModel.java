package com.quavetia.app.base.user.view;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.user.RequestPhoneCodeResult;

/**
 * 登录流程的视图模型
 */
public class LoginViewModel extends ViewModel {

    /**
     * 手机号
     */
    public final MutableLiveData<String> phoneNumber = new MutableLiveData<>();

    /**
     * 验证码
     */
    public final MutableLiveData<String> phoneVerify = new MutableLiveData<>();

    /**
     * 验证码请求结果
     */
    public final MutableLiveData<RequestPhoneCodeResult> phoneCodeResult = new MutableLiveData<>();
}
