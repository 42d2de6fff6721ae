/*
 * Shows the current session's local and remote device names and IP addresses, plus a live
 * connection-delay line. It reads the activity-scoped VModelSession, which it shares with the chat
 * fragment. Device details are written once when the view is created; the delay line follows
 * heartbeat updates observed for the view's lifetime. A back press removes this fragment itself.
 */
package com.quavetia.app.transfer.page.session.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.page.session.VModelSession;

public class FragmentSessionInfo extends Fragment implements BackPressable {

    /**
     * The arguments bundle is empty, and nothing here reads it.
     */
    public static FragmentSessionInfo newInstance() {
        FragmentSessionInfo fragment = new FragmentSessionInfo();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TextView vLocalDevice;
    public TextView vLocalIp;
    public TextView vRemoteDevice;
    public TextView vRemoteIp;
    public TextView vConnectDelay;

    public VModelSession vModelSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity so it is the same session instance that other fragments of the
        // activity use.
        vModelSession = new ViewModelProvider(requireActivity()).get(VModelSession.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swallow clicks so they don't reach views underneath
        view.setOnClickListener((v) -> {

        });

        vLocalDevice = view.findViewById(R.id.tip_local_device_info);
        vLocalIp = view.findViewById(R.id.tip_local_ip_info);

        vRemoteDevice = view.findViewById(R.id.tip_remote_device_info);
        vRemoteIp = view.findViewById(R.id.tip_remote_ip_info);

        vConnectDelay = view.findViewById(R.id.tip_connect_delay_info);

        // Device info is set once here and is not refreshed when the session changes later.
        setConnectDevice();

        vModelSession.observeHeartBeat(getViewLifecycleOwner(), new Observer<HeartBeat>() {
            @Override
            public void onChanged(HeartBeat beat) {
                // A null beat is ignored, so the last shown delay stays on screen.
                if (beat == null) return;

                // A failed beat shows the failure string in one color, and a working one shows its
                // delay message in another.
                if (beat.isFail()) {
                    vConnectDelay.setText(R.string.tip_connect_fail);
                    vConnectDelay.setTextColor(0xffdf214d);
                } else {
                    vConnectDelay.setText(beat.delayMessage());
                    vConnectDelay.setTextColor(0xff229922);
                }
            }
        });

    }

    /**
     * A null local or remote ServerInfo shows an empty device name; the IP texts come straight
     * from the view model.
     */
    public final void setConnectDevice() {
        ServerInfo local = vModelSession.local();
        vLocalDevice.setText(local != null ? local.getDevice().toString() : "");
        vLocalIp.setText(vModelSession.localIp());

        ServerInfo remote = vModelSession.remote();
        vRemoteDevice.setText(remote != null ? remote.getDevice().toString() : "");
        vRemoteIp.setText(vModelSession.remoteIp());
    }

    @Override
    public boolean onBackPress() {
        // The fragment removes itself through its parent manager and returns true, so the host
        // does not handle back any further.
        getParentFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }
}
