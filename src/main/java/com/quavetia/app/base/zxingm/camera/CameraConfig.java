package com.quavetia.app.base.zxingm.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

/**
 * 相机参数配置
 * Picks the preview size closest to the screen's shape and sets the focus mode, like zxing's
 * CameraConfigurationManager.
 */
public final class CameraConfig {

    public static final String TAG = CameraConfig.class.getSimpleName();

    // 预览最少像素
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    // 宽高比最大偏差
    private static final double MAX_ASPECT_DISTORTION = 0.15;

    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;

    public CameraConfig(Context context) {
        this.context = context;
    }

    /**
     * Reads the screen size and chooses the preview size from the camera's supported ones.
     */
    public void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        cameraResolution = findBestPreviewSize(camera.getParameters(), screenResolution);
        Log.d(TAG, "screen " + screenResolution + ", preview " + cameraResolution);
    }

    /**
     * Applies the chosen preview size and an auto focus mode, then reads back the size the camera
     * really uses, since frames come in that size.
     */
    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        String focusMode = findFocusMode(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_AUTO);
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        camera.setParameters(parameters);

        Camera.Size afterSize = camera.getParameters().getPreviewSize();
        if (afterSize != null) {
            cameraResolution = new Point(afterSize.width, afterSize.height);
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    private static String findFocusMode(List<String> supported, String... desired) {
        if (supported == null) {
            return null;
        }
        for (String mode : desired) {
            if (supported.contains(mode)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Preview sizes are landscape, so the screen is compared with its longer side first. An exact
     * match wins, else the largest size within the allowed aspect distortion, else the camera's
     * current size.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        double screenAspect = (double) screenLong / screenShort;

        Point best = null;
        int bestPixels = 0;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels < MIN_PREVIEW_PIXELS) {
                    continue;
                }
                int maybeLong = Math.max(size.width, size.height);
                int maybeShort = Math.min(size.width, size.height);
                if (maybeLong == screenLong && maybeShort == screenShort) {
                    return new Point(size.width, size.height);
                }
                double distortion = Math.abs((double) maybeLong / maybeShort - screenAspect);
                if (distortion <= MAX_ASPECT_DISTORTION && pixels > bestPixels) {
                    best = new Point(size.width, size.height);
                    bestPixels = pixels;
                }
            }
        }
        if (best == null) {
            Camera.Size current = parameters.getPreviewSize();
            if (current != null) {
                best = new Point(current.width, current.height);
            }
        }
        return best;
    }
}
