/*
 * Shows the first login screen: a main button that starts WeChat login, extra option tiles for
 * Alipay and for another phone, and an agreement checkbox with links to the documents. WeChat and
 * Alipay login run only after the checkbox is ticked; otherwise an error tip is shown, while
 * switching to phone login is not gated. Actions go to the host activity when it implements
 * LoginCallback, and to LoginCallback.unImplement when it does not or once the fragment is
 * detached.
 */
package com.quavetia.app.base.user.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavetia.app.base.R;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.page.webview.WebViewActivity;

public class WxLoginFirstFragment extends Fragment {
    /**
     * Kept on the fragment rather than the view, so a rebuilt view can restore the checkbox from
     * it.
     */
    public boolean agreementChecked;
    /**
     * Set in onAttach only when the host implements LoginCallback and cleared in onDetach; read it
     * through getCallback.
     */
    public LoginCallback callback;

    public WxLoginFirstFragment() {
        this.agreementChecked = false;
    }
    public static WxLoginFirstFragment instance() {
        return new WxLoginFirstFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_login2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public final void initView(View rootView) {
        final int dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);
        ImageView appLogo = rootView.findViewById(R.id.app_icon);
        appLogo.setImageResource(Configs.getLogoForLoginPage());
        // The button with id phone_login_btn starts WeChat login, but only after the agreement has
        // been accepted.
        rootView.findViewById(R.id.phone_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreementChecked) {
                    getCallback().showErrorTip("请先阅读并勾选以确认同意\n《用户协议》和《隐私协议》");
                    return;
                }
                getCallback().startLoginByWx();
            }
        });

        //其他登录方式点击区域的宽度
        LinearLayout otherLoginLayout = rootView.findViewById(R.id.other_login_type_layout);
        // One params object is shared by both option tiles, giving each a width of 100dp, centred
        // vertically.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp1 * 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL;
        LayoutInflater layoutInflater = LayoutInflater.from(rootView.getContext());
        View aliPayTypeView = layoutInflater.inflate(R.layout.item_login_type, otherLoginLayout, false);
        setTypeRes(aliPayTypeView, getString(R.string.login_by_alipay), R.drawable.svg_icon_ali, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreementChecked) {
                    getCallback().showErrorTip("请先阅读并勾选以确认同意\n《用户协议》和《隐私协议》");
                    return;
                }
                getCallback().startLoginByAlipay();
            }
        });
        otherLoginLayout.addView(aliPayTypeView, layoutParams);
        View otherPhoneView = layoutInflater.inflate(R.layout.item_login_type, otherLoginLayout, false);
        setTypeRes(otherPhoneView, getString(R.string.login_by_other_phone), R.drawable.svg_icon_phone_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to phone login skips the agreement check.
                getCallback().switchPhoneLogin();
            }
        });
        otherLoginLayout.addView(otherPhoneView, layoutParams);

        TextView contractTipTextView = rootView.findViewById(R.id.contract_tip);
        contractTipTextView.setText(genAgreementText());
        // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
        contractTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final CheckBox contractCheck = rootView.findViewById(R.id.contract_check_btn);
        // Restores a tick kept from before the view was rebuilt, before the listener is attached.
        if (agreementChecked) {
            contractCheck.setChecked(agreementChecked);
        }
        contractCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });
    }

    /**
     * The span offsets follow the fixed sentence: the privacy title occupies characters 7 to 12
     * (end 13) and the user agreement title 14 to 19 (end 20), so the text and the offsets must
     * change together.
     */
    public final SpannableString genAgreementText() {
        final String userAgreeUrl = Configs.getUserAgreementUrl();
        final String userPrivacyUrl = Configs.getPrivacyUrl();
        final int linkColor = getResources().getColor(R.color.login_btn);
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》和《用户协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.start(requireContext(), "《用户协议》", userAgreeUrl);
            }
        }, 14,20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.start(requireContext(), "《隐私政策》", userPrivacyUrl);
            }
        }, 7,13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Fills one inflated tile's icon and label and makes the whole tile clickable.
     */
    public final void setTypeRes(View loginAreaView, String tip, @DrawableRes int logoIcon, View.OnClickListener listener) {
        ((ImageView)loginAreaView.findViewById(R.id.login_icon)).setImageResource(logoIcon);
        ((TextView)loginAreaView.findViewById(R.id.login_type_tip)).setText(tip);
        loginAreaView.setOnClickListener(listener);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LoginCallback) {
            callback = (LoginCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Never returns null, so click handlers can call it without checking whether a host is
     * attached.
     */
    public final LoginCallback getCallback() {
        return callback == null ? LoginCallback.unImplement : callback;
    }
}
