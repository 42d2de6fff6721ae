/*
 * Lists the files of one file message, lets the user download each file, and opens a file once it
 * is stored. onCreate reads the message id, builds VModelFileDownload for that id and
 * VModelSession for the message's session, then calls initView and bindModel. initView wires the
 * list to a FileSaveHolder.Factory whose callbacks ask the download model for state and progress.
 * bindModel pushes each loaded file list into the adapter. Each download stream is held in
 * downloads and redraws its row as it runs. Back and up are refused while a download runs, and a
 * refused storage permission closes the screen.
 */
package com.quavetia.app.transfer.page.file.save;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.ModelFactoryLong;
import com.quavetia.app.transfer.utils.ModelFactoryString;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileDownload extends PermissionActivity {
    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;

    public VModelFileDownload vModelFileDownload;
    public SimpleAdapter<FileInfo> adapter;
    public VModelSession vModelSession;
    /**
     * The running downloads' subscriptions, disposed with the screen so none outlives it.
     */
    public final CompositeDisposable downloads = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_download);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // -1 means the intent carried no id; it is reported and the screen closes before any view
        // model is built.
        long id = getIntent().getLongExtra("messageId", -1);
        if (id == -1) {
            UmengStatistic.reportInvalidMessageId(-1, MessageType.file);
            finish();
            return;
        }

        // ModelFactoryLong hands the id to the view model, and the provider scopes that model to
        // this activity.
        this.vModelFileDownload = new ViewModelProvider(this, new ModelFactoryLong(id))
                .get(VModelFileDownload.class);
        // An id with no stored message has been reported by the view model; the screen closes too.
        if (this.vModelFileDownload.message.getValue() == null) {
            finish();
            return;
        }
        // The session model is keyed by the loaded message's session id, so it can only be built
        // after the download model.
        this.vModelSession = new ViewModelProvider(this,
                new ModelFactoryString(this.vModelFileDownload.getSessionId())).get(VModelSession.class);

        initView();
        bindModel();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While a download runs, the up press is consumed and a tip dialog is shown instead of
            // closing the screen.
            if (vModelFileDownload.isDownloading()) {
                ErrorMessageDialog.create("请等待下载完成", -1).show(getSupportFragmentManager(), "error-tip");
                return true;
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initView() {
        ButterKnife.bind(this);

        this.recyclerView.addItemDecoration(new RecycleViewDivider(0xFFE8E8E8));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new SimpleAdapter<>(new FileSaveHolder.Factory() {
            @Override
            public void onClick(int position, FileInfo data) {
                // A stored path means the file is already saved, so a tap opens it instead of
                // downloading it again.
                if (!TextUtils.isEmpty(data.getStorePath())) {
                    File file = new File(data.getStorePath());
                    openFile(file);
                    return;
                }
                // A second tap on a file that is still downloading is ignored, so the same file is
                // not fetched twice.
                if (vModelFileDownload.isDownloading(data)) {
                    Log.d("ActivityFileDownload", data.getName() + " is downloading.");
                    return;
                }
                // Results are observed on the main thread because the callbacks touch the adapter
                // and the fragment manager. Each progress value redraws the row, whose holder
                // reads the state back through isDownloading and downloadProgress. doFinally
                // redraws once more on completion, error or disposal, so the row shows its final
                // state. position is the one captured at tap time.
                downloads.add(vModelFileDownload.download(vModelSession, data)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> adapter.notifyItemChanged(position))
                        .subscribe(
                                (progress) -> adapter.notifyItemChanged(position),
                                (err) -> ErrorMessageDialog.create("下载失败", -1)
                                        .show(getSupportFragmentManager(), "error-tip")
                        ));
            }

            @Override
            public boolean isDownloading(FileInfo data) {
                return vModelFileDownload.isDownloading(data);
            }

            @Override
            public float downloadProgress(FileInfo data) {
                return vModelFileDownload.downloadProgress(data);
            }
        });

        this.recyclerView.setAdapter(adapter);
    }

    public final void bindModel() {
        // Every list the model emits replaces the adapter's data.
        this.vModelFileDownload.observeDataLoad(this, new Observer<List<FileInfo>>() {
            @Override
            public void onChanged(List<FileInfo> fileInfos) {
                ActivityFileDownload.this.adapter.setData(fileInfos);
            }
        });
    }

    @Override
    public List<String> needPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    public void onPermissionOk() {

    }

    @Override
    public void onPermissionFail(List<String> permissions) {
        // Dismissing the dialog closes the screen, because files cannot be saved without storage
        // access.
        ErrorMessageDialog.create("保存文件，需要读写存储权限", -1)
                .setOnDismiss((di) -> finish())
                .show(getSupportFragmentManager(), "permission-tip");
    }

    public final void openFile(File file) {
        // The authority is the package name plus ".fileprovider", which must match the app's
        // declared FileProvider. The content URI, together with the read-grant flag below, lets
        // the receiving app read the file.
        Uri openUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The extension in the message is the text after the last dot: "report.pdf" gives
            // "pdf". A name made only of dots gives an empty array and the generic message.
            String[] vec = file.getName().split("\\.");
            if (vec.length > 0) {
                ErrorMessageDialog.create("未找到打开 " + vec[vec.length - 1] + " 文件的应用", -1)
                        .show(getSupportFragmentManager(), "error-tip");
            } else {
                ErrorMessageDialog.create("未找到打开文件的应用", -1)
                        .show(getSupportFragmentManager(), "error-tip");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the downloads still running; each one stops counting as downloading.
        downloads.dispose();
    }

    @Override
    public void onBackPressed() {
        // Back is refused the same way as the up arrow while any download runs.
        if (this.vModelFileDownload.isDownloading()) {
            ErrorMessageDialog.create("请在下载完成后退出", -1)
                    .show(getSupportFragmentManager(), "error-tip");
            return;
        }
        super.onBackPressed();
    }

    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivityFileDownload.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }
}
