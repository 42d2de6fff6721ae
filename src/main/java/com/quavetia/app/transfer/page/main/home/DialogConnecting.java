/*
 * A modal dialog that tries to connect the local server to a remote one and shows a spinning icon
 * meanwhile. create stores both ServerInfo objects as JSON in the fragment arguments so they
 * survive recreation, and onCreate restores them, dismissing at once if either is missing.
 * onViewCreated starts BuildConnection.tryConnect; on success it hands the connection to the
 * activity-scoped HomeViewModel to wait for a session request, reports the outcome to the
 * statistics helper, and dismisses after either success or failure. The subscription is disposed
 * in onDestroyView.
 */
package com.quavetia.app.transfer.page.main.home;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.errors.ConnectFail;

import io.reactivex.disposables.Disposable;

public class DialogConnecting extends DialogFragment {


    @BindView(R.id.connection_title)
    TextView vConnectionTitle;

    @BindView(R.id.status_icon)
    ImageView vConnectionStatusIcon;

    @BindView(R.id.status_tip)
    TextView vConnectionStatusTip;

    /**
     * Each info goes through Gson, which writes a null info as the JSON literal null, and that
     * parses back to null in onCreate.
     */
    public static DialogConnecting create(ServerInfo local, ServerInfo remote) {
        Bundle args = new Bundle();
        args.putString("local", new Gson().toJson(local));
        args.putString("remote", new Gson().toJson(remote));
        DialogConnecting fragment = new DialogConnecting();
        fragment.setArguments(args);
        return fragment;
    }

    private ServerInfo local;
    private ServerInfo remote;
    /**
     * Public hook called from onDismiss after the base class handling; set it before showing the
     * dialog to learn when it closes.
     */
    public DialogInterface.OnDismissListener dismissListener;
    private Disposable connecting;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    private HomeViewModel homeViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope shares this model with other fragments of the same activity, such as
        // DialogSessionConfirm.
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        Bundle bundle = requireArguments();
        local = new Gson().fromJson(bundle.getString("local"), ServerInfo.class);
        remote = new Gson().fromJson(bundle.getString("remote"), ServerInfo.class);
        // dismiss() does not stop the lifecycle, so onViewCreated still runs; it returns at once
        // without both infos.
        if (local == null || remote == null) {
            Toast.makeText(requireContext(), "连接请求错误", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_connecting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        if (local == null || remote == null) return;
        vConnectionTitle.setText(remote.getDevice().toString());

        vConnectionStatusIcon.clearAnimation();
        switchViewToConnectBuilding();

        // The message is resolved once before subscribing, so the error path needs the context
        // only for its toast.
        final String toast_connect_fail = getString(R.string.toast_connect_fail);
        BuildConnection newEndpoint = new BuildConnection(local, remote);
        // Disposed with the view, so these callbacks never run on a detached fragment; dismiss
        // follows only a finished attempt.
        connecting = newEndpoint.tryConnect()
                .doAfterTerminate(this::dismiss)
                .subscribe(result -> {
                    homeViewModel.waitForSessionBuildRequest(newEndpoint);
                    Toast.makeText(requireContext(), "连接请求已发出", Toast.LENGTH_SHORT).show();
                    // result carries the local and remote IPs the connection actually used,
                    // reported together with both devices' brands.
                    UmengStatistic.reportConnectSuccess(result.localIp, result.remoteIp, local.getDevice().brand, remote.getDevice().brand);
                }, error -> {
                    // ConnectFail.gen combines the error with both sides' IP lists into the record
                    // that gets reported.
                    UmengStatistic.reportError(ConnectFail.gen(error, local.getIps(), remote.getIps()));
                    Toast.makeText(requireContext(), toast_connect_fail, Toast.LENGTH_LONG).show();
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connecting != null) connecting.dispose();
    }

    @SuppressLint("SetTextI18n")
    private void switchViewToConnectBuilding() {
        vConnectionStatusIcon.setImageResource(R.drawable.svg_icon_loading);
        RotateAnimation animation = new RotateAnimation(0.f, 360.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        vConnectionStatusIcon.startAnimation(animation);
        vConnectionStatusTip.setText("正在连接");
        vConnectionStatusTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WRAP_CONTENT;
            attributes.height = WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.5f);
        }
        setCancelable(false);
    }
}
