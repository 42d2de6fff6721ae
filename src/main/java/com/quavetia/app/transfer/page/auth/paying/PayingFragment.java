/*
 * Starts payment for one order through PayingFragmentModel, then polls the server until the order
 * is confirmed paid. The order arrives as JSON in the arguments; onCreate decodes it and starts
 * the payment. A true pay result or the confirm button starts polling. The model's state drives
 * the view: waiting shows the pay prompt, checking shows a spinner, and complete marks the order
 * paid, informs a host implementing PayCallback, and removes the fragment. Back presses are
 * consumed while polling.
 */
package com.quavetia.app.transfer.page.auth.paying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.log.Logger;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.utils.GsonUtil;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.enums.ClientPayState;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PayingFragment extends Fragment implements BackPressable {
    public final Logger logger = Logger.get("PayingFragment").open();
    public CashPayType payType;
    public OrderPayInfo payInfo;
    public Disposable payRequest;
    public Disposable checkRequest;
    public PayingFragmentModel vModel;

    /**
     * The order travels as JSON under param1, so it stays in the arguments Bundle when the
     * fragment is recreated.
     */
    public static PayingFragment newIns(OrderPayInfo info){
        PayingFragment ins = new PayingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", GsonUtil.common.toJson(info));
        ins.setArguments(bundle);
        return ins;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.vModel = new ViewModelProvider(this, getDefaultViewModelProviderFactory()).get(PayingFragmentModel.class);
        Bundle bundle = requireArguments();
        String infoAsJson = bundle.getString("param1");
        // payInfo is used without a null check, so the arguments must come from newIns.
        this.payInfo = GsonUtil.common.fromJson(infoAsJson, OrderPayInfo.class);
        this.payType = payInfo.getPayType();
        long orderId = payInfo.getOrderId();
        BuyResponse buyResponse = new BuyResponse(orderId, payInfo.getPayToken());
        // A null Single means the order is not complete and the pay type is neither wx nor aliPay;
        // the fragment then shows a toast and removes itself.
        Single<Boolean> request = this.vModel.startPay(requireActivity(), payInfo.getPayType(), buyResponse);
        if (request == null){
            logger.dFmt("unSupport pay type %s", payType != null ? payType.name() : null);
            showToast("不支持的支付方式");
            onBackPress();
            return;
        }
        this.payRequest = request.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // A true result starts polling; false only calls markPayAction.
                    onPayComplete(orderId, r);
                }, e -> {
                    // Errors are only logged, so the wait view stays up and the user can still
                    // confirm or cancel.
                    logger.e(e, "pay error");
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paying_and_check, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = CashPayType.wx.equals(payType) ? "微信支付" : "支付宝支付";
        TextView titleTv = view.findViewById(R.id.pay_title);
        titleTv.setText(title);
        view.findViewById(R.id.btn_pay_confirm).setOnClickListener(clickLsn);
        view.findViewById(R.id.btn_pay_cancel).setOnClickListener(clickLsn);
        // An empty click listener consumes taps, so they do not reach views underneath.
        view.setOnClickListener(v -> {
        });
        // Spins the loading icon about its own centre at constant speed, one turn every 800 ms,
        // repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        view.findViewById(R.id.loading_icon).startAnimation(rotateAnimation);

        View payWaitView = view.findViewById(R.id.pay_wait_dialog);
        View payCheckView = view.findViewById(R.id.pay_check_loading);
        // After recreation, the retained model delivers its current state at once, so a poll that
        // is still running shows the spinner again.
        vModel.observeState(this, (state) -> {
            if (PayingFragmentModel.State.payWaiting.equals(state)){
                payWaitView.setVisibility(View.VISIBLE);
                payCheckView.setVisibility(View.GONE);
            } else if (PayingFragmentModel.State.payChecking.equals(state)){
                payWaitView.setVisibility(View.GONE);
                payCheckView.setVisibility(View.VISIBLE);
            } else if (PayingFragmentModel.State.complete.equals(state)){

                FragmentActivity activity = requireActivity();
                // The state is set on payInfo before it is passed on, so the host receives the
                // order already marked paid.
                payInfo.setPayState(ClientPayState.payed);
                if (activity instanceof PayCallback){
                    ((PayCallback) activity).onPaySuccess(payInfo);
                }
                // The state is no longer payChecking here, so onBackPress removes the fragment
                // instead of consuming the press.
                onBackPress();
            }
        });
    }

    public final View.OnClickListener clickLsn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btn_pay_confirm){
                // The confirm button starts the same polling as a true pay result.
                if (payInfo != null){
                    long orderId = payInfo.getOrderId();
                    onPayComplete(orderId, true);
                }
            } else if (vid == R.id.btn_pay_cancel){
                onBackPress();
            }
        }
    };

    public final void onPayComplete(long orderId, boolean flag) {
        if (flag){
            vModel.markPayAction(orderId, true);
            checkRequest = vModel.startCheckOrderState("common", orderId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // false means every poll found the order unfinished; the model is back at
                        // payWaiting, so the user can confirm again.
                        if (!result){ showToast("订单仍在支付中\n请确定是否已完成支付"); }
                    }, e -> {
                        logger.e(e, "check state fail.");
                    });
        } else {
            vModel.markPayAction(orderId, false);
        }
    }

    public final void showToast(String msg){
        // If the fragment is detached, requireContext throws and the toast is skipped.
        try{ Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show(); }
        catch (Exception ignored) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling goes on across a configuration change, where the model and its state are kept
        // for the new fragment; otherwise nothing is left to hear its result.
        if (checkRequest != null && !requireActivity().isChangingConfigurations()) {
            checkRequest.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (payRequest != null) {
            // Stops the pay result from being delivered after the fragment leaves its activity.
            payRequest.dispose();
        }
    }

    @Override
    public boolean onBackPress() {
        // Returning true while polling consumes the back press and keeps the fragment, so the user
        // stays until the check ends.
        if (this.vModel.isChecking()) {
            return true;
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    /**
     * A host activity implements this to learn of a confirmed payment; the check uses instanceof,
     * so a host without it is not told.
     */
    public interface PayCallback {
        void onPaySuccess(OrderPayInfo payInfo);
    }
}
