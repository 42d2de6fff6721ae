/*
 * Shows an available app update, downloads its package to a fixed cache file, checks the file's
 * MD5 and opens the system installer. start serializes the AppPublishInfo to JSON in the intent,
 * and onCreate reads it back, closing through an error dialog if it is missing. The download
 * button starts an Rx download whose chunks are written to the file. Progress, completion and
 * failure go to MyHandler as messages 100, 200 and 300, and MyHandler updates the views on the
 * activity's thread. A publishFlag of 3 blocks leaving by back or up.
 */
package com.quavetia.app.transfer.page.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.utils.MyFileUtils;
import com.quavetia.app.transfer.busyness.server.DTServer;
import com.quavetia.app.transfer.busyness.store.DtDiskStoreDirs;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import okio.BufferedSink;
import okio.Okio;

public class UpdateActivity extends AppCompatActivity {
    private static final String TAG = "UpdateActivity";

    /**
     * Intent extra key that start and onCreate share for the JSON form of the update info.
     */
    private static final String ExTag = "updateInfo";

    @BindView(R.id.img_icon)
    public ImageView imgIcon;
    @BindView(R.id.tv_version_name)
    public TextView tvVersionName;
    @BindView(R.id.tv_update_info)
    public TextView tvUpdateInfo;

    @BindView(R.id.btn_download)
    public Button btnDownload;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.tv_update_text)
    public TextView tvUpdateText;

    /**
     * Null only when the intent had no usable extra; onCreate then shows the error dialog and
     * skips initView.
     */
    public AppPublishInfo updateInfo;
    /**
     * Set in onCreate; the download writes to this path and the MD5 check and installer read the
     * same path.
     */
    public String apkFileStr;

    /**
     * Kept so a second tap can see that a download is still active and so onDestroy can stop it;
     * null before the first tap or when the link is empty.
     */
    public Disposable downloadRequest = null;

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that constructs the
     * activity, so messages sent from download callbacks are handled there.
     */
    public MyHandler myHandler = new MyHandler(this);

    /**
     * Static and holding the activity weakly, so queued messages don't keep a finished activity
     * reachable; once the activity is collected, messages are dropped.
     */
    public static class MyHandler extends Handler {

        public WeakReference<UpdateActivity> mActivity;

        public MyHandler(UpdateActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            UpdateActivity activity = mActivity.get();
            if (activity == null) return;

            switch (msg.what) {
                // Progress: the first such message swaps the button for the bar and text; obj
                // carries the percent as an Integer.
                case 100:
                    activity.btnDownload.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.tvUpdateText.setVisibility(View.VISIBLE);

                    int progress = (int) msg.obj;
                    activity.progressBar.setProgress(progress);
                    break;
                case 200:
                    // Completion: the whole file is hashed and compared exactly, case included,
                    // with the published MD5; a missing hash or a mismatch counts as a failed
                    // download.
                    String md5 = MyFileUtils.getFileMD5(new File(activity.apkFileStr));

                    if (md5 == null || !md5.equals(activity.updateInfo.getArchiveMd5())) {
                        activity.showToast("下载错误");
                        activity.resetButton();
                    } else {
                        activity.installApk(activity.apkFileStr);
                    }
                    break;
                case 300:
                    // Failure reported by the download stream.
                    activity.showToast("下载失败，请稍后再试！");
                    activity.resetButton();
                    break;

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        String updateInfoJson = intent.getStringExtra(ExTag);
        // Gson returns null for a null string, so a missing extra lands in the branch below.
        updateInfo = new Gson().fromJson(updateInfoJson, AppPublishInfo.class);
        if (updateInfo == null) {

            ErrorMessageDialog.create("更新信息有误", 0L)
                    .setOnDismiss(dialog -> finish())
                    .show(getSupportFragmentManager(), "error");
            return;
        }

        // Every download writes this same file name, so each new download overwrites the last one.
        apkFileStr = new File(DtDiskStoreDirs.getApkCacheDir(this), "dt_update.apk")
                .getAbsolutePath();

        Log.d(TAG, "onCreate 下载apk的路径 : " + apkFileStr);

        initView();
    }

    public final void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        String verName = updateInfo.getVerName();
        // Null fields from the JSON are shown as empty text.
        verName = verName == null ? "" : verName;
        tvVersionName.setText(String.format("版本号：%s", verName));

        String updateInfoStr = updateInfo.getVerInfo();
        tvUpdateInfo.setText(updateInfoStr != null ? updateInfoStr : "");
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With publishFlag 3 the tap is still consumed, but the screen stays open.
            if (updateInfo == null || updateInfo.getPublishFlag() != 3) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.btn_download})
    public void onClick() {
        if (updateInfo == null) return;

        // An active request blocks a second download; once a request is finished, failed or
        // disposed, another tap can retry.
        if (downloadRequest != null && !downloadRequest.isDisposed())
            return;

        try {
            downloadRequest = download();
        } catch (FileNotFoundException e) {
            showToast("保存安装文件失败");
        }
    }

    public final Disposable download() throws FileNotFoundException {
        String downloadUrl = updateInfo.getArchiveUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast("无效的下载链接");
            return null;
        }

        File tempFile = new File(apkFileStr);
        // Opening the sink creates or truncates the file before the request starts, which is where
        // FileNotFoundException comes from.
        BufferedSink tempSink = Okio.buffer(Okio.sink(tempFile));
        // Expected byte count from the publish info; it is used only for the percentage.
        long total = updateInfo.getArchiveSize();

        return DTServer.get()
                .generalDownload(downloadUrl)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Flushes buffered bytes to disk before posting completion, so the MD5
                        // check reads the whole file.
                        tempSink.flush();

                        Message message = Message.obtain();
                        message.what = 200;
                        message.obj = tempFile.getAbsolutePath();
                        myHandler.sendMessage(message);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after completion, error or disposal, so the file is closed on each
                        // of those paths.
                        tempSink.close();
                    }
                })
                .subscribe(new Consumer<byte[]>() {
                    public int sum = 0;

                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        tempSink.write(bytes);

                        sum += bytes.length;
                        // For example, 500,000 of 2,000,000 bytes gives 0.25 × 100 = 25 percent; a
                        // message is posted for each chunk.
                        int percent = (int) (((float) sum / total) * 100);

                        Message message = Message.obtain();
                        message.what = 100;
                        message.obj = percent;
                        myHandler.sendMessage(message);
                    }
                }, e -> {

                    // Stream errors and errors thrown while writing a chunk both end here; only
                    // the log records the cause.
                    Message message = Message.obtain();
                    message.what = 300;
                    myHandler.sendMessage(message);

                    Log.e(TAG, "下载失败：" + e.getMessage());
                });

    }

    public final void installApk(String apkPath) {

        if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "apkPath is null.");
            return;
        }

        // The authority must match a FileProvider declared for this package; the read grant lets
        // the installer open the content URI.
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(apkPath));
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(installIntent);
    }

    /**
     * Returns the screen to its state before the download, so the user can try again.
     */
    public final void resetButton() {
        btnDownload.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvUpdateText.setVisibility(View.GONE);

        progressBar.setProgress(0);
    }


    @Override
    public void onBackPressed() {
        // A publishFlag of 3 swallows back presses.
        if (updateInfo != null && updateInfo.getPublishFlag() == 3)
            return;


        super.onBackPressed();
    }


    public static void start(Context context, AppPublishInfo updateInfo) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // Without info no extra is added, and onCreate then ends in the error dialog.
        if (updateInfo != null)
            intent.putExtra(ExTag, new Gson().toJson(updateInfo));
        context.startActivity(intent);
    }


    public final void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running download, which closes its file, and drops queued progress and result
        // messages, so none arrive after destruction.
        if (downloadRequest != null) {
            downloadRequest.dispose();
        }
        myHandler.removeCallbacksAndMessages(null);
    }
}
