/*
 * Portrait, screen-on activity for saving the media of one message, named by the "messageId" extra
 * that start() puts in. onCreate checks the id, builds VModelMediaSave from it and VModelSession
 * from that message's session id, shows MediaGridFragment in root_view, and then watches the
 * preview state to add or remove a SaveMediaPreviewFragment tagged "preview". A back press goes
 * first to the fragment in root_view when that fragment is BackPressable. The base class is given
 * read and write storage permissions to request.
 */
package com.quavetia.app.transfer.page.media.save;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.PermissionBaseActivity;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.bars.StatusBarUtil;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.utils.ModelFactoryLong;
import com.quavetia.app.transfer.utils.ModelFactoryString;

import java.util.ArrayList;
import java.util.List;

public class ActivityMediaSave extends PermissionBaseActivity {

    public VModelMediaSave vModelMediaSave;

    public VModelSession vModelSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        // 屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 内容
        setContentView(R.layout.activity_media_save);
        // -1 means the extra was missing, because start() is the path that supplies an id.
        long messageId = getIntent().getLongExtra("messageId", -1L);
        if (messageId == -1L) {
            // A missing id is reported as an image message, and the screen closes before any view
            // model is created.
            UmengStatistic.reportInvalidMessageId(-1L, MessageType.image);
            finish();
            return;
        }
        vModelMediaSave = new ViewModelProvider(this, new ModelFactoryLong(messageId)).get(VModelMediaSave.class);
        // An id with no stored message has been reported by the view model; the screen closes too.
        if (vModelMediaSave.message.getValue() == null) {
            finish();
            return;
        }
        // This needs the loaded message for its session id, so it must stay after the null check
        // above.
        vModelSession = new ViewModelProvider(this, new ModelFactoryString(vModelMediaSave.getSessionId())).get(VModelSession.class);
        initView();
        bindModel();
    }


    @Override
    public List<String> needPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    public void onPermissionFail(List<String> failPermission) {
        // When the dialog is dismissed, goAppDetailsSetting from the base class runs so the user
        // can grant storage access there.
        ErrorMessageDialog.create("需要存储权限", 3000L)
                .setOnDismiss(dialog -> goAppDetailsSetting())
                .show(getSupportFragmentManager(), "tip");
    }

    @Override
    public void onPermissionOk() {

    }

    public final void initView() {

        // replace clears whatever root_view holds and puts the grid there under the tag
        // "ImageDownGridFragment".
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_view, MediaGridFragment.newInstance(), "ImageDownGridFragment")
                .commit();

    }

    public final void bindModel() {
        // 预览状态监听
        vModelMediaSave.observePreviewState(this, show -> {
            FragmentManager fm = getSupportFragmentManager();
            // A null state counts as hidden.
            if (show == null || !show) {
                Fragment previewFragment = fm.findFragmentByTag("preview");
                if (previewFragment != null) {
                    fm.beginTransaction()
                            .remove(previewFragment)
                            .commit();
                }
            } else {
                Fragment previewFragment = fm.findFragmentByTag("preview");
                // The tag lookup stops a second preview from being stacked when the observer
                // reports true again.
                if (previewFragment == null) {
                    // The preview is added, not swapped in, so the grid stays underneath it in the
                    // same container.
                    fm.beginTransaction()
                            .add(R.id.root_view,
                                    SaveMediaPreviewFragment.newInstance(),
                                    "preview")
                            .commit();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the fragment added last to root_view, which is the preview while it is showing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_view);
        if (fragment instanceof BackPressable) {
            // true means the fragment handled the press; otherwise the default handling runs.
            if (((BackPressable) fragment).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public static void start(Context context, long messageId) {
        Intent intent = new Intent(context, ActivityMediaSave.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }


}
