/*
 * Shows the QR codes another phone scans to fetch the shared archive from this device's local
 * server. onCreate gets WifiShareVModel, binds the views, starts observing the main address and
 * binds TransferService. When the service connects, its ServerInfo goes into the view model, which
 * posts the main address. The observer then draws that code, followed by up to two extra codes
 * from the view model's spare address list. If the service reports it is not running, an error
 * dialog closes the activity when dismissed, and onDestroy releases the service binding.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.utils.QRCodeUtil;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.service.transfer.ITransferService;
import com.quavetia.app.transfer.service.transfer.TransferService;

import java.util.List;

public class WifiShareActivity extends AppCompatActivity {

    /**
     * Obtained through ViewModelProvider, so it outlives a configuration change; each recreated
     * activity binds the service again and sets the server info again.
     */
    public WifiShareVModel wifiShareVModel;

    @BindView(R.id.share_qr_code)
    public ImageView vMainCode;

    @BindView(R.id.qr_more_1_layout)
    public RelativeLayout vMore1;

    @BindView(R.id.qr_more_2_layout)
    public RelativeLayout vMore2;

    @BindView(R.id.tip_step_3)
    public TextView vMoreTipTitle;

    @BindView(R.id.tip_step_3_content)
    public TextView vMoreTipContent;

    @BindView(R.id.beiyong1_qr_code)
    public ImageView vCodeMore1;

    @BindView(R.id.beiyong2_qr_code)
    public ImageView vCodeMore2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_share);

        wifiShareVModel = new ViewModelProvider(this).get(WifiShareVModel.class);

        initView();
        bindModel();
        // BIND_AUTO_CREATE creates the service if needed; this binding is paired with the
        // unbindService call in onDestroy.
        bindService(new Intent(this, TransferService.class), connection, BIND_AUTO_CREATE);

    }

    public final void initView() {
        // Fills the @BindView fields through WifiShareActivity_ViewBinding; it must run after
        // setContentView, since the lookups search the inflated layout, and before any code
        // touches those fields.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void bindModel() {

        // The observer runs only while this activity is at least started, and it receives the
        // latest posted address when it becomes active.
        wifiShareVModel.observeServer(this, new Observer<String>() {
            @Override
            public void onChanged(String address) {

                try {
                    // If encoding fails, a fallback image replaces the code and the exception is
                    // reported, so the extra codes below are still drawn.
                    Bitmap bitmap = QRCodeUtil.create2DCode(address);
                    vMainCode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    vMainCode.setImageResource(R.drawable.fail_download_qr);
                    UmengStatistic.reportError(e);
                }

                // Read here rather than observed: the view model fills the spare list before
                // posting the main address, so the list is complete by the time this runs.
                setMore(wifiShareVModel.getMoreAddress());
            }
        });

    }


    public final void setMore(List<String> moreAddresses) {
        // Every extra view is hidden first, so a shorter list than last time leaves no stale code
        // on screen. For example, two addresses show the tip and both codes, one shows the tip and
        // the first code, and none leaves only the main code; addresses past the second are not
        // shown.
        vMore1.setVisibility(View.GONE);
        vMore2.setVisibility(View.GONE);
        vMoreTipTitle.setVisibility(View.GONE);
        vMoreTipContent.setVisibility(View.GONE);
        if (moreAddresses.size() > 0) {
            vMoreTipTitle.setVisibility(View.VISIBLE);
            vMoreTipContent.setVisibility(View.VISIBLE);
            vMore1.setVisibility(View.VISIBLE);

            try {
                Bitmap bitmap = QRCodeUtil.create2DCode(moreAddresses.get(0));
                vCodeMore1.setImageBitmap(bitmap);
            } catch (Exception e) {
                vCodeMore1.setImageResource(R.drawable.fail_download_qr);
                UmengStatistic.reportError(e);
            }
        }

        if (moreAddresses.size() > 1) {

            vMore2.setVisibility(View.VISIBLE);

            try {
                Bitmap bitmap = QRCodeUtil.create2DCode(moreAddresses.get(1));
                vCodeMore2.setImageBitmap(bitmap);
            } catch (Exception e) {
                vCodeMore2.setImageResource(R.drawable.fail_download_qr);
                UmengStatistic.reportError(e);
            }
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application or service
     * context, start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WifiShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder returned by TransferService to implement
            // ITransferService.
            ITransferService binder = (ITransferService) service;

            // A service that is not running gives nothing to share, so an error dialog appears and
            // dismissing it closes the activity; the view model is not touched.
            if (!binder.isRunning()) {
                ErrorMessageDialog.create("\n初始化失败，点击退出", 0L)
                        .setOnDismiss(dialog -> finish())
                        .show(getSupportFragmentManager(), "tip");
                return;
            }
            ServerInfo serverInfo = binder.getKey();
            wifiShareVModel.setServerInfo(serverInfo);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nothing is cleared here, so the last codes stay on screen.
            Log.d("WifiShareActivity", "service disconnect");
        }
    };


}
