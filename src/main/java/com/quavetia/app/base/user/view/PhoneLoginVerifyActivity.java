/*
 * Runs the SMS code step of phone login: six single-character boxes collect the code, a countdown
 * offers a resend, and the outcome goes back to the caller as an activity result. Callers build
 * the launch intent with requestIntent, and onCreate reads the phone number, image token and
 * expiry from it. Each BoxTextWatcher accepts one character, disables its own box and enables and
 * focuses the next one, so only one box takes input at a time. Filling the last box calls
 * commitPhoneCodeVerify, whose request ends in onLoginSuccess (RESULT_OK with the account as JSON)
 * or onLoginFail (error dialog, then resetInputBox). Pressing the countdown text after expiry
 * returns RESULT_FIRST_USER, and the up arrow returns RESULT_CANCELED.
 */
package com.quavetia.app.base.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quavetia.app.base.R;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.errors.wx.PhoneCodeError;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginVerifyActivity extends AppCompatActivity {
    /**
     * Shown when the verify request is subscribed and dismissed when it ends, whether it succeeds
     * or fails.
     */
    public final SimpleLoadingDialog simpleLoadingTip = SimpleLoadingDialog.create();
    public String phoneNumber;
    public String imgToken;
    public final List<EditText> codeBoxList = new ArrayList<>();
    /**
     * Expiry of the sent code in epoch milliseconds, compared with System.currentTimeMillis(); the
     * intent default of 0 makes the resend option show on the first tick.
     */
    public long expireTime;
    public Handler mainHandler;
    public TextView vExpireTip;
    public InputMethodManager inputMethod;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the countdown and the delayed reset both run on the UI
        // thread.
        mainHandler = new Handler();
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_phone_login_verify);
        initView();
        final Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        imgToken = intent.getStringExtra("imgToken");
        expireTime = intent.getLongExtra("expireTime", 0);

        // The first tick runs only after onCreate returns, by which time the intent extras have
        // been read into the fields.
        mainHandler.post(updateExpire);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (authRequest != null) {
            authRequest.dispose();
        }
    }

    /**
     * Holds the subscription from the latest verify request; it is disposed at destroy, so no
     * result reaches a closed screen.
     */
    public Disposable authRequest;

    /**
     * 控件
     */
    public final void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        codeBoxList.clear();
        codeBoxList.add(findViewById(R.id.verify_code_one));
        codeBoxList.add(findViewById(R.id.verify_code_two));
        codeBoxList.add(findViewById(R.id.verify_code_three));
        codeBoxList.add(findViewById(R.id.verify_code_four));
        codeBoxList.add(findViewById(R.id.verify_code_five));
        codeBoxList.add(findViewById(R.id.verify_code_six));

        final int size = codeBoxList.size();
        final int dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);
        final int pageHPadding = getResources().getDimensionPixelSize(R.dimen.login_page_h_padding);
        final int maxWidth = getResources().getDisplayMetrics().widthPixels - pageHPadding * 2;
        // The box side is the smaller of an even share after 10dp gaps and 60dp, and the leftover
        // width becomes the gap; for example, with dp1 = 3px, widthPixels = 1080 and padding 60px,
        // maxWidth is 960, (960 - 150) / 6 = 135 is below 180, so each box is 135px and margin =
        // (960 - 810) / 5 = 30px.
        final int codeBox = Math.min((maxWidth - dp1 * 10 * (size - 1)) / size, dp1 * 60);
        final int margin = (maxWidth - codeBox * size) / (size - 1);
        for (int i = 0; i < size; i += 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) codeBoxList.get(i).getLayoutParams();
            layoutParams.height = codeBox;
            layoutParams.width = codeBox;
            // A start margin goes only between boxes, so the row fills maxWidth edge to edge.
            if (i > 0) {
                layoutParams.setMarginStart(margin);
            }
        }

        // Typing begins in the first box, and the watchers move focus forward from there.
        codeBoxList.get(0).requestFocus();
        for (int i = 0; i < codeBoxList.size(); i += 1) {
            final BoxTextWatcher watcher = new BoxTextWatcher(i);
            codeBoxList.get(i).addTextChangedListener(watcher);
            codeBoxList.get(i).setOnKeyListener(watcher);
        }
        vExpireTip = findViewById(R.id.expire_time_tip);
    }

    /**
     * Links each box to its neighbours, moving focus forward after one character is typed and
     * backward on delete.
     */
    public class BoxTextWatcher implements TextWatcher, View.OnKeyListener {
        public final EditText pre;
        public final EditText current;
        public final EditText next;

        /**
         * pre is null for the first box and next is null for the last, which is how the end cases
         * are told apart below.
         */
        private BoxTextWatcher(int index) {
            this.pre = index - 1 >= 0 ? codeBoxList.get(index - 1) : null;
            this.current = codeBoxList.get(index);
            this.next = index + 1 < codeBoxList.size() ? codeBoxList.get(index + 1) : null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final int afterInputLength = s != null ? s.length() : 0;

            // Keeps only the first character; editing inside afterTextChanged fires this watcher
            // again with a length of 1, and that second call moves focus on.
            if (afterInputLength > 1) {
                s.delete(1, afterInputLength);
            }
            //输入了一位且当前输入框仍可用时,视为用户输入
            else if (afterInputLength == 1 && current.isEnabled()) {
                // 变更下一个输入框状态
                if (next != null) {
                    next.setEnabled(true);
                    next.requestFocus();
                }
                //於最後一個TextView則調起登入
                else {
                    // Only the last box triggers the request, so the code is sent once all six
                    // boxes have been filled in order.
                    current.clearFocus();
                    commitPhoneCodeVerify();
                }
                //禁用当前输入框
                current.setEnabled(false);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete is consumed on both key down and key up, so a box never deletes its own text;
            // on key up the previous box is cleared and focused instead, and on the first box the
            // key does nothing.
            if (/*只关注delete*/keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (pre != null) {
                        pre.setText("");
                        pre.setEnabled(true);
                        pre.requestFocus();
                        current.setEnabled(false);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows the seconds left, rescheduling itself every second, and stops once the code has
     * expired or the activity is closing.
     */
    public final Runnable updateExpire = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            final long nowTime = System.currentTimeMillis();
            final long lessTime = expireTime - nowTime;
            final long leftSeconds;
            if (lessTime < 0) {
                leftSeconds = 0;
            } else {
                // Integer division rounds down, so 59,500 ms left shows 59 and anything under
                // 1,000 ms counts as expired.
                leftSeconds = lessTime / 1000;
            }
            if (leftSeconds > 0) {
                vExpireTip.setText(getString(R.string.tip_retry_after_seconds, leftSeconds));
                mainHandler.postDelayed(this, 1000);
            } else {
                // On expiry the runnable stops reposting itself and turns the tip into a resend
                // action.
                vExpireTip.setText("重新发送");
                final int retryColor = getResources().getColor(R.color.phone_code_retry_tip);
                vExpireTip.setTextColor(retryColor);
                vExpireTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RESULT_FIRST_USER tells the caller that a new code was asked for, as
                        // distinct from cancel or success.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Serializes the account with Gson into the "account" extra and closes with RESULT_OK.
     */
    public final Consumer<UserAccount> onLoginSuccess = new Consumer<UserAccount>() {
        @Override
        public void accept(UserAccount userAccount) throws Exception {
            final Intent data = new Intent();
            data.putExtra("account", new Gson().toJson(userAccount));
            setResult(RESULT_OK, data);
            finish();
        }
    };

    public final Consumer<Throwable> onLoginFail = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            // A PhoneCodeError carries its own message to show; any other failure shows a generic
            // message and is logged.
            if (throwable instanceof PhoneCodeError) {
                PhoneCodeError err = (PhoneCodeError) throwable;
                showErrorMsg(err.msg);
            } else {
                showErrorMsg("验证失败");
                Logger.e("PhoneLoginVerifyActivity", "验证码登录失败", throwable);
            }
            // The error dialog stays up for 1500 ms and the boxes are cleared after 1000 ms, so
            // the user can retype while the message is still visible.
            mainHandler.postDelayed(resetInputBox, 1000);
        }
    };

    /**
     * Empties every box, then enables and focuses only the first, putting the one-active-box
     * sequence back at its start.
     */
    public final Runnable resetInputBox = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < codeBoxList.size(); i += 1) {
                codeBoxList.get(i).setText("");
            }
            final EditText firstInput = codeBoxList.get(0);
            firstInput.setEnabled(true);
            firstInput.requestFocus();
        }
    };

    /**
     * Builds the code from the first character of each box in box order and sends it with the
     * phone number and image token.
     */
    public final void commitPhoneCodeVerify() {
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < codeBoxList.size(); i += 1) {
            String inputPiece = "";
            Editable editable = codeBoxList.get(i).getEditableText();
            if (editable != null) {
                inputPiece = editable.toString();
            }
            if (inputPiece.length() >= 1) {
                pieces.add(inputPiece.substring(0, 1));
            } else {
                showErrorMsg("验证码格式错误");
            }
        }
        // For example, boxes holding 1, 2, 3, 4, 5, 6 join to "123456".
        final String phoneCode = TextUtils.join("", pieces);

        // observeOn moves the result onto the main thread, where the consumers update views and
        // finish the activity.
        authRequest = UserServer.get().authByPhoneCode(phoneNumber, phoneCode, imgToken)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        simpleLoadingTip.show(getSupportFragmentManager(), "auth-sms");
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        simpleLoadingTip.dismiss();
                    }
                }).subscribe(onLoginSuccess, onLoginFail);
    }

    /**
     * The dialog closes by itself after 1500 ms.
     */
    public final void showErrorMsg(String msg) {
        ErrorMessageDialog.create(msg, 1500L).show(getSupportFragmentManager(), "error");
    }

    /**
     * The extra keys here must match the ones onCreate reads; expireTime is an epoch-millisecond
     * deadline.
     */
    public static Intent requestIntent(Context context, String phoneNumber, String imgToken, long expireTime) {
        Intent intent = new Intent(context, PhoneLoginVerifyActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("imgToken", imgToken);
        intent.putExtra("expireTime", expireTime);
        return intent;
    }
}
