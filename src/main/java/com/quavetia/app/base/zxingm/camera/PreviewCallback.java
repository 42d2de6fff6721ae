/*
 * Delivers one camera preview frame, with the current resolution from CameraConfig, to a one-shot
 * receiver. The receiver must be set again with setReceiver before each frame it should get.
 */
package com.quavetia.app.base.zxingm.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

/**
 * 预览回调监听
 * 在预览之后调用
 */
public final class PreviewCallback implements Camera.PreviewCallback {

    public static final String TAG = PreviewCallback.class.getSimpleName();

    public final CameraConfig configManager;
    public Receiver receiver;

    public interface Receiver {
        void onResult(byte[] data, int width, int height);
    }

    public PreviewCallback(CameraConfig mgr) {
        configManager = mgr;
    }

    public PreviewCallback setReceiver(Receiver receiver) {
        this.receiver = receiver;
        return this;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //获取当前的相机分辨率，通过CameraConfig
        final Point res = configManager.getCameraResolution();
        //临时保存当前的receiver，并立即重置（每次设置只回调一次）
        final Receiver current = receiver;
        // Clearing the field before the callback makes each setReceiver good for exactly one
        // frame. Later frames are only logged until a new receiver is set.
        receiver = null;
        if (current != null && res != null) {
            //分辨率和receiver存在，则回传预览数据
            current.onResult(data, res.x, res.y);
        } else {
            Log.d(TAG, "Got preview callback, but no handler or resolution available");
        }
    }

}
