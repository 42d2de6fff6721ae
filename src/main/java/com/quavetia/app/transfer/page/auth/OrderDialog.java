/*
 * Shows a bottom dialog with the selected product's name and price, lets the user choose wx or
 * aliPay, and starts payment. It shares the activity's ActivityAuthorizeVModel: it reads the
 * product once at creation and writes the pay type back to the model, and a pay-type observer
 * redraws the check marks and button text. Tapping pay calls triggerPay and then closes the
 * dialog. If the model lacks a product, auth type or pay type, an error dialog appears first. On
 * detach the dialog clears the auth type.
 */
package com.quavetia.app.transfer.page.auth;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.ui.SnowBottomDialog;
import com.quavetia.app.transfer.ui.MyCheckBox;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;

import java.util.Locale;

public class OrderDialog extends SnowBottomDialog {
    public TextView vProductName;
    public TextView vProdPrice;
    public TextView vPayBtnTip;
    public AppProduct product;
    public ActivityAuthorizeVModel activityAuthorizeVModel;
    public MyCheckBox vSelectFlagWx;
    public MyCheckBox vSelectFlagAli;
    public Handler handler;
    public SimpleLoadingDialog checking = SimpleLoadingDialog.create();

    public OrderDialog(){
        super(R.layout.order_view_layout);
    }

    public static OrderDialog newInstance(){
        return new OrderDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to requireActivity, so this dialog gets the same model instance as the activity,
        // along with the choices already made there.
        activityAuthorizeVModel = new ViewModelProvider(requireActivity(), new ModelFactoryProtect()).get(ActivityAuthorizeVModel.class);
        // Read only once, and onViewCreated uses its name and price, so a product must already be
        // selected when the dialog is created.
        product = activityAuthorizeVModel.getSelectedProduct();
        handler = new Handler();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.vProductName = view.findViewById(R.id.order_info_name);
        this.vProdPrice = view.findViewById(R.id.order_pay_number);
        this.vPayBtnTip = view.findViewById(R.id.btn_make_pay_tip);
        this.vProductName.setText(String.format(Locale.CHINA,"【%s】", product.getName()));
        String price = ActivityAuthorizeGuide.formatPrice(product.getPrice());
        this.vProdPrice.setText(String.format(Locale.CHINA, "%s元", price));
        view.findViewById(R.id.pay_type_wx_layout).setOnClickListener(onClick);
        view.findViewById(R.id.pay_type_ali_layout).setOnClickListener(onClick);
        view.findViewById(R.id.btn_make_pay).setOnClickListener(onClick);
        this.vSelectFlagWx = view.findViewById(R.id.select_flag_wx);
        this.vSelectFlagAli = view.findViewById(R.id.select_flag_ali);

        // LiveData delivers the current value as soon as the observer is added, so the check marks
        // and button text are set on first display.
        activityAuthorizeVModel.observePayType(this, type -> {
            // A null pay type is drawn as wx, matching the model's default.
            if (type == null) { type = CashPayType.wx; }
            vSelectFlagWx.setSelected(CashPayType.wx.equals(type));
            vSelectFlagAli.setSelected(CashPayType.aliPay.equals(type));
            String payPrice = ActivityAuthorizeGuide.formatPrice(product.getPrice());
            vPayBtnTip.setText(String.format(Locale.CHINA, "%s %s元", type.desc, payPrice));
        });
    }

    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.pay_type_wx_layout){
                activityAuthorizeVModel.setPayType(CashPayType.wx);
            } else if (vid == R.id.pay_type_ali_layout){
                activityAuthorizeVModel.setPayType(CashPayType.aliPay);
            } else if (vid == R.id.btn_make_pay) {
                boolean start = activityAuthorizeVModel.triggerPay();
                if (start) {
                    // The order has been posted to payTrigger, and observers there carry on with
                    // the payment.
                    OrderDialog.this.onBackPress();
                } else {
                    // In this case the dialog closes only after the error message is dismissed.
                    ErrorMessageDialog.create("支付请求失败", -1L)
                            .setOnDismiss((di) -> OrderDialog.this.onBackPress())
                            .show(getParentFragmentManager(), "error");
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the auth type leaves no selection behind, so triggerPay returns false until a
        // type is chosen again.
        activityAuthorizeVModel.setAuthType(null);
    }
}
