/*
 * Shows the signed-in account's avatar, nickname, login name, masked password and phone, and
 * offers logout and account deletion. initView reads the account from UserServer; if there is no
 * account or user, it starts logout immediately instead of filling the fields. Logout and deletion
 * both subscribe to UserServer streams, handle results on the main thread, and finish the activity
 * when the stream ends, whether it succeeded or failed. start only builds the Intent, and the
 * caller launches it.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.user.User;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.ui.YesOrNoDialog;
import com.quavetia.app.transfer.utils.TextFormat;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserInfoActivity extends AppCompatActivity {

    @BindView(R.id.user_avatar) public ImageView vAvatarView;
    @BindView(R.id.nike_name) public TextView vNikeView;

    @BindView(R.id.login_name) public TextView vLoginName;
    @BindView(R.id.login_password) public TextView vPassword;
    @BindView(R.id.phone_number) public TextView vPhoneNumber;

    /**
     * Created with the activity and shown from exitLogin's doOnSubscribe, which runs as soon as
     * the logout stream is subscribed.
     */
    public SimpleLoadingDialog exitingDialog = SimpleLoadingDialog.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initView();

        bindModel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final void initView() {
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        UserAccount account = UserServer.get().getAccount();
        // Returning early leaves the bound views unfilled; the activity closes when the logout
        // stream terminates.
        if (account == null || account.getUser() == null) {
            exitLogin();
            return;
        }
        User user = account.getUser();
        Glide.with(this)
                .load(user.getAvatar())
                .error(R.drawable.ic_unlogin_avatar)
                .into(vAvatarView);

        String nick = user.getNick();
        vNikeView.setText(nick != null ? nick : getString(R.string.tip_no_nike));

        String loginName = user.getName();
        vLoginName.setText(loginName != null ? loginName : getString(R.string.tip_no_login_name));

        // The password itself is never read: "***" is shown whenever a login name exists.
        vPassword.setText(loginName != null ? "***" : getString(R.string.tip_no_login_psd));

        String phone = user.getPhone();
        // The phone number is displayed only after TextFormat.invisibleForPhone transforms it.
        vPhoneNumber.setText(phone != null ? TextFormat.invisibleForPhone(phone) : getString(R.string.tip_no_phone));

    }

    @OnClick
    public void onViewClick(View view) {
        // Only exit_layout is wired to this handler, through the binding class; other views
        // reaching here are ignored.
        if (view.getId() == R.id.exit_layout) {
            exitLogin();
        }
    }

    public final void exitLogin() {
        // doFinally runs after success or error, so the screen closes even when logout fails; a
        // failure is only logged.
        UserServer.get().exitLogin()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> exitingDialog.show(getSupportFragmentManager(), "exiting"))
            .doFinally(this::finish)
            .subscribe(aVoid -> {
                Log.d("UserInfoActivity", "exit success.");
            }, err -> {
                Log.d("UserInfoActivity", "exit fail.");
            });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Deletion asks for confirmation first: only the positive button starts it, and the dialog
        // is dismissed for any button. The method then falls through to super and returns its
        // result.
        if (item.getItemId() == R.id.destroy_account) {
            YesOrNoDialog.create(new YesOrNoDialog.DialogInfo(
                    "是否注销应用账户？",
                    "确定后，账户内所有信息（包括Vip信息、购买记录等）将被清空；"
                    + "账户被注销后，无法再次注册使用。",
                    "确定", "取消"))
                    .setOnClick(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                startDeleteAccount();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show(getSupportFragmentManager(), "dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    public final void startDeleteAccount() {
        // Unlike logout, no loading dialog is shown; the activity finishes after either outcome,
        // and errors are logged with their message.
        UserServer.get().deleteAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::finish)
                .subscribe(aVoid -> {
                    Logger.d("UserInfoActivity", "delete account success.");
                }, err -> {
                    Logger.d("UserInfoActivity", "delete account fail: " + err.getMessage());
                });
    }

    /**
     * Returns the Intent without starting it, so the caller chooses how to launch it.
     */
    public static Intent start(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    public final void bindModel() {

    }
}
