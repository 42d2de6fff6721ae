/*
 * Lets the user pick call log entries and hands the chosen ones back to the fragment that started
 * this screen. The activity holds only views and passes every tap to VModelCallLogSelect, which
 * owns the loaded entries and the selection. After each change it refreshes the affected rows and
 * the count on the confirm button. Loading happens only in onPermissionOk, so the list stays empty
 * until READ_CALL_LOG is reported granted. On confirm the selection is copied into the static
 * selectedData and RESULT_OK is set, and the caller pulls it once through getPreSelected.
 */
package com.quavetia.app.transfer.page.call;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivitySelectCallLog extends PermissionActivity {

    public VModelCallLogSelect vModelCallLogSelect;
    public SimpleAdapter<CallLogInfo> adapter;

    @BindView(R.id.call_log_list)
    public RecyclerView vDataList;
    @BindView(R.id.select_sure)
    public TextView vSelectSure;
    @BindView(R.id.select_option_200)
    public TextView vSelected200;
    @BindView(R.id.select_option_all)
    public TextView vSelectedAll;

    public final Runnable exitActivity = this::finish;

    /**
     * Static hand-off slot rather than instance state, so it outlives this activity and the caller
     * can read it after finish. Only the confirm tap writes it.
     */
    public static List<CallLogInfo> selectedData;

    /**
     * Returns the last confirmed selection and empties the slot, so a second call returns null
     * until the user confirms again.
     */
    public static List<CallLogInfo> getPreSelected() {
        List<CallLogInfo> list = selectedData;
        selectedData = null;
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_call_log);
        vModelCallLogSelect = new ViewModelProvider(this).get(VModelCallLogSelect.class);
        initView();
        bindModel();
    }

    public final void initView() {
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The anonymous factory is also every row's callback. A row tap toggles that one entry in
        // the model and redraws only its position, and isSelected lets each bind read the model's
        // set.
        adapter = new SimpleAdapter<>(new CallLogListViewHolder.Factory() {

            @Override
            public void onClick(int position, CallLogInfo callLogInfo) {
                vModelCallLogSelect.toggle(callLogInfo);
                adapter.notifyItemChanged(position);
                updateSelectCount();
            }

            @Override
            public boolean isSelected(CallLogInfo callLogInfo) {
                return vModelCallLogSelect.isSelected(callLogInfo);
            }

        });
        vDataList.setLayoutManager(new LinearLayoutManager(this));
        vDataList.setAdapter(adapter);
        vDataList.addItemDecoration(new RecycleViewDivider(0xFFDDDDDD, 30));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still falls through to super, so the base class sees the
        // event too.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void bindModel() {
        vModelCallLogSelect.observeData(this, new Observer<List<CallLogInfo>>() {
            @Override
            public void onChanged(List<CallLogInfo> list) {
                // Each list published by loadData replaces the adapter contents. The count is
                // refreshed here because the model empties the selection before it publishes.
                adapter.setData(list);
                updateSelectCount();
            }
        });
        vModelCallLogSelect.observeSelect200(this, aBoolean -> vSelected200.setSelected(aBoolean != null ? aBoolean : false));
        vModelCallLogSelect.observeSelectAll(this, aBoolean -> vSelectedAll.setSelected(aBoolean != null ? aBoolean : false));
    }

    /**
     * Shows selected/total inside the confirm string: 3 picked out of 120 gives "3/120". While
     * nothing is selected the button is disabled and drawn dimmed.
     */
    public final void updateSelectCount() {
        String total = String.format(Locale.CHINA, "%d/%d", vModelCallLogSelect.selectedCount(), vModelCallLogSelect.totalCount());
        vSelectSure.setText(getString(R.string.tip_send_sure_format, total));
        boolean enabled = vModelCallLogSelect.selectedCount() > 0;
        vSelectSure.setEnabled(enabled);
        vSelectSure.setTextColor(enabled ? 0xffffffff : 0xFFDDDDDD);
    }

    @OnClick
    public void onClickView(View view) {
        int id = view.getId();
        if (id == R.id.select_sure) {
            // Copies the model's insertion-ordered set, so entries come back in the order they
            // entered the selection, not in list order. Later changes to the model do not reach
            // this list.
            selectedData = new ArrayList<>(vModelCallLogSelect.selected());
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (id == R.id.select_option_200) {
            vModelCallLogSelect.toggle200();
        } else if (id == R.id.select_option_all) {
            vModelCallLogSelect.toggleAll();
        }
        // The 200 and all options can change many rows at once, so the whole list is rebound
        // instead of single items.
        adapter.notifyDataSetChanged();
        updateSelectCount();
    }

    @Override
    public void onPermissionOk() {
        vModelCallLogSelect.loadData(getContentResolver());
    }

    @Override
    public void onPermissionFail(List<String> failedPermissions) {
        // Nothing can be loaded without the permission, so the activity closes when this dialog is
        // dismissed. runOnUiThread makes finish run on the main thread.
        ErrorMessageDialog.create("需要查询通话记录权限", 3000L)
                .setOnDismiss(dialog -> runOnUiThread(exitActivity))
                .show(getSupportFragmentManager(), "tip");
    }

    @Override
    public List<String> needPermission() {
        return Collections.singletonList(Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Launched through the fragment, so the result and requestCode go to that fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ActivitySelectCallLog.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
