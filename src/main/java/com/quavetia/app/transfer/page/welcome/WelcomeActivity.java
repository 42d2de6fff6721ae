/*
 * Runs the launch screen. It requires the user's agreement and waits until start data from the
 * server has arrived. Then it opens MainActivity and, when the publish flag is high enough,
 * UpdateActivity on top. State lives in WelcomeVModel: the agreement flag adds or removes
 * UserAgreeFragment, and the ready flag posts the ready runnable on mainHandler. Tapping the
 * ready_go view posts the same runnable directly. The runnable itself rechecks that update info
 * exists.
 */
package com.quavetia.app.transfer.page.welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.consts.Configs;
import com.quavetia.app.base.page.fullscreen.BaseActivity;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.base.ui.bars.StatusBarUtil;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.page.update.UpdateActivity;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;

public class WelcomeActivity extends BaseActivity {

    public WelcomeVModel welcomeVModel;
    public TextView vReadyGo;
    public ImageView vImageUp;
    public ImageView vImageDown;
    public Handler mainHandler;

    /**
     * Posted both from the ready observer and the click listener. removeCallbacks drops a pending
     * delayed copy, and the isFinishing check stops a second run after finish().
     */
    public final Runnable ready = new Runnable() {
        @Override
        public void run() {
            /*
             * 1. remove self;
             * 2. open the main page, and the update page if the publish flag is 2 or more;
             */
            mainHandler.removeCallbacks(this);
            final AppPublishInfo updateInfo = welcomeVModel.getUpdateInfo();
            // A tap on the ready view before setUpdateInfo has run leaves updateInfo null, so that
            // tap is ignored.
            if(isFinishing() || isDestroyed() || updateInfo == null){
                return;
            }

            ThirdAbility._setup(getApplication(), Configs.configParam.wxAppId);

            final Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // A flag below 2 opens only the main page. A flag of 2 or more also starts
            // UpdateActivity after MainActivity, so the update page sits on top.
            if(updateInfo.getPublishFlag() >= 2){
                UpdateActivity.start(WelcomeActivity.this, updateInfo);
            }
            finish();
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是任务根 Activity 时直接结束
        if(!isTaskRoot()){
            finish();
            return;
        }

        // Created on the main thread, so it posts to the main looper, where the runnable touches
        // the activity and starts others.
        mainHandler = new Handler();

        StatusBarUtil.setStatusBarDarkTheme(this, false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_welcome);

        // UserAgreeFragment asks for the model with this same activity, so both share one
        // instance.
        welcomeVModel = new ViewModelProvider(
                this, new ModelFactoryProtect()
        ).get(WelcomeVModel.class);

        initView();
        bindModel();
        // Resets the creation time to now, so getPageKeepTime counts from this screen's creation
        // rather than from when the model was built.
        welcomeVModel.onPageCreate();
    }

    public final void initView(){
        vReadyGo = findViewById(R.id.ready_go);
        vReadyGo.setOnClickListener(v -> mainHandler.post(ready));

        vImageUp = findViewById(R.id.welcom_img_up);
        vImageDown = findViewById(R.id.welcom_img_down);

        // Heights scale with UiDesigner.getSnWidth(). For example, a width of 1080 gives 1293 for
        // the upper image (1293.84 truncated) and 540 for the lower.
        final int welcomeUpH = (int) (UiDesigner.getSnWidth() * 1.198f);
        final int welcomeDownH = (int) (UiDesigner.getSnWidth() * .5f);

        vImageUp.getLayoutParams().height = welcomeUpH;
        vImageDown.getLayoutParams().height = welcomeDownH;
    }

    public final void bindModel(){
        // LiveData delivers the current value once the activity is active, so an initial false
        // adds the fragment at once (unless one was restored), and a later true removes it by tag.
        welcomeVModel.observeUserAgree(this, hasAgree -> {
            if(hasAgree){
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(AGREE_FRAG_TAG);
                if(fragment != null){
                    fragmentManager.beginTransaction().remove(fragment)
                            .commit();
                }
            } else if (getSupportFragmentManager().findFragmentByTag(AGREE_FRAG_TAG) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_root, UserAgreeFragment.newInstance(), AGREE_FRAG_TAG)
                        .commit();
            }
        });

        welcomeVModel.observeReady(this, ready -> {
            if(ready){
                // Keeps the screen up at least S_KEEP_TIME ms after onPageCreate. With 10 and 4 ms
                // elapsed, the runnable is delayed 6 ms; once that time has passed, it is posted
                // at once.
                long delay = S_KEEP_TIME - welcomeVModel.getPageKeepTime();
                if(delay > 0){
                    mainHandler.postDelayed(this.ready, delay);
                } else {
                    mainHandler.post(this.ready);
                }
            }
        });
    }

    /**
     * Links the add of UserAgreeFragment to the later findFragmentByTag lookup.
     */
    private final String AGREE_FRAG_TAG = "agreement";
    private final long S_KEEP_TIME = 10;

}// class end.
