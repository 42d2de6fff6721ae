/*
 * Renders the user-center page: login state, avatar, VIP badge, the unlock status and a list of
 * option rows that open other screens. Views are found by id in initView, then bindModel observes
 * the activity-scoped NotificationsViewModel. Every account change also triggers a recheck of
 * unlock state, which feeds the second observer. The account is re-read from UserServer on resume
 * and after the login or user-info screen returns, so the page follows changes made elsewhere.
 */
package com.quavetia.app.transfer.page.main.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.user.view.LoginActivity;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.page.auth.ActivityAuthorizeGuide;
import com.quavetia.app.transfer.page.uc.AboutActivity;
import com.quavetia.app.transfer.page.uc.ClearStorageActivity;
import com.quavetia.app.transfer.page.uc.OrderHistoryActivity;
import com.quavetia.app.transfer.page.uc.SuggestionActivity;
import com.quavetia.app.transfer.page.uc.UseGuideActivity;
import com.quavetia.app.transfer.page.uc.UserInfoActivity;
import com.quavetia.app.transfer.page.uc.WifiShareActivity;

public class NotificationsFragment extends Fragment {

    /**
     * Fetched once per fragment in onCreate and passed to checkUnlockState whenever the account
     * changes.
     */
    public DeviceAuthManager deviceAuthManager;

    public NotificationsViewModel notificationsViewModel;

    public ImageView vVipStatusIcon;
    public TextView vVipStatusTip;

    public ImageView vUserIcon;
    public TextView vUserTitle;

    /**
     * Both point into the first option row, so the unlock observer overwrites that row's icon and
     * title.
     */
    public ImageView vUnlockIcon;
    public TextView vUnlockTip;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAuthManager = DeviceAuthManager.get(requireContext());
        notificationsViewModel = new ViewModelProvider(requireActivity()).get(NotificationsViewModel.class);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before bindModel, since LiveData replays current values to the
        // observers as soon as the view owner starts.
        initView(view);
        bindModel();
    }

    public final void initView(View view) {
        // The header doubles as the login entry; its click is handled by the user_header_layout
        // branch of onClickLsn.
        RelativeLayout userBar = view.findViewById(R.id.user_header_layout);
        userBar.setOnClickListener(onClickLsn);
        vVipStatusTip = view.findViewById(R.id.vip_tip_state);
        vVipStatusIcon = view.findViewById(R.id.vip_tip_icon);
        vUserIcon = view.findViewById(R.id.user_icon);
        vUserTitle = view.findViewById(R.id.nike_name);

        View optBtn1 = view.findViewById(R.id.opt_bar_1);
        setOptItem(optBtn1, R.drawable.ic_lock,
                getString(R.string.activity_name_use_guild));
        optBtn1.setOnClickListener(onClickLsn);
        // Looked up after setOptItem so the unlock observer, not the initial title, decides what
        // the first row finally shows.
        vUnlockIcon = optBtn1.findViewById(R.id.item_icon);
        vUnlockTip = optBtn1.findViewById(R.id.item_title);

        View optBtn2 = view.findViewById(R.id.opt_bar_2);
        setOptItem(optBtn2, R.drawable.ic_uc_lesson,
                getString(R.string.activity_name_use_guild));
        optBtn2.setOnClickListener(onClickLsn);

        View optBtn3 = view.findViewById(R.id.opt_bar_3);
        setOptItem(optBtn3, R.drawable.ic_uc_share_install,
                getString(R.string.activity_name_share_app_by_wifi));
        optBtn3.setOnClickListener(onClickLsn);

        View optBtn4 = view.findViewById(R.id.opt_bar_4);
        setOptItem(optBtn4, R.drawable.ic_uc_clean_memory,
                getString(R.string.activity_name_clear_storage));
        optBtn4.setOnClickListener(onClickLsn);

        View optBtn5 = view.findViewById(R.id.opt_bar_5);
        setOptItem(optBtn5, R.drawable.ic_order_history,
                getString(R.string.activity_name_order_history));
        optBtn5.setOnClickListener(onClickLsn);

        View optBtn6 = view.findViewById(R.id.opt_bar_6);
        setOptItem(optBtn6, R.drawable.ic_uc_suggestion,
                getString(R.string.activity_name_feedback));
        optBtn6.setOnClickListener(onClickLsn);

        View optBtn7 = view.findViewById(R.id.opt_bar_7);
        setOptItem(optBtn7, R.drawable.ic_uc_about,
                getString(R.string.tip_name_about_app));
        optBtn7.setOnClickListener(onClickLsn);
    }

    public final void bindModel(){
        notificationsViewModel.observeAccount(getViewLifecycleOwner(), new Observer<UserAccount>() {
            @Override
            public void onChanged(UserAccount user) {
                // Gson turns a null user into the text null, so this log line also works when
                // logged out.
                Logger.d("NotificationsFragment", "user: " + new Gson().toJson(user));
                // Unlock state is recomputed on every account change; because it is posted, the
                // unlock observer runs after this callback returns.
                notificationsViewModel.checkUnlockState(deviceAuthManager);
                if (user == null) {
                    vUserIcon.setImageResource(R.drawable.ic_unlogin_avatar);
                    vUserTitle.setText(R.string.tip_click_login);
                    vVipStatusTip.setVisibility(View.GONE);
                    vVipStatusIcon.setVisibility(View.GONE);
                } else {
                    // Avatar is null when the account has no nested user, and Glide then shows the
                    // error drawable instead.
                    String avatar = user.getUser() != null ?
                            user.getUser().getAvatar() : null;
                    vUserTitle.setText(user.showTitle());

                    Glide.with(NotificationsFragment.this)
                            .load(avatar)
                            .error(R.drawable.ic_unlogin_avatar)
                            .into(vUserIcon);

                    vVipStatusTip.setVisibility(View.VISIBLE);
                    vVipStatusIcon.setVisibility(View.VISIBLE);
                    // VIP status is read from UserServer rather than from the observed account, so
                    // both are assumed to describe the same login.
                    if (UserServer.get().isVip()) {
                        vVipStatusTip.setText(getString(R.string.tip_vip_state_unlock));
                        // Colours are given as fully opaque ARGB literals rather than colour
                        // resources.
                        vVipStatusTip.setTextColor(0xFFFEC675);
                        vVipStatusIcon.setImageResource(R.drawable.ic_vip);
                    } else {
                        vVipStatusTip.setText(getString(R.string.tip_vip_state_locked));
                        vVipStatusTip.setTextColor(0xFFAEABA8);
                        vVipStatusIcon.setImageResource(R.drawable.ic_vip_disable);
                    }
                }
            }
        });

        notificationsViewModel.observeUnlock(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unlock) {
                // The value starts as false in the view model and is only posted from a boolean
                // expression, so unboxing here does not meet a null.
                if (unlock) {
                    vUnlockIcon.setImageResource(R.drawable.ic_unlock);
                    boolean isVip = UserServer.get().isVip();
                    // Both texts mean unlocked; the VIP text is shown when unlocking comes from
                    // VIP rather than device authorisation.
                    vUnlockTip.setText(isVip ? R.string.tip_already_unlock_vip :
                            R.string.tip_already_unlock_device);
                    vUnlockTip.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    vUnlockIcon.setImageResource(R.drawable.ic_lock);
                    vUnlockTip.setText(R.string.tip_unlock_function);
                    vUnlockTip.setTextColor(getResources().getColor(R.color.text_stress));
                }
            }
        });
    }

    /**
     * Expects v to contain item_icon and item_title children; a row without them would throw on
     * the first call.
     */
    public final void setOptItem(View v, int icon, String name){
        ImageView vIcon = v.findViewById(R.id.item_icon);
        TextView vName = v.findViewById(R.id.item_title);

        vIcon.setImageResource(icon);
        vName.setText(name);
    }

    /**
     * One listener serves the header and all seven option rows, branching on the clicked view's
     * id.
     */
    public final View.OnClickListener onClickLsn = (View v) -> {
        int vId = v.getId();
        if (vId == R.id.opt_bar_1) {
            ActivityAuthorizeGuide.start(requireContext());
            // The entry point is reported as UserCenter after the unlock guide is launched.
            UmengStatistic.reportPayEntry("UserCenter");

        } else if (vId == R.id.opt_bar_2) {
            UseGuideActivity.start(requireActivity());

        } else if (vId == R.id.opt_bar_3) {
            WifiShareActivity.start(requireContext());

        }  else if (vId == R.id.opt_bar_4) {
            ClearStorageActivity.start(requireContext());

        } else if (vId == R.id.opt_bar_5) {
            OrderHistoryActivity.start(requireContext());

        } else if (vId == R.id.opt_bar_6) {
            SuggestionActivity.start(requireContext());

        } else if (vId == R.id.opt_bar_7) {
            AboutActivity.start(requireContext());

        }  else if (vId == R.id.user_header_layout) {
            // hasLogin reads the current LiveData value, which can lag a setAccount call still
            // waiting to be posted.
            if (notificationsViewModel.hasLogin()) {
                Intent userInfo = UserInfoActivity.start(requireContext());
                // Request code 1001 refreshes the account on return whatever the result code.
                startActivityForResult(userInfo, 1001);
            } else {
                Intent login = LoginActivity.loginIntent(requireContext());
                // Request code 1000 updates the account only on a successful login that returned
                // data.
                startActivityForResult(login, 1000);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    UserAccount user = UserServer.get().getAccount();
                    // A null account is not posted here, so a login screen that returns without a
                    // stored account leaves the page unchanged.
                    if (user != null) {
                        notificationsViewModel.setAccount(user);
                    }
                }
            }
        }

        if (requestCode == 1001) {
            notificationsViewModel.setAccount(UserServer.get().getAccount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the page in step with logins or logouts made in other
        // screens.
        notificationsViewModel.setAccount(UserServer.get().getAccount());
    }
}
