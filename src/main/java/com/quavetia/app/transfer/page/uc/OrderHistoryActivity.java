/*
 * Lists saved payment orders and lets the user recheck an unfinished one. Orders come from
 * HistoryPayOrder, restored in onCreate. Each row's update button calls checkAndApplyOrder, which
 * first checks that the order is complete and then applies it through DeviceAuthManager. Progress
 * and errors go out through ActivityHistoryVModel, and the activity observes them to show or close
 * a single tip dialog and to show error dialogs. On success the order is saved as paid and
 * authorized, and the list is redrawn.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleTipUnCancelDialog;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.enums.ClientPayState;
import com.quavetia.app.transfer.page.auth.HistoryPayOrder;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;
import com.quavetia.app.transfer.utils.PayOrderUtil;

public class OrderHistoryActivity extends AppCompatActivity {

    private SimpleAdapter<OrderPayInfo> payInfoAdapter;

    @BindView(R.id.history_list)
    RecyclerView vHistoryList;
    @BindView(R.id.empty_tip)
    TextView vEmptyTip;

    private HistoryPayOrder historyPayOrder;

    private ActivityHistoryVModel historyVModel;
    private DeviceAuthManager deviceAuthManager;

    public static void start(Context context){
        Intent intent = new Intent(context, OrderHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        historyPayOrder = new HistoryPayOrder();
        // restore must run before initView, which reads isEmpty and all to fill the list.
        historyPayOrder.restore();

        deviceAuthManager = DeviceAuthManager.get(this);
        ViewModelProvider.Factory modelFactory = new ModelFactoryProtect();
        historyVModel = new ViewModelProvider(this, modelFactory).get(ActivityHistoryVModel.class);

        initView();

        bindModel();
    }

    private void initView(){
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Visibility of the empty hint is decided once, from the restored data at creation.
        if(historyPayOrder.isEmpty()){
            vEmptyTip.setVisibility(View.VISIBLE);
        }

        // The anonymous Factory supplies the row callback, so every row's button routes its order
        // to checkAndApplyOrder.
        payInfoAdapter = new SimpleAdapter<>(new OrderPayInfoHolder.Factory() {
            @Override
            public void onUpdateOrderState(OrderPayInfo info) {
                checkAndApplyOrder(info);
            }
        });
        vHistoryList.setLayoutManager(new LinearLayoutManager(this));
        vHistoryList.setAdapter(payInfoAdapter);

        payInfoAdapter.setData(historyPayOrder.all());
    }

    private void bindModel(){
        // A null tip closes the progress dialog and any text opens or updates it, so posting null
        // is how each step ends the progress display.
        historyVModel.observeProgressTip(this, v -> {
            if(v == null){
                dismissTip();
            } else {
                showTip(v);
            }
        });
        historyVModel.observeErrorTip(this, v -> {
            if(v != null){
                ErrorMessageDialog dialog = ErrorMessageDialog.create(v, -1);
                dialog.show(getSupportFragmentManager(), "error");
            }
        });
        historyVModel.observeAuthCheckTrigger(this, t -> unlockStateUpdate());
    }

    /**
     * runOnUiThread keeps the redraw on the main thread, whichever thread delivers the trigger.
     */
    private void unlockStateUpdate(){
        runOnUiThread(() -> payInfoAdapter.notifyDataSetChanged());
    }

    private void checkAndApplyOrder(OrderPayInfo info){
        // The first doOnError sits before flatMap, so it only reports check failures; applyOrder
        // has its own doOnError, so each failure shows one message and clears the tip. Both kinds
        // of error still reach the subscribe error handler, which only logs.
        PayOrderUtil.checkIfOrderComplete(info).map(yes -> {
            // A cancelled or timed-out order is a final state too, but not a paid one.
            if (!yes) throw new BizException("订单未完成");
            return yes;
        }).doOnSubscribe(d ->
                historyVModel.triggerProgressTip("正在查询解锁信息\n请稍等")
        ).doOnError(e -> {
            historyVModel.triggerErrorTip("订单未完成\n请检查支付或联系客服");
            historyVModel.triggerProgressTip(null);
        }).flatMap(yes ->
                PayOrderUtil.applyOrder(info, deviceAuthManager).doOnSubscribe(d ->
                        historyVModel.triggerProgressTip("正在获取解锁信息\n请稍等")
                ).doOnError(e -> {
                    historyVModel.triggerErrorTip("获取解锁信息失败\n请重试");
                    historyVModel.triggerProgressTip(null);
                })
        ).subscribe(yes -> {
            Logger.d("OrderHistoryActivity", "check order success.");
            info.setPayState(ClientPayState.payed);
            info.setAuthorized(true);
            historyPayOrder.saveOrder(info);
            historyVModel.triggerProgressTip(null);
            historyVModel.triggerAuthCheck();
        }, err -> {
            err.printStackTrace();
            Logger.d("OrderHistoryActivity", "check order fail.");
        });
    }

    private void dismissTip(){
        // Looking up the "tip" tag closes only the dialog that showTip opened.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tip");
        if(fragment instanceof SimpleTipUnCancelDialog){
            SimpleTipUnCancelDialog dialog = (SimpleTipUnCancelDialog) fragment;
            dialog.dismiss();
        }
    }

    private void showTip(String tip){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tip");
        // An existing tip dialog is reused, so consecutive steps change its text instead of
        // stacking dialogs.
        if(fragment instanceof SimpleTipUnCancelDialog){
            SimpleTipUnCancelDialog dialog = (SimpleTipUnCancelDialog) fragment;
            dialog.setTip(tip);
        } else {
            SimpleTipUnCancelDialog dlg = SimpleTipUnCancelDialog.create(tip, -1);
            dlg.show(getSupportFragmentManager(), "tip");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
