package com.quavetia.app.base.page.capture;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BarcodeFormat;
import com.quavetia.app.base.R;
import com.quavetia.app.base.page.PermissionActivity;
import com.quavetia.app.base.page.capture.frag.CaptureFragment;
import com.quavetia.app.base.page.capture.vm.CaptureVModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * QR scanner page. Returns RESULT_OK with the decoded text in the "result" extra on the first
 * decode; Back leaves RESULT_CANCELED. The camera page is added only after CAMERA is granted.
 */
public class CaptureActivity2 extends PermissionActivity {

    public CaptureVModel captureVModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture2);

        captureVModel = new ViewModelProvider(this).get(CaptureVModel.class);
        // Read once by CaptureFragment when it is created.
        captureVModel.captureFormats.setValue(EnumSet.of(BarcodeFormat.QR_CODE));
        captureVModel.result.observe(this, text -> {
            if (text == null || isFinishing()) return;
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        });
    }

    @Override
    public List<String> needPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        return permissions;
    }

    @Override
    public void onPermissionOk() {
        // A restored fragment is already there after a recreate.
        if (getSupportFragmentManager().findFragmentById(R.id.capture_fragment_root) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.capture_fragment_root, CaptureFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onPermissionFail(List<String> denied) {
        finish();
    }
}
