/*
 * Shows two storage-clearing rows, one for session message data and one for cached install
 * packages, and each row shows its current size. onCreate binds the views and registers the size
 * observers. Only then does it resolve both directories and ask ClearStorageVModel to measure
 * them, so the posted sizes reach observers that are already in place. Tapping a row opens a
 * yes/no dialog. Only the positive button calls the model's clear method, and the model then
 * reposts the new size, which updates that row.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.busyness.store.DtDiskStoreDirs;
import com.quavetia.app.transfer.ui.YesOrNoDialog;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;
import com.quavetia.app.transfer.utils.TextFormat;

import java.io.File;

public class ClearStorageActivity extends AppCompatActivity {

    /**
     * Each option row is an included layout holding name, description and size text views that are
     * looked up by id inside the row.
     */
    @BindView(R.id.clear_opt_1)
    View vOpt1;
    @BindView(R.id.clear_opt_2)
    View vOpt2;
    @BindView(R.id.clear_opt_3)
    View vOpt3;

    private ClearStorageVModel clearStorageVModel;

    /**
     * Both fields are set in onCreate before startDetect, and the dialog callbacks read these same
     * fields, so clearing always targets the directories that were measured.
     */
    private File sessionExtra;
    private File apkCacheStorage;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, such as
     * the application context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ClearStorageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_storage);

        // Getting the model through ViewModelProvider keeps it across configuration changes, so
        // observers that are re-registered after a rotation receive the retained sizes.
        ViewModelProvider.Factory modelFactory = new ModelFactoryProtect();
        clearStorageVModel =
                new ViewModelProvider(this, modelFactory).get(ClearStorageVModel.class);

        // initView must run first, because ButterKnife.bind there fills vOpt1 and vOpt2, which the
        // observers in bindModel read.
        initView();
        bindModel();

        sessionExtra = DtDiskStoreDirs.getMessageExtraDir(this);
        apkCacheStorage = DtDiskStoreDirs.getApkCacheDir(this);

        // Measuring runs during this call, but the values arrive through postValue, so the rows
        // show the real sizes slightly after layout.
        clearStorageVModel.startDetect(sessionExtra, apkCacheStorage);
    }

    private void initView(){
        ButterKnife.bind(this);

        setOptLine(vOpt1, "会话内容", "会话中收到和发出的消息");
        vOpt1.setOnClickListener(v -> clearSessionMessage());

        setOptLine(vOpt2, "安装包", "收到的安装包");
        vOpt2.setOnClickListener(v -> clearCachedApk());

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void bindModel(){
        // Each observer looks up the size view inside its own row on every update, and
        // formatByteSize turns the byte count into display text, starting from the model's initial
        // 0.
        clearStorageVModel.observeApkSize(this, size -> {
            TextView vSize = vOpt2.findViewById(R.id.clear_content_size);
            String fmt = TextFormat.formatByteSize(size);
            vSize.setText(fmt);
        });
        clearStorageVModel.observeSessionSize(this, size -> {
            TextView vSize = vOpt1.findViewById(R.id.clear_content_size);
            String fmt = TextFormat.formatByteSize(size);
            vSize.setText(fmt);
        });
    }

    private void clearSessionMessage(){
        YesOrNoDialog.DialogInfo dialogInfo = new YesOrNoDialog.DialogInfo("是否删除会话信息？",
                "确定后，所有对话信息将被清空",
                "确定",
                "取消");
        YesOrNoDialog dialog = YesOrNoDialog.create(dialogInfo);
        dialog.setOnClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button, including the negative one, only closes the dialog and leaves
                // storage untouched.
                if(which == DialogInterface.BUTTON_POSITIVE){
                    clearStorageVModel.clearSessionData(sessionExtra);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");

    }
    private void clearCachedApk(){
        YesOrNoDialog.DialogInfo dialogInfo = new YesOrNoDialog.DialogInfo("是否删除已下载的应用安装包？",
                "确定后，所有缓存的应用安装包将被删除",
                "确定",
                "取消");
        YesOrNoDialog dialog = YesOrNoDialog.create(dialogInfo);
        dialog.setOnClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){
                    clearStorageVModel.clearApkCache(apkCacheStorage);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");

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

    /**
     * Fills a row's name and description; the row layout must contain both ids, otherwise
     * findViewById returns null and setText throws.
     */
    private void setOptLine(View viewLine, String name, String desc){
        TextView vName = viewLine.findViewById(R.id.clear_content_name);
        TextView vDesc = viewLine.findViewById(R.id.clear_content_desc);

        vName.setText(name);
        vDesc.setText(desc);
    }
}
