/*
 * Runs the paid-member unlock screen. It shows the member product and the unlock state, and lets a
 * purchase start only once the agreement is accepted, the user is logged in and is not already a
 * member. User actions and network results become triggers on ActivityAuthorizeVModel (progress
 * tip, error tip, auth type, pay trigger, auth check), and bindModel observes them to show dialogs
 * and fragments. An order is submitted with PayOrderUtil, recorded in HistoryPayOrder and handed
 * to a PayingFragment in root_frame, which reports back through onPaySuccess. initView must run
 * before bindModel, because the observers use views that initView looks up.
 */
package com.quavetia.app.transfer.page.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.page.fullscreen.BaseActivity;
import com.quavetia.app.base.page.webview.WebViewActivity;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleTipUnCancelDialog;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.user.view.LoginActivity;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.bo.OrderStartInfo;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.enums.AuthType;
import com.quavetia.app.transfer.enums.ClientPayState;
import com.quavetia.app.transfer.page.auth.paying.PayingFragment;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;
import com.quavetia.app.transfer.utils.PayOrderUtil;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

public class ActivityAuthorizeGuide extends BaseActivity implements PayingFragment.PayCallback {

    /**
     * Source of every trigger observed in bindModel; built in onCreate with ModelFactoryProtect.
     */
    public ActivityAuthorizeVModel activityAuthorizeVModel;

    /**
     * Mirrors the contract checkbox; onVipAuthStart will not go on while it is false. It is set by
     * the checkbox listener and by the agreement dialog's positive button.
     */
    public boolean agreementChecked = false;
    /**
     * startPay stores each new order with its start time; onPaySuccess stores it again once it is
     * marked paid and authorized.
     */
    public HistoryPayOrder historyPayOrder;

    public DeviceAuthManager deviceAuthManager;
    public SimpleTipUnCancelDialog simpleTipDialog;
    public View vAuthLayoutUser;
    public CheckBox contractCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_guide);

        historyPayOrder = new HistoryPayOrder();
        historyPayOrder.restore();
        deviceAuthManager = DeviceAuthManager.get(this);
        activityAuthorizeVModel = new ViewModelProvider(this, new ModelFactoryProtect()).get(ActivityAuthorizeVModel.class);

        initView();
        bindModel();
    }

    public final void initView() {
        ButterKnife.bind(this);

        TextView vContractTip = findViewById(R.id.contract_tip);
        SpannableString agreementText = genVipAgreementText();
        vContractTip.setText(agreementText);
        vContractTip.setMovementMethod(LinkMovementMethod.getInstance());
        contractCheckBox = findViewById(R.id.contract_check_btn);

        // The checkbox starts from the field, which is false for a fresh activity.
        contractCheckBox.setChecked(agreementChecked);
        contractCheckBox.setOnCheckedChangeListener((v, b) -> {
            agreementChecked = b;
        });

        vAuthLayoutUser = findViewById(R.id.auth_type_user_layout);
        vAuthLayoutUser.setOnClickListener((v) -> onVipAuthStart());

        findViewById(R.id.system_bar_padding)
            .getLayoutParams()
            .height = UiDesigner.getSystemBarHeight();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setElevation(0);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24_blue);
        }

        // Sets the locked or unlocked look before any auth-check trigger arrives.
        unlockStateUpdate();

        simpleTipDialog = SimpleTipUnCancelDialog.create("", -1);

        ScaleType type = ScaleType.FIT_CENTER;

        int height = UiDesigner.getSnHeight();
        int width = UiDesigner.getSnWidth();
        // Integer division: 2400/1080 gives 2, which keeps FIT_CENTER. Only a height of at least
        // three times the width switches to FIT_END.
        if (height / width > 2) {
            type = ScaleType.FIT_END;
        }
        ((ImageView) findViewById(R.id.unlock_image)).setScaleType(type);
    }

    public final void bindModel() {

        // monitor product modify
        activityAuthorizeVModel.observeProductDevice(this, (product) -> {
        });
        // A null member product hides the whole card, so no stale price or description is left
        // visible.
        activityAuthorizeVModel.observeProductVip(this, (product) -> {
            if (product != null) {
                setAuthProduct(vAuthLayoutUser, product);
            }
            vAuthLayoutUser.setVisibility(product != null ? View.VISIBLE : View.GONE);
        });

        activityAuthorizeVModel.observeAuthType(this, (type) -> {

            // Any non-null auth type opens the order dialog. Looking it up by tag first keeps a
            // repeated value from adding a second copy.
            if (type != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String TAG = "order-dialog";
                Fragment fragment = fragmentManager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragmentManager
                        .beginTransaction()
                        .add(R.id.root_frame, OrderDialog.newInstance(), TAG)
                        .commit();
                }
            }
        });

        activityAuthorizeVModel.observeProgressTip(this, (tip) -> {
            // A null tip means the progress has ended and the dialog is dismissed; any text shows
            // or updates it.
            if (tip == null) {
                dismissTip();
            } else {
                showTip(tip);
            }
        });

        activityAuthorizeVModel.observeErrorTip(this, (content) -> {
            if (content != null) {
                ErrorMessageDialog.create(content, -1).show(getSupportFragmentManager(), "error");
            }
        });

        activityAuthorizeVModel.observeAuthCheckTrigger(this, (l) -> {
            // Membership is read again from UserServer after login or a successful order.
            unlockStateUpdate();
        });

        activityAuthorizeVModel.observePayTrigger(this, (orderStartInfo) -> {
            if (orderStartInfo == null) {
                return;
            }
            startOrder(orderStartInfo);
        });
    }

    /**
     * The progress tip appears on subscribe. On success it is cleared before the paying screen
     * opens. On failure it is cleared and an error tip is shown, with the exception message on a
     * second line when there is one.
     */
    public final void startOrder(@NotNull OrderStartInfo orderStartInfo) {

        PayOrderUtil
            .startOrder(deviceAuthManager, orderStartInfo)
            .doOnSubscribe((d) -> activityAuthorizeVModel.triggerProgressTip("正在提交订单")
            )
            .subscribe((info) -> {
                activityAuthorizeVModel.triggerProgressTip(null);
                startPay(info);
            }, (e) -> {
                String message = e.getMessage();
                String text = TextUtils.isEmpty(message) ? "提交订单失败" : "提交订单失败\n" + message;
                activityAuthorizeVModel.triggerProgressTip(null);
                activityAuthorizeVModel.triggerErrorTip(text);
            });
    }

    /**
     * 开启支付界面
     */
    public final void startPay(@NotNull OrderPayInfo orderPayInfo) {

        // The start time is stamped before saving so that the history record carries it.
        orderPayInfo.setStartTime(System.currentTimeMillis());
        historyPayOrder.saveOrder(orderPayInfo);
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.root_frame, PayingFragment.newIns(orderPayInfo), "paying")
            .commit();
    }

    public final void unlockStateUpdate() {
        updateAuthState(vAuthLayoutUser, UserServer.get().isVip());
    }

    public final void startLogin() {
        Intent intent = LoginActivity.loginIntent(this);
        // Request code 1000 is matched in onActivityResult to refresh the auth state after login.
        startActivityForResult(intent, 1000);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Only a SimpleTipUnCancelDialog under the "tip" tag is dismissed; anything else is left
     * alone.
     */
    public final void dismissTip() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("tip");
        if (dialog instanceof SimpleTipUnCancelDialog) {
            ((SimpleTipUnCancelDialog) dialog).dismiss();
        }
    }

    public final void showTip(String tip) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("tip");
        // An existing dialog is reused, so a series of progress texts updates one dialog instead
        // of stacking new ones.
        if (dialog instanceof SimpleTipUnCancelDialog) {
            ((SimpleTipUnCancelDialog) dialog).setTip(tip);
        } else {
            SimpleTipUnCancelDialog.create(tip, -1)
                .show(getSupportFragmentManager(), "tip");
        }
    }

    /**
     * Checks run in order: agreement accepted, then a logged-in account, then not already a
     * member. Only when all pass is the auth type set, which opens the order dialog through its
     * observer.
     */
    public void onVipAuthStart() {
        if (!agreementChecked) {
            AgreementConfirmDialog.create()
                .setCallback((dialog, which) -> {
                    onAgreementDialogClick(dialog, which);
                })
                .show(getSupportFragmentManager(), "tag");
            return;
        }

        if (UserServer.get().getAccount() == null) {
            startLogin();
            return;
        }

        if (UserServer.get().isVip()) {
            ErrorMessageDialog.create("您已解锁", -1).show(getSupportFragmentManager(), "error");
            return;
        }
        activityAuthorizeVModel.setAuthType(AuthType.user);
    }

    /**
     * Bound to both auth cards by the ViewBinding; initView later gives the user card its own
     * listener.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.auth_type_user_layout) {
            onVipAuthStart();
        } else if (view.getId() == R.id.auth_type_device_layout) {
            onDeviceAuthStart();
        }
    }

    /**
     * Like onVipAuthStart without the login step, since a device order carries only this phone's
     * ids: agreement accepted, then not already authorized, then a device product is loaded.
     */
    public void onDeviceAuthStart() {
        if (!agreementChecked) {
            AgreementConfirmDialog.create()
                .setCallback((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        agreementChecked = true;
                        contractCheckBox.setChecked(true);
                        onDeviceAuthStart();
                    } else {
                        onAgreementDialogClick(dialog, which);
                    }
                })
                .show(getSupportFragmentManager(), "tag");
            return;
        }

        if (deviceAuthManager.isDeviceAuthorized()) {
            ErrorMessageDialog.create("您已解锁", -1).show(getSupportFragmentManager(), "error");
            return;
        }

        // The order dialog needs a product, so it is opened only once one is set.
        if (activityAuthorizeVModel.productDevice.getValue() == null) {
            activityAuthorizeVModel.triggerErrorTip("找不到解锁产品\n请重新进入解锁页面");
            return;
        }
        activityAuthorizeVModel.setAuthType(AuthType.device);
    }

    public final void onAgreementDialogClick(DialogInterface dialog, int which) {

        // The positive button accepts the agreement and retries the purchase; any other button
        // opens the agreement page instead.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            agreementChecked = true;
            contractCheckBox.setChecked(true);
            onVipAuthStart();
        } else {
            WebViewActivity.start(this, "《付费会员服务协议》", Configs.getUserVipUrl());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home finishes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityAuthorizeGuide.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment found in root_frame (such as the paying screen or order dialog) gets the
        // back press first and can consume it by returning true.
        Fragment fragment = fragmentManager.findFragmentById(R.id.root_frame);

        if (fragment instanceof BackPressable) {
            if (((BackPressable) fragment).onBackPress()) {
                return;
            }
        }

        super.onBackPressed();
    }

    public final void setAuthProduct(View view, AppProduct product) {

        TextView tipTextView = view.findViewById(R.id.auth_product_desc);
        tipTextView.setText(product.getDescription());

        TextView priceTextView = view.findViewById(R.id.price);
        int price = product.getPrice();
        // Members see the member price in place of the list price.
        if (UserServer.get().isVip()) {
            price = product.getPriceForVip();
        }
        priceTextView.setText(String.format("%s ", formatPrice(price)));

        TextView unlockedTipText = view.findViewById(R.id.unlocked_tip_text);
        unlockedTipText.setText(String.format("%s已完成，欢迎使用", product.getName()));
    }

    /**
     * Prices are in hundredths. 1999 gives "19.99". 1990 ends in zero, so it is reformatted to one
     * decimal as "19.9", and 2000 gives "20.0".
     */
    public static String formatPrice(int price) {
        String text = String.format(Locale.CHINA, "%.2f", price / 100f);
        if (price % 10 == 0) {
            text = String.format(Locale.CHINA, "%.1f", price / 100f);
        }
        return text;
    }

    public final SpannableString genVipAgreementText() {
        String userAgreeUrl = Configs.getUserVipUrl();
        String agreementText = "我已阅读并同意《付费会员服务协议》";
        SpannableString spannableString = new SpannableString(agreementText);
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(ActivityAuthorizeGuide.this, "《付费会员服务协议》", userAgreeUrl);
            }
        };

        // Offsets 7 to 17 cover the bracketed agreement title, which is the last ten characters of
        // the text; they must be changed if the text changes.
        spannableString.setSpan(userAgreement, 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF204736), 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF204736), 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * When unlocked, the description and price are hidden, the done tip is shown and the card is
     * disabled so it cannot start another purchase.
     */
    public final void updateAuthState(View view, boolean unlocked) {

        View vProductTip = view.findViewById(R.id.auth_product_desc);
        View vUnlockedTip = view.findViewById(R.id.unlocked_tip);

        View vPriceBack = view.findViewById(R.id.price_back);

        vProductTip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        vPriceBack.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        vUnlockedTip.setVisibility(unlocked ? View.VISIBLE : View.GONE);

        view.setEnabled(!unlocked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login with this activity's request code triggers a fresh auth check.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            activityAuthorizeVModel.triggerAuthCheck();
        }
    }

    /**
     * Applies the paid order to obtain the unlock. doOnError shows the failure tip, so the
     * subscribe error handler only logs. On success the tip is cleared, the auth state is
     * re-checked, and the order is saved as paid and authorized.
     */
    @Override
    public void onPaySuccess(@NotNull OrderPayInfo orderPayInfo) {

        PayOrderUtil
            .applyOrder(orderPayInfo, deviceAuthManager)
            .doOnSubscribe(disposable1 -> {
                activityAuthorizeVModel.triggerProgressTip("正在获取解锁信息\n请稍等");
            })
            .doOnError((e) -> {
                activityAuthorizeVModel.triggerErrorTip("获取解锁信息失败\n可以在 我的->购买记录 查看");
                activityAuthorizeVModel.triggerProgressTip(null);
            })
            .subscribe((b) -> {
                Logger.d("ActivityAuthorize", "check order success.");
                activityAuthorizeVModel.triggerProgressTip(null);
                activityAuthorizeVModel.triggerAuthCheck();
                orderPayInfo.setPayState(ClientPayState.payed);
                orderPayInfo.setAuthorized(true);
                historyPayOrder.saveOrder(orderPayInfo);
            }, (e) -> {
                Logger.d("ActivityAuthorize", "check order fail.");
            });
    }
}
