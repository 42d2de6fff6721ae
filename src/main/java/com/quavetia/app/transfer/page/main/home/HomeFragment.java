/*
 * Shows this device's connection details as a QR code and lets the user scan another device's code
 * to pick a connection target. Both panels are driven by observers on the activity-scoped
 * HomeViewModel: the self observer turns a ServerInfo into JSON, encrypts it, Base64-encodes it
 * and renders it as a QR bitmap. onActivityResult runs the reverse path on scanned text and hands
 * the result to setConnectTarget. The target observer then swaps the local-info panel for the
 * found-device panel. Clicks arrive through HomeFragment_ViewBinding, which must bind the views
 * before bindModel registers observers that write to them.
 */
package com.quavetia.app.transfer.page.main.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.capture.CaptureActivity2;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.base.utils.QRCodeUtil;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.page.uc.UseGuideActivity;
import com.quavetia.app.transfer.page.uc.WifiShareActivity;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.nio.charset.StandardCharsets;

public class HomeFragment extends Fragment {

    @BindView(R.id.local_info)
    public ImageView vLocalQr;

    @BindView(R.id.local_info_layout)
    public CardView vLocalInfoLayout;

    @BindView(R.id.local_device_info)
    public TextView vLocalDeviceInfo;

    @BindView(R.id.local_device_info_tip)
    public TextView vLocalDeviceInfoTip;

    @BindView(R.id.local_connect_tip)
    public TextView vLocalConnectTip;

    @BindView(R.id.find_device_layout)
    public RelativeLayout vFindDevice;

    @BindView(R.id.find_device_info)
    public TextView vFindDeviceInfo;

    /**
     * Obtained from the host activity's ViewModelProvider, so any other component that asks the
     * same activity for HomeViewModel sees the same self and target values.
     */
    public HomeViewModel homeViewModel;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView so the same instance survives view
        // re-creation while the fragment lives.
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must happen before bindModel, because LiveData replays a stored value to a new
        // observer once the view owner starts, and those callbacks write straight into the bound
        // fields.
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);
        initView();
        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // and registered again on the next onCreateView without stacking up.
        bindModel();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    }

    public final void initView(){}

    public final void bindModel() {
        homeViewModel.observeSelfInfo(getViewLifecycleOwner(), new Observer<ServerInfo>() {
            @Override
            public void onChanged(ServerInfo server) {
                // No local server info: clear the device text and show the placeholder image
                // instead of a QR code.
                if (server == null) {
                    vLocalQr.setImageResource(R.drawable.ic_img_tip);
                    vLocalDeviceInfo.setText("");
                    return;
                }

                vLocalDeviceInfo.setText(server.getDevice().toString());

                // The whole ServerInfo, serialised as JSON, is the QR payload; onActivityResult
                // expects exactly this JSON after Base64 decoding and AES decoding.
                String snapshot = new Gson().toJson(server);
                Log.d("HomeFragment", "row info: " + snapshot);

                byte[] crypto = SecurityUtil.aesEncode(null, snapshot.getBytes(StandardCharsets.UTF_8));
                try {
                    // The bitmap side is taken from the ImageView's current width, so the code is
                    // drawn to fill the view horizontally.
                    Bitmap bitmap = QRCodeUtil.create2DCodeWithWidth(SecurityUtil.base64(crypto),
                            vLocalQr.getWidth());
                    vLocalQr.setImageBitmap(bitmap);
                } catch (Exception e){
                    e.printStackTrace();
                    // On any failure the ImageView keeps whatever it showed before, and an error
                    // dialog reports that the QR code could not be created.
                    ErrorMessageDialog.create("创建二维码失败", -1L)
                            .show(getParentFragmentManager(), "tip");
                }
            }
        });

        homeViewModel.observeConnectTarget(getViewLifecycleOwner(), new Observer<ServerInfo>() {
            @Override
            public void onChanged(ServerInfo server) {
                // With no target the local QR panel and its texts are shown and the found-device
                // panel is hidden; a non-null target reverses this, so exactly one of the two
                // panels is visible.
                if (server == null) {
                    vFindDevice.setVisibility(View.GONE);
                    vLocalInfoLayout.setVisibility(View.VISIBLE);

                    vLocalConnectTip.setVisibility(View.VISIBLE);
                    vLocalDeviceInfo.setVisibility(View.VISIBLE);
                    vLocalDeviceInfoTip.setVisibility(View.VISIBLE);

                } else {
                    vLocalInfoLayout.setVisibility(View.GONE);
                    vLocalConnectTip.setVisibility(View.GONE);
                    vLocalDeviceInfo.setVisibility(View.GONE);
                    vLocalDeviceInfoTip.setVisibility(View.GONE);

                    vFindDeviceInfo.setText(server.getDevice().toString());
                    vFindDevice.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * No ids are listed here; the six click sources that reach this method are wired in
     * HomeFragment_ViewBinding.
     */
    @OnClick
    public void onViewClick(View v) {
        int vId = v.getId();
        if (vId == R.id.local_info_layout) {
            // Asks the service for fresh info; the new self value reaches the self observer and
            // redraws the QR code.
            homeViewModel.refreshServer();

        } else if (vId == R.id.btn_scan) {
            Intent intent = new Intent(requireContext(), CaptureActivity2.class);
            // Request code 1001 is the one onActivityResult checks for a scan result.
            startActivityForResult(intent, 1001);

        } else if (vId == R.id.btn_connect_cancel) {
            // connectCancel sets the target synchronously, so the found-device panel hides before
            // this click handler returns.
            homeViewModel.connectCancel();

        } else if (vId == R.id.btn_connect_build) {
            // 创建连接
            DialogConnecting.create(homeViewModel.getLocal(), homeViewModel.getRemote())
                    .show(getParentFragmentManager(), "connecting");
            // Local and remote are read for the dialog before the target is cleared; because
            // setConnectTarget posts, the panel switch back happens on a later main-loop pass.
            homeViewModel.setConnectTarget(null);

        } else if (vId == R.id.entry_of_help) {
            UseGuideActivity.start(requireActivity());

        } else if (vId == R.id.entry_of_share) {
            WifiShareActivity.start(requireContext());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and any result code other than RESULT_OK are ignored, leaving the
        // current target unchanged.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                ServerInfo server = null;
                if (data != null) {
                    String scanResult = data.getStringExtra("result");
                    byte[] crypto = null;
                    try {
                        // A string that is not valid Base64 throws IllegalArgumentException, which
                        // is caught and leaves crypto null so the scan counts as failed.
                        crypto = SecurityUtil.aesDecode(null, SecurityUtil.base64(scanResult));
                    } catch (IllegalArgumentException e) {
                        Logger.d("HomeFragment", "invalid base64, no valid connect info.");
                    }
                    if (crypto != null) {
                        String snapshot = new String(crypto, StandardCharsets.UTF_8);
                        server = new Gson().fromJson(snapshot, ServerInfo.class);
                    }

                    // Statistics are reported only when result data exists; a null intent skips
                    // both success and failure reports.
                    if (server != null) {
                        UmengStatistic.reportScanCodeSuccess(scanResult,
                                server.getPort(), server.getDevice(), server.getIps().size());
                    } else {
                        UmengStatistic.reportScanCodeFail(scanResult);
                    }
                }

                // server is null when data is missing, the Base64 step throws, decoding yields
                // null, or the JSON parses to null; each case shows the "no connection info found"
                // message for 2000 ms.
                if (server == null) {
                    ErrorMessageDialog.create("未发现连接信息", 2000L)
                            .show(getParentFragmentManager(), "tip");
                }
                // Called even with null, so a failed scan also clears any previous target and
                // restores the local panel.
                homeViewModel.setConnectTarget(server);
            }
        }
    }
}
