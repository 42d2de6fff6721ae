/*
 * Shows the call log entries carried by one transfer message and writes the not-yet-imported ones
 * into the device call log. onCreate reads the message id, gets the matching VModelSaveCallLog,
 * then wires the list and import button in initView before observing the loaded list in bindModel.
 * A tap on the import button runs the view model's import under a loading dialog, then recounts
 * the pending entries and rebinds the rows so the saved flags appear. The screen lists both
 * call-log permissions, and closes if they are refused.
 */
package com.quavetia.app.transfer.page.call.save;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.transfer.bo.call.CallLogInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.ModelFactoryLong;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ActivitySaveCallLog extends PermissionActivity {

    public RecyclerView vCallLogList;
    public TextView vImportBtn;

    public SimpleAdapter<CallLogInfo> adapter;
    /**
     * One dialog instance per activity, shown at the start of each import and dismissed when that
     * import finishes.
     */
    public final SimpleLoadingDialog dialogLoading = SimpleLoadingDialog.create();

    /**
     * Stays null when onCreate returns early, which is safe only because initView and bindModel
     * are then never called.
     */
    public VModelSaveCallLog vModelSaveCallLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_call_log);

        // -1 marks a missing extra; start() is the shown way to put a real id into the intent.
        long messageId = getIntent().getLongExtra("messageId", -1);

        // Returning right after finish() skips the view model and view setup, so nothing can
        // observe or import for a bad id.
        if (messageId == -1) {
            finish();
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.callLog);
            return;
        }

        // ModelFactoryLong hands messageId to the view model; ViewModelProvider reuses an existing
        // instance for this activity's store, so the constructor's load does not rerun for such a
        // reused instance.
        vModelSaveCallLog = new ViewModelProvider(this, new ModelFactoryLong(messageId)).get(VModelSaveCallLog.class);

        initView();

        // Must follow initView, because the observer writes into adapter and vImportBtn, and
        // LiveData can deliver an already loaded list as soon as the activity is active.
        bindModel();
    }

    @Override
    public List<String> needPermission() {
        // Both reading and writing the call log are requested together; the outcome arrives in
        // onPermissionOk or onPermissionFail.
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_CALL_LOG);
        list.add(Manifest.permission.WRITE_CALL_LOG);
        return list;
    }

    @Override
    public void onPermissionOk() {
    }

    @Override
    public void onPermissionFail(List<String> permissions) {
        // Dismissing the dialog finishes the activity, so the list cannot be used after the
        // permissions are refused.
        ErrorMessageDialog.create("保存通话记录，需要读写通话记录权限", -1L)
                .setOnDismiss(dialog -> finish())
                .show(getSupportFragmentManager(), "permission-tip");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow that initView enables on the action bar.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initView() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        vCallLogList = findViewById(R.id.recyclerview);
        // A row counts as imported once its storeUri is non-empty, the same test the view model
        // uses when counting and selecting entries.
        adapter = new SimpleAdapter<>(new CallLogSaveHolder.Factory() {
            @Override
            public boolean hasImport(CallLogInfo data) {
                return !TextUtils.isEmpty(data.getStoreUri());
            }
        });
        vCallLogList.setLayoutManager(new LinearLayoutManager(this));
        vCallLogList.setAdapter(adapter);

        vImportBtn = findViewById(R.id.btn_state);
        vImportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Single<Integer> single = vModelSaveCallLog.startImport(getContentResolver());
                // A null Single means there is nothing to import, so no dialog is shown and no
                // work starts.
                if (single == null)
                    return;

                dialogLoading.show(getSupportFragmentManager(), "loading");
                // doFinally dismisses the loading dialog on both success and error; the success
                // count is ignored because updateBottom recounts from the storeUri values the
                // import just set.
                single.doFinally(() -> dialogLoading.dismiss())
                        .subscribe(integer -> {
                            updateBottom();
                            adapter.notifyDataSetChanged();
                        }, throwable -> {
                            // On failure only a dialog appears; the message's stored list is
                            // rewritten only on success.
                            ErrorMessageDialog.create("导入失败", 0)
                                    .show(getSupportFragmentManager(), "tip");
                        });
            }
        });
    }

    public final void bindModel() {
        vModelSaveCallLog.observeDataLoad(this, new Observer<List<CallLogInfo>>() {
            @Override
            public void onChanged(List<CallLogInfo> callLogInfos) {
                adapter.setData(callLogInfos);
                updateBottom();
            }
        });
    }

    public final void updateBottom() {
        // A null or not yet loaded list counts as 0. Example: 10 entries with 3 already stored
        // give 7, so the button is enabled and shows 7.
        int count = vModelSaveCallLog.getUnImportCount();
        if (count > 0) {
            vImportBtn.setEnabled(true);
            vImportBtn.setText(getString(R.string.button_sure_import_format, count));
        } else {
            vImportBtn.setEnabled(false);
            vImportBtn.setText(getString(R.string.tip_all_imported));
        }
    }

    /**
     * Passes the id under the same "messageId" key that onCreate reads.
     */
    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivitySaveCallLog.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }
}
