/*
 * Drives the phone-number login screen and its two alternative entry points, with state kept in an
 * activity-scoped LoginViewModel so it can outlive the view. Typed digits flow through a
 * TextWatcher into the phoneNumber LiveData, whose observer toggles the clear button and focus;
 * the login button validates that value and the agreement checkbox before requestPhoneCode calls
 * UserServer. The server result is stored in phoneCodeResult, whose observer either shows an image
 * captcha to solve and resubmit, or opens the verify activity with the number, captcha token and
 * expiry time. A successful result from that activity is passed up to the host activity, which is
 * then finished. All user-facing messages and the two third-party logins go through the
 * host-supplied callback.
 */
package com.quavetia.app.base.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.quavetia.app.base.R;
import com.quavetia.app.base.bo.user.RequestPhoneCodeResult;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.errors.wx.SendPhoneCodeFail;
import com.quavetia.app.base.page.webview.WebViewActivity;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class PhoneLoginFragment extends Fragment {

    /**
     * Set only while attached to a host that implements LoginCallback; read through getCallback,
     * never directly, so a null value falls back.
     */
    public LoginCallback callback;
    public EditText vPhoneNumber;
    public ImageView vPhoneClearBtn;
    public View vLoginBtn;
    public EditText vTestImageCode;
    public FrameLayout vDividerLine2;
    public ImageView vTestImage;

    public LoginViewModel loginViewModel;

    // 用户协议勾选状态
    public boolean agreementChecked = false;

    public static PhoneLoginFragment instance() {
        return new PhoneLoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so every fragment of the same activity asking for LoginViewModel
        // gets this same instance; NewInstanceFactory builds it with its no-argument constructor.
        loginViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindData adds listeners and observers to the views that initView has just
        // looked up.
        initView(view);
        bindData();
    }

    public final void initView(View view) {

        // One dp in pixels, used below to make each alternative login item 100 dp wide.
        int dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);

        // 应用Logo
        ImageView imageLogoView = view.findViewById(R.id.app_icon);
        imageLogoView.setImageResource(Configs.getLogoForLoginPage());

        // 支付宝、微信登录
        LinearLayout otherLoginTypeLayout = view.findViewById(R.id.other_login_type_layout);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(100 * dp1, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.gravity = Gravity.CENTER_VERTICAL;

        Context context = view.getContext();
        // Inflated with the parent only for layout params and not attached, because addView below
        // attaches it with itemParams instead.
        View aliView = LayoutInflater.from(context).inflate(R.layout.item_login_type,
                otherLoginTypeLayout,
                false);
        setTypeRes(aliView, getString(R.string.login_by_alipay), R.drawable.svg_icon_ali, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same agreement gate as the code request, so neither third-party login starts
                // until the checkbox is ticked.
                if (!agreementChecked) {
                    getCallback().showErrorTip("请先阅读并勾选以确认同意\n《用户协议》和《隐私协议》");
                    return;
                }
                getCallback().startLoginByAlipay();
            }
        });
        otherLoginTypeLayout.addView(aliView, itemParams);

        View wxView = LayoutInflater.from(context).inflate(R.layout.item_login_type,
                otherLoginTypeLayout,
                false);
        setTypeRes(wxView, getString(R.string.login_by_wechat), R.drawable.svg_icon_wx, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreementChecked) {
                    getCallback().showErrorTip("请先阅读并勾选以确认同意\n《用户协议》和《隐私协议》");
                    return;
                }
                getCallback().startLoginByWx();
            }
        });
        otherLoginTypeLayout.addView(wxView, itemParams);


        vPhoneNumber = view.findViewById(R.id.login_input_phone);
        vPhoneClearBtn = view.findViewById(R.id.login_input_phone_clear);
        vTestImageCode = view.findViewById(R.id.login_img_result);
        vDividerLine2 = view.findViewById(R.id.login_line_divider_2);
        vTestImage = view.findViewById(R.id.login_img_test);
        vLoginBtn = view.findViewById(R.id.phone_login_btn);

        vPhoneClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the TextWatcher, which pushes the empty string into the
                // ViewModel and so hides this button again.
                vPhoneNumber.setText("");
                vPhoneNumber.requestFocus();
            }
        });
        vLoginBtn.setOnClickListener(getVerifyCode);

        // 协议设置
        TextView vContractTip = view.findViewById(R.id.contract_tip);
        vContractTip.setText(genAgreementText());
        // Without LinkMovementMethod the ClickableSpans in the agreement text would be drawn but
        // would not receive taps.
        vContractTip.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox vAgreementCheckBtn = view.findViewById(R.id.contract_check_btn);
        // Restores a previous tick when the view is recreated; the default unchecked state needs
        // no call.
        if (agreementChecked) {
            vAgreementCheckBtn.setChecked(true);
        }
        vAgreementCheckBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });
    }


    /**
     * Offsets index into the fixed sentence: characters 7 to 12 are the privacy-policy title with
     * its brackets (end 13 exclusive) and 14 to 19 the user-agreement title (end 20 exclusive), so
     * changing the sentence means recounting these bounds.
     */
    public final SpannableString genAgreementText() {
        String userAgreeUrl = Configs.getUserAgreementUrl();
        String userPrivacyUrl = Configs.getPrivacyUrl();
        int linkColor = getResources().getColor(R.color.login_btn);
        SpannableString ss = new SpannableString("我已阅读并同意《隐私政策》和《用户协议》");

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Uses requireContext at tap time, which throws if the fragment is no longer
                // attached.
                WebViewActivity.start(requireContext(), "《用户协议》", userAgreeUrl);
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colour span over the same range as the click span so the link text looks tappable.
        ss.setSpan(new ForegroundColorSpan(linkColor), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(requireContext(), "《隐私政策》", userPrivacyUrl);
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(linkColor), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return ss;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement LoginCallback leaves callback null, and getCallback then
        // hands out the fallback.
        if (context instanceof LoginCallback) {
            callback = (LoginCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the finished activity is not held and later calls go to the
        // fallback.
        callback = null;
    }

    public final void bindData() {
        vPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("PhoneLoginFragment", "afterTextChanged " + s);
                // Caps input at 11 characters: typing a 12th deletes it, which re-enters this
                // watcher with the 11-character text and stores it; the outer call then finds the
                // same value and skips a second set.
                String phoneNumber = s != null ? s.toString() : null;
                int phoneNumberLen = phoneNumber != null ? phoneNumber.length() : 0;
                if (phoneNumberLen > 11) {
                    s.delete(11, phoneNumberLen);
                    phoneNumber = phoneNumber.substring(0, 11);
                }
                String oldNumber = loginViewModel.phoneNumber.getValue();
                // Setting only on change avoids redundant observer runs, as in the nested call
                // traced above.
                if (oldNumber == null || !oldNumber.equals(phoneNumber)) {
                    loginViewModel.phoneNumber.setValue(phoneNumber);
                }
            }
        });

        // 手机号文本内容变更
        loginViewModel.phoneNumber.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                int phoneNumberLen = s != null ? s.length() : 0;
                // 清除按钮
                vPhoneClearBtn.setVisibility(phoneNumberLen > 3 ? View.VISIBLE : View.GONE);
                // 内容完整，自动聚焦登录按钮
                if (phoneNumberLen == 11) {
                    vLoginBtn.requestFocus();
                }
            }
        });

        // 图片验证码相关
        loginViewModel.phoneCodeResult.observe(getViewLifecycleOwner(), new Observer<RequestPhoneCodeResult>() {
            @Override
            public void onChanged(RequestPhoneCodeResult phoneCodeResult) {
                // The captcha image, its input and the divider are shown only when the server
                // returned an image token, and hidden for a null result.
                boolean hasTestImage = (phoneCodeResult != null
                        && phoneCodeResult.getImgToken() != null);
                int visibility = hasTestImage ? View.VISIBLE : View.GONE;
                vTestImage.setVisibility(visibility);
                vTestImageCode.setVisibility(visibility);
                vDividerLine2.setVisibility(visibility);
                if (phoneCodeResult != null) {
                    // 请求验证码成功，直接跳到带验证码输入的页面
                    if (phoneCodeResult.isHasSend()) {
                        Logger.d("PhoneLoginFragment", "expire in : " + phoneCodeResult.getExpireIn());
                        // 验证码的过期时间
                        long expireTime = System.currentTimeMillis() + phoneCodeResult.getExpireIn() * 1000;
                        Intent intent = PhoneLoginVerifyActivity.requestIntent(requireContext(),
                                loginViewModel.phoneNumber.getValue(),
                                phoneCodeResult.getImgToken(),
                                expireTime);
                        // This request code must match the check in onActivityResult for the login
                        // result to be forwarded.
                        startActivityForResult(intent, 666);
                        // The sent result is used up: cleared, so a recreated view's observer does
                        // not open the verify screen again.
                        loginViewModel.phoneCodeResult.setValue(null);
                    } else {
                        // 刷新图片验证码
                        String codeImgBase64Str = phoneCodeResult.getImgCode();
                        Logger.d("PhoneLoginFragment", "test image: " + codeImgBase64Str);
                        try {
                            byte[] imageByte = Base64.decode(codeImgBase64Str, Base64.DEFAULT);
                            // decodeByteArray returns null for bytes that are not an image, which
                            // leaves the image view empty rather than throwing.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                            vTestImage.setImageBitmap(bitmap);
                            // The old answer is cleared and focus moved so the user types against
                            // the new image.
                            vTestImageCode.setText("");
                            vTestImageCode.requestFocus();
                        } catch (IllegalArgumentException e) {
                            Logger.e("PhoneLoginFragment", "error base64");
                        }
                    }
                }
            }
        });
    }

    public final void requestPhoneCode(String phoneNumber) {
        RequestPhoneCodeResult oldData = loginViewModel.phoneCodeResult.getValue();
        // A token from the previous result means a captcha is on screen and its answer must go
        // with the request.
        String testImageToken = oldData != null ? oldData.getImgToken() : null;
        Editable imageCodeInput = vTestImageCode.getText();
        String imageCode = imageCodeInput != null ? imageCodeInput.toString() : null;

        // 有token，一定要输入图片验证码
        if (testImageToken != null && TextUtils.isEmpty(imageCode)) {
            getCallback().showErrorTip("请填写图片验证码");
            return;
        }

        // observeOn keeps the callbacks below on the main thread, which LiveData.setValue
        // requires.
        UserServer.get().requestPhoneCode(phoneNumber, imageCode, testImageToken)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading shows on subscribe and is hidden in doFinally, which runs after
                        // success, error or disposal alike.
                        getCallback().showLoading(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getCallback().showLoading(false);
                    }
                })
                .subscribe(new Consumer<RequestPhoneCodeResult>() {
                               @Override
                               public void accept(RequestPhoneCodeResult requestPhoneCodeResult) throws Exception {
                                   RequestPhoneCodeResult oldData = loginViewModel.phoneCodeResult.getValue();
                                   // Previous result had a captcha, and the new one again returns
                                   // a token without sending, so the typed answer was rejected.
                                   if (oldData != null
                                           && oldData.getImgToken() != null
                                           && !requestPhoneCodeResult.isHasSend()
                                           && requestPhoneCodeResult.getImgToken() != null) {
                                       getCallback().showErrorTip("验证码错误，请重新输入");
                                   }
                                   // Stored even on a rejected answer so the observer loads the
                                   // fresh captcha image.
                                   loginViewModel.phoneCodeResult.setValue(requestPhoneCodeResult);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof SendPhoneCodeFail) {
                                    SendPhoneCodeFail err = (SendPhoneCodeFail) throwable;
                                    // Server-side failures carry their own message; any other
                                    // error gets a generic service-unavailable tip.
                                    getCallback().showErrorTip(err.msg);
                                } else {
                                    getCallback().showErrorTip("验证码服务暂时不可用");
                                }
                            }
                        });
    }

    /**
     * Created with the fragment instance, before onCreate assigns loginViewModel, hence the null
     * guard below.
     */
    public final View.OnClickListener getVerifyCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (loginViewModel == null) {
                return;
            }
            // 如果输入内容不完整、不合法
            String phoneNumber = loginViewModel.phoneNumber.getValue();
            int len = phoneNumber != null ? phoneNumber.length() : 0;
            // Only an 11-character number passes; the TextWatcher already prevents longer input,
            // so this catches short or empty numbers.
            if (len != 11) {
                getCallback().showErrorTip("手机号格式错误");
                return;
            }
            if (!agreementChecked) {
                getCallback().showErrorTip("请先阅读并勾选以确认同意\n《用户协议》和《隐私协议》");
                return;
            }
            requestPhoneCode(phoneNumber);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            // Forwards the verify screen's result data to whoever started the host activity; a
            // cancelled or other result leaves this screen open.
            requireActivity().setResult(Activity.RESULT_OK, data);
            requireActivity().finish();
        }
    }

    /**
     * Fills one inflated item_login_type row with its icon and label and makes the whole row
     * clickable.
     */
    public final void setTypeRes(View container, String desc, int icon, View.OnClickListener listener) {
        // 登陆方式的icon
        ImageView iconView = container.findViewById(R.id.login_icon);
        iconView.setImageResource(icon);
        // 登陆方式的描述
        TextView descView = container.findViewById(R.id.login_type_tip);
        descView.setText(desc);
        // 点击
        container.setOnClickListener(listener);
    }

    public final LoginCallback getCallback() {
        // Callers can always call methods on the result without a null check, even while detached.
        return callback != null ? callback : LoginCallback.unImplement;
    }
}
