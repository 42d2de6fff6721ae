/*
 * Hosts an image gallery for one message whose id arrives in the intent. A grid fragment fills the
 * root container, and a preview fragment is stacked over it whenever the shared view model's
 * preview flag turns true; it is removed when the flag turns false. The activity builds that view
 * model with a factory seeded with the message id, and the fragments later fetch the same instance
 * by using the activity as owner. Back presses go first to the topmost fragment in the container
 * if it implements BackPressable, so an open preview closes before the activity finishes.
 */
package com.quavetia.app.transfer.page.media.gallary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.fullscreen.BaseActivity;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.bars.StatusBarUtil;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.utils.ModelFactoryLong;

public class ActivityImageGallery extends BaseActivity {

    public static final String tag = ActivityImageGallery.class.getSimpleName();

    public VModelImageShow vModelImageShow;

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_image_select);

        // -1 marks a missing extra, which start() never produces unless a caller passes -1 itself.
        // Returning before the view model exists keeps initView and bindModel, which both depend
        // on it, from running.
        long messageId = getIntent().getLongExtra("messageId", -1L);
        if (messageId == -1L) {
            UmengStatistic.reportInvalidMessageId(-1L, MessageType.image);
            finish();
            return;
        }
        // This is the first request for VModelImageShow in this activity's store; the fragments
        // ask without a factory, which works only because this instance already exists.
        ModelFactoryLong factory = new ModelFactoryLong(messageId);
        this.vModelImageShow = new ViewModelProvider(this, factory)
                .get(VModelImageShow.class);

        initView();
        bindModel();
    }

    public final void initView() {

        FragmentImageGrid fragment = FragmentImageGrid.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_view, fragment, "FragmentImageGrid")
                .commit();
    }

    public final void bindModel() {

        vModelImageShow.observePreviewState(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean preview) {

                Log.d(tag, "preview state changed: " + preview);

                FragmentManager fm = getSupportFragmentManager();

                // A true value adds the preview over the grid rather than replacing it, so the
                // grid keeps its state underneath. The tag check stops a second preview being
                // stacked when the flag is delivered again, e.g. after the activity is recreated.
                if (null != preview && preview) {
                    if (fm.findFragmentByTag("preview") == null) {
                        fm.beginTransaction()
                                .add(R.id.root_view, FragmentImagePreview.newInstance(), "preview")
                                .commit();
                    }
                }
                else {
                    // Any value that is not true, including null, removes the preview if one is
                    // present.
                    Fragment fragment = fm.findFragmentByTag("preview");
                    if (null != fragment) {
                        fm.beginTransaction().remove(fragment).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // findFragmentById returns the most recently added fragment in the container, which is the
        // preview while it is shown; the grid is not BackPressable, so without a preview the
        // activity finishes.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_view);
        if (fragment instanceof BackPressable &&
                ((BackPressable) fragment).onBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    public static void start(Context context, long messageId) {

        Intent starter = new Intent(context, ActivityImageGallery.class);
        starter.putExtra("messageId", messageId);
        context.startActivity(starter);
    }
}
