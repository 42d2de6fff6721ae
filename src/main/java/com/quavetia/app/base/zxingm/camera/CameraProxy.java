package com.quavetia.app.base.zxingm.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机代理
 * Wraps the legacy back camera. The page opens the camera before its surface exists and closes it
 * after, so the preview starts only once both a camera and a surface are there.
 */
public final class CameraProxy {

    public static final String TAG = CameraProxy.class.getSimpleName();

    public final CameraConfig configManager;
    public final PreviewCallback previewCallback;
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    // 预览中
    public boolean previewing;
    // 已请求预览(等待surface)
    public boolean previewWanted;

    public CameraProxy(Context context) {
        this.configManager = new CameraConfig(context);
        this.previewCallback = new PreviewCallback(configManager);
    }

    /**
     * Opens the first back-facing camera; throws if there is none or it cannot be opened.
     */
    public synchronized void openBackCamera() throws IOException {
        if (camera != null) {
            return;
        }
        Camera theCamera = null;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                theCamera = Camera.open(i);
                break;
            }
        }
        if (theCamera == null) {
            theCamera = Camera.open();
        }
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        camera = theCamera;
        try {
            configManager.initFromCameraParameters(theCamera);
            configManager.setDesiredCameraParameters(theCamera);
            theCamera.setDisplayOrientation(90);
            if (surfaceHolder != null) {
                theCamera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException | RuntimeException e) {
            closeCamera();
            throw e;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Starts now if a surface is bound, otherwise as soon as one is.
     */
    public synchronized void startPreview() {
        previewWanted = true;
        if (camera != null && surfaceHolder != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        previewWanted = false;
        haltPreview();
    }

    private void haltPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setReceiver(null);
        }
        previewing = false;
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            haltPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * @param holder the surface to draw the preview on; null unbinds it and pauses the preview
     */
    public synchronized void bindPreviewSurface(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        if (camera == null) {
            return;
        }
        if (holder == null) {
            haltPreview();
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "set preview display fail", e);
            return;
        }
        if (previewWanted) {
            startPreview();
        }
    }

    /**
     * The receiver gets the next preview frame only, in the size of the chosen preview resolution.
     */
    public synchronized void requestPreviewFrame(PreviewCallback.Receiver receiver) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback.setReceiver(receiver));
        }
    }

    /**
     * The whole frame is handed to the decoder; null if the data does not fit the size.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        try {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "bad frame: " + e.getMessage());
            return null;
        }
    }
}
