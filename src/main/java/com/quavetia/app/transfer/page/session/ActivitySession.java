/*
 * Hosts a single transfer session: it reads the session id from the launching intent, builds a
 * VModelSession for it and a VModelInputState, and wires views to both. The title and the
 * FragSession content follow the session name LiveData, and the status text follows heartbeat
 * results. A toolbar button toggles a FragmentSessionInfo panel in the same container. Back
 * presses go first to the container's top fragment. A SoftInputDetector created in initView feeds
 * keyboard heights into the input-state model and is dismissed in onDestroy.
 */
package com.quavetia.app.transfer.page.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.fullscreen.BaseActivity;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.base.ui.bars.StatusBarUtil;
import com.quavetia.app.transfer.page.session.frag.FragSession;
import com.quavetia.app.transfer.page.session.frag.FragmentSessionInfo;
import com.quavetia.app.transfer.service.transfer.TransferService;
import com.quavetia.app.transfer.ui.SoftInputDetector;
import com.quavetia.app.transfer.utils.ModelFactoryString;

/**
 * 连接会话页面
 */
public class ActivitySession extends BaseActivity {

    /**
     * Both models are scoped to this activity through ViewModelProvider, so they survive
     * recreation of the activity and are cleared only when it finishes for good.
     */
    public VModelSession vModelSession;
    public VModelInputState vModelInputState;

    // 状态视图
    public TextView vSessionTitle;
    public TextView vConnectStatus;

    public MenuItem connectStatus;
    public ImageView vSessionInfo;
    public ActionBar actionBar;
    public SoftInputDetector softInputDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen on while the session page is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_home);

        // 初始化模型
        String sessionId = getIntent().getStringExtra("session-id");
        vModelSession = new ViewModelProvider(this, new ModelFactoryString(sessionId))
                .get(VModelSession.class);
        // The models are created before initView and bindModel because the keyboard listener and
        // the observers registered there read these fields.
        vModelInputState = new ViewModelProvider(this).get(VModelInputState.class);

        // initView must run before bindModel, since the observers write to vSessionTitle and
        // vConnectStatus, which initView looks up.
        initView();
        bindModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        TransferService.beForeground(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {// 加载菜单；
        getMenuInflater().inflate(R.menu.session_page_menu, menu);
        connectStatus = menu.findItem(R.id.connection_delay);
        return true;
    }

    public final void initView() {
        vSessionInfo = findViewById(R.id.custom_bar_info);
        View vSystemBarPadding = findViewById(R.id.system_bar_padding);
        ViewGroup.LayoutParams paddingLp = vSystemBarPadding.getLayoutParams();
        // Sizes the spacer under the status bar to the system bar height by editing its existing
        // layout params in place.
        paddingLp.height = UiDesigner.getSystemBarHeight();

        // 初始化必需控件
        findViewById(R.id.navigation_back_icon).setOnClickListener(v -> finish());
        vSessionTitle = findViewById(R.id.frag_session_title);
        vConnectStatus = findViewById(R.id.session_status_icon);

        // Toggles the info panel by its tag. When the panel is absent, it is added on top of
        // fragment_root and the icon becomes a close icon. When it is present, it is removed and
        // the notes icon returns. Every lookup and add must use the same simple-name tag.
        vSessionInfo.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            Fragment info = fm.findFragmentByTag(FragmentSessionInfo.class.getSimpleName());
            if (info == null) {
                vSessionInfo.setImageResource(R.drawable.ic_baseline_close_24);
                fm.beginTransaction()
                        .add(R.id.fragment_root, FragmentSessionInfo.newInstance(), FragmentSessionInfo.class.getSimpleName())
                        .commit();
            } else {
                vSessionInfo.setImageResource(R.drawable.ic_round_notes_24);
                fm.beginTransaction().remove(info).commit();
            }
        });

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(1f);
        }

        // 初始化软键盘变化监听器
        softInputDetector = new SoftInputDetector(this)
                .setHeightListener(height -> vModelInputState.updateSoftMethodHeight(height))
                .init();
    }

    public final void bindModel() {
        // 加载时应该观察到了这个名称；
        vModelSession.observeSessionName(this, name -> {
            vSessionTitle.setText(name == null ? "" : name);

            if (name != null) {
                // 现在状态不是连接状态，切换到连接状态
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_root);
                if (!(fragment instanceof FragSession)) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_root, FragSession.newInstance(), "connect")
                            .commit();
                }
            }
        });

        // 更新心跳信息;
        vModelSession.observeHeartBeat(this, heartBeat -> {
            // Null comes from a failed heartbeat stream, so it is shown like a reported failure,
            // in the fixed failure colour. Otherwise the delay text is shown in opaque white.
            if (heartBeat == null || heartBeat.isFail()) {
                vConnectStatus.setText(getString(R.string.tip_connect_fail));
                vConnectStatus.setTextColor(0xffdf214d);
            } else {
                vConnectStatus.setText(heartBeat.delayMessage());
                vConnectStatus.setTextColor(0xffffffff);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // findFragmentById returns the fragment added last to the container, so an open info panel
        // gets the back press first.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_root);
        if (fragment instanceof BackPressable) {
            // A true result means the fragment handled back. If that fragment was the info panel,
            // the toggle icon goes back to the notes icon, as it does when the toggle removes the
            // panel.
            if (((BackPressable) fragment).onBackPress()) {
                if (fragment instanceof FragmentSessionInfo) {
                    vSessionInfo.setImageResource(R.drawable.ic_round_notes_24);
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Relies on initView having run in onCreate, because this field is set nowhere else.
        softInputDetector.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every item is reported as handled. Only the home/up item has an effect: it finishes the
        // page.
        if (itemId == android.R.id.home) finish();
        return true;
    }

    /**
     * Opens the page for one session, passing the id under the "session-id" extra that onCreate
     * reads.
     */
    public static void start(Context context, String sessionId) {
        Intent intent = new Intent(context, ActivitySession.class);
        intent.putExtra("session-id", sessionId);
        context.startActivity(intent);
    }
}
