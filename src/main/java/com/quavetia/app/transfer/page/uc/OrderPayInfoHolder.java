/*
 * Shows one payment order as a list row and forwards its update-button tap to a Callback. bindData
 * writes the labels, formatted price, pay state and creation time. It also shows either the button
 * or the completed hint according to authorization, and remembers the order so the click listener
 * can pass it on. Factory inflates the row layout and passes itself as the callback, so a concrete
 * subclass only has to supply onUpdateOrderState.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.enums.AuthType;
import com.quavetia.app.transfer.enums.ClientPayState;
import com.quavetia.app.transfer.page.auth.ActivityAuthorizeGuide;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderPayInfoHolder extends SimpleViewHolder<OrderPayInfo> {

    /**
     * Shared by all rows; turns the order's getStartTime milliseconds into year-month-day
     * hour:minute:second text.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private final TextView vAuthType;
    private final TextView vCashPayType;
    private final TextView vPrice;
    private final TextView vCreateTime;
    private final TextView vPayState;
    private final TextView vBtnUpdate;

    private final TextView vTipComplete;

    /**
     * The last order passed to bindData; it is null until the first bind, so taps before then are
     * ignored.
     */
    private OrderPayInfo cached;

    public OrderPayInfoHolder(@NonNull View itemView, Callback callback) {
        super(itemView);
        vAuthType = itemView.findViewById(R.id.prod_name);
        vCashPayType = itemView.findViewById(R.id.cash_pay_type);
        vPrice = itemView.findViewById(R.id.order_price);
        vCreateTime = itemView.findViewById(R.id.create_time);
        vPayState = itemView.findViewById(R.id.order_pay_state);

        vBtnUpdate = itemView.findViewById(R.id.btn_check_order_state);
        vTipComplete = itemView.findViewById(R.id.tip_complete);

        vBtnUpdate.setOnClickListener(v-> {
            if(cached != null){
                callback.onUpdateOrderState(cached);
            }
        });
    }

    @Override
    public void bindData(OrderPayInfo order) {
        // A null order leaves the views and the cached order from the previous bind unchanged.
        if(order == null){
            return;
        }

        AuthType authType = order.getAuthType();
        // Only AuthType.user gets the first label; any other type, including null, gets the
        // second. The pay-type label below follows the same rule for wx.
        vAuthType.setText(AuthType.user.equals(authType) ? "VIP解锁" : "本机解锁");

        CashPayType payType = order.getPayType();
        vCashPayType.setText(CashPayType.wx.equals(payType) ? "微信支付：" : "支付宝：");

        int price = order.getProduct().getPrice();
        vPrice.setText(ActivityAuthorizeGuide.formatPrice(price));

        ClientPayState payState = order.getPayState();
        // Chooses among three labels by pay state; any state other than paying and payed,
        // including null, falls to the last one.
        String strPayState = ClientPayState.paying.equals(payState) ? "支付中" :
                ClientPayState.payed.equals(payState) ? "支付完成" :
                        "取消支付";
        vPayState.setText(strPayState);

        // The button and the completed hint are exclusive, so an authorized order can no longer be
        // rechecked from its row.
        vBtnUpdate.setVisibility(order.isAuthorized() ? View.GONE : View.VISIBLE);
        vTipComplete.setVisibility(order.isAuthorized() ? View.VISIBLE : View.GONE);

        String strDate = dateFormat.format(new Date(order.getStartTime()));
        vCreateTime.setText(strDate);

        this.cached = order;
    }

    public interface Callback{
        void onUpdateOrderState(OrderPayInfo info);
    }

    public abstract static class Factory implements SimpleViewHolder.HolderFactory<OrderPayInfo>, Callback {

        @Override
        public OrderPayInfoHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.order_history_item, parent, false);
            return new OrderPayInfoHolder(view, this);
        }
    }
}
