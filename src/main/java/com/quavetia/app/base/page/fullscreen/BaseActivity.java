/*
 * Applies the no-action-bar theme, a translucent status bar with dark text where supported, and
 * portrait orientation to any activity that extends this class.
 */
package com.quavetia.app.base.page.fullscreen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.app.base.R;
import com.quavetia.app.base.ui.bars.StatusBarUtil;

/**
 * 为所有Activity做的初始全屏配置和样式
 */
public class BaseActivity extends AppCompatActivity {
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the window is built with it.
    setTheme(R.style.NoActionBar);

    super.onCreate(savedInstanceState);

    // 透明状态栏(子视图视图填充至顶部)
    StatusBarUtil.setTranslucentStatus(this);
    // 设置状态文本为深色,不支持时设置半透明状态栏颜色
    if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
      // 0x55000000 is ARGB black at alpha 0x55 (85 of 255, about a third), used only when dark
      // status text cannot be set.
      StatusBarUtil.setStatusBarColor(this, 0x55000000);
    }

    // 竖屏显示
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Only calls super; the platform's default for this overload delegates to onCreate(Bundle), so
   * the setup above still runs.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }
}
