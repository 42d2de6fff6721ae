/*
 * Hosts the login screen and carries out what its fragments ask for through LoginCallback. It
 * opens WxLoginFirstFragment in root_frame and can swap it for PhoneLoginFragment. WeChat and
 * Alipay logins come from ThirdAbility as Singles observed on the main thread, with a loading
 * dialog shown from subscribe to finish. On success the account goes back to the caller as JSON
 * under "account" with RESULT_OK; on failure an error dialog appears. Dialog calls that throw are
 * retried on mainHandler every 200 ms until they work or the activity is going away.
 */
package com.quavetia.app.base.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.quavetia.app.base.R;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.errors.wx.WxLoginException;
import com.quavetia.app.base.third.ThirdAbility;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class LoginActivity extends AppCompatActivity implements LoginCallback {

    public final SimpleLoadingDialog simpleLoadingTip = SimpleLoadingDialog.create();

    public Handler mainHandler;

    /**
     * The pending WeChat and Alipay logins, dropped at destroy so their results never reach a
     * dead instance.
     */
    public final CompositeDisposable loginRequests = new CompositeDisposable();

    public static Intent loginIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created on the main thread, so the retries posted by showErrorTip and showLoading run on
        // the UI looper; it must exist before any dialog call can fail.
        mainHandler = new Handler();

        initView(savedInstanceState);
        bindData();
    }

    public final void initView(Bundle savedInstanceState) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//给左上角图标的左边加上一个返回的图标
        }

        // The first screen goes in only on a fresh start; a restored instance keeps the screen the
        // system brought back (e.g. phone login after a rotation).
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.root_frame, WxLoginFirstFragment.instance(), "wxLogin")
                    .commit();
        } else {
            // A loading dialog the system brought back belongs to a login the old instance
            // dropped at destroy, so nothing would dismiss it.
            Fragment restoredLoading = getSupportFragmentManager().findFragmentByTag("auth-wx");
            if (restoredLoading != null) {
                getSupportFragmentManager().beginTransaction().remove(restoredLoading).commit();
            }
        }
    }

    public final void bindData() {

    }

    @Override
    public void startLoginByWx() {
        // doOnSubscribe shows the loading dialog and doFinally hides it after success, error or
        // dispose; both run on the main thread because observeOn comes first.
        loginRequests.add(ThirdAbility.WeiXin.startLogin()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        showLoading(false);
                    }
                })
                .subscribe(onLoginSuccess, onLoginFail));
    }

    @Override
    public void startLoginByAlipay() {
        // Same flow as WeChat login, except that the activity is passed to
        // ThirdAbility.Ali.startLogin.
        loginRequests.add(ThirdAbility.Ali.startLogin(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        showLoading(false);
                    }
                })
                .subscribe(onLoginSuccess, onLoginFail));
    }

    @Override
    public void switchPhoneLogin() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_frame, PhoneLoginFragment.instance(), "phoneLogin")
                .commit();
    }

    @Override
    public void showErrorTip(String message) {
        // Nothing is shown once the activity is finishing or destroyed, which also ends the retry
        // loop below.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            ErrorMessageDialog.create(message, 1500L).show(getSupportFragmentManager(), "error");
        } catch (Exception ignore) {
            // Showing a DialogFragment can throw, for example IllegalStateException after state
            // has been saved; the call is posted again after 200 ms with the same message.
            mainHandler.postDelayed(() -> {
                showErrorTip(message);
            }, 200L);
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            if (show) {
                // isAdded keeps a second show from adding the same dialog fragment twice.
                if (simpleLoadingTip.isAdded()) {
                    // already showing
                } else {
                    simpleLoadingTip.show(getSupportFragmentManager(), "auth-wx");
                }
            } else {
                if (simpleLoadingTip.isAdded()) {
                    // Removal looks the fragment up by the tag used when it was shown.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("auth-wx");
                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }
        } catch (Exception ignore) {
            mainHandler.postDelayed(() -> {
                showLoading(show);
            }, 200L);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginRequests.dispose();
    }


    /**
     * Sends the account back to the activity that started this one, serialised with Gson, then
     * closes the login screen.
     */
    public final Consumer<UserAccount> onLoginSuccess = new Consumer<UserAccount>() {
        @Override
        public void accept(UserAccount account) throws Exception {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("account", new Gson().toJson(account));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    public final Consumer<Throwable> onLoginFail = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {

            e.printStackTrace();

            // showLoading(false) does nothing when the dialog is not added, so this call and the
            // later one from doFinally do not clash.
            showLoading(false);
            // A WxLoginException shows its msg field after a fixed prefix, a BizException shows
            // its own message, and anything else a generic text.
            if (e instanceof WxLoginException) {
                WxLoginException wErr = (WxLoginException) e;
                showErrorTip("登录失败\n" + wErr.msg);
            } else if (e instanceof BizException) {
                showErrorTip("" + e.getMessage());
            } else {
                showErrorTip("登录服务异常") ;
            }
        }
    };
}
