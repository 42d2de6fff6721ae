package com.quavetia.app.base.page.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes preview frames on its own thread. Each requestDecode ends in exactly one callback,
 * onDecodeSuccess or onDecodeFail, called on the decoding thread.
 */
public final class DecodeHandler extends Handler {

    public static final String TAG = DecodeHandler.class.getSimpleName();

    private static final int MSG_DECODE = 1;
    private static final int MSG_QUIT = 2;

    public interface DecodeCallback {
        /**
         * @return the luminance source of one frame, or null when it cannot be built (counts as a
         * failed decode)
         */
        PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height);

        void onDecodeSuccess(byte[] rawData, float scaleFactor, Result result);

        void onDecodeFail();
    }

    /**
     * @param formats the barcode formats to look for; null or empty means every format
     * @param baseHints extra hints, may be null
     */
    public static DecodeHandler create(DecodeCallback callback, Collection<BarcodeFormat> formats,
                                       Map<DecodeHintType, ?> baseHints) {
        HandlerThread thread = new HandlerThread("decode");
        thread.start();
        return new DecodeHandler(thread.getLooper(), callback, formats, baseHints);
    }

    private final DecodeCallback callback;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private volatile ResultPointCallback resultPointShow;

    private DecodeHandler(Looper looper, DecodeCallback callback,
                          Collection<BarcodeFormat> formats, Map<DecodeHintType, ?> baseHints) {
        super(looper);
        this.callback = callback;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        // Forwards to whatever is bound at the time, so the view can be bound and unbound later.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ResultPointCallback show = resultPointShow;
                if (show != null) {
                    show.foundPossibleResultPoint(point);
                }
            }
        });
        multiFormatReader.setHints(hints);
    }

    /**
     * @param callback receives the points found while decoding; null unbinds
     */
    public void bindResultPointShow(ResultPointCallback callback) {
        this.resultPointShow = callback;
    }

    public void requestDecode(byte[] data, int width, int height) {
        obtainMessage(MSG_DECODE, width, height, data).sendToTarget();
    }

    /**
     * Stops the decoding thread; requests still queued are dropped.
     */
    public void requestQuit() {
        removeMessages(MSG_DECODE);
        sendEmptyMessage(MSG_QUIT);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE:
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            case MSG_QUIT:
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = callback.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                multiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            Log.d(TAG, "found barcode: " + rawResult.getBarcodeFormat());
            float scaleFactor = (float) source.getWidth() / width;
            callback.onDecodeSuccess(data, scaleFactor, rawResult);
        } else {
            callback.onDecodeFail();
        }
    }
}
