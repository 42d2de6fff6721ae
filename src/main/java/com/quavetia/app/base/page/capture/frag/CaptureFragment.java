/*
 * Runs a barcode-scanning loop on top of the camera preview, reading its accepted formats from and
 * publishing its result to a CaptureVModel shared with the host activity. The preview
 * SurfaceView's holder is handed to CameraProxy when the surface exists, and onResume opens the
 * back camera, starts preview and posts previewRunner to mainHandler. Each run requests a single
 * preview frame, and previewReceiver passes that frame to DecodeHandler. On a failed decode,
 * decodeCallback posts previewRunner again while the fragment is resumed, so frames are taken one
 * at a time; a success posts the text to the ViewModel and requests no further frame. If opening
 * the camera throws, an alert dialog is shown instead.
 */
package com.quavetia.app.base.page.capture.frag;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.quavetia.app.base.R;
import com.quavetia.app.base.page.capture.DecodeHandler;
import com.quavetia.app.base.page.capture.vm.CaptureVModel;
import com.quavetia.app.base.zxingm.camera.CameraProxy;
import com.quavetia.app.base.zxingm.camera.PreviewCallback;
import com.quavetia.app.base.zxingm.decode.FinishListener;

public class CaptureFragment extends Fragment {

  public static CaptureFragment newInstance() {
    CaptureFragment fragment = new CaptureFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  public static final String tag=CaptureFragment.class.getSimpleName();
  public CaptureVModel captureVModel;
  public CameraProxy cameraProxy;
  public DecodeHandler decodeHandler;
  /**
   * The no-argument Handler binds to the Looper of the thread constructing the fragment, so
   * previewRunner and every re-post from decodeCallback run on that thread.
   */
  public Handler mainHandler=new Handler();
  public HandlerThread handlerThread;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 与Activity共享的ViewModel
    ViewModelProvider provider = new ViewModelProvider(requireActivity());

    captureVModel = provider.get(CaptureVModel.class);

    // The formats are read once, here, so the host activity must set captureFormats before this
    // fragment's onCreate; later changes to that LiveData never reach the decoder.
    this.decodeHandler = DecodeHandler.create(decodeCallback, captureVModel.captureFormats.getValue(), null);

    // The thread is started but its Looper is not passed anywhere, so decodeHandler does not run
    // on it; it is quit in onDestroy.
    handlerThread = new HandlerThread("decode");
    handlerThread.start();

    // 获取解析线程Looper
    handlerThread.getLooper();

    // The camera proxy lives from onCreate to destruction, while the camera device itself is
    // opened in onResume and closed in onPause.
    this.cameraProxy = new CameraProxy(requireContext());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_capture, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initView(view);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bindings that initView and surfaceCreated set up, because the view they belong to
    // is gone while decodeHandler and cameraProxy live on until onDestroy.
    decodeHandler.bindResultPointShow(null);
    cameraProxy.bindPreviewSurface(null);
  }

  public SurfaceView vPreviewSurface;

  public final void initView(View rootView) {
    this.vPreviewSurface = rootView.findViewById(R.id.capture_preview_view);

    // The surface may become ready after onResume has already started preview, so the holder is
    // bound from the callback rather than here.
    this.vPreviewSurface.getHolder().addCallback(previewSurfaceCallback);
    this.decodeHandler.bindResultPointShow(decodePointCallback);
  }

  public final SurfaceHolder.Callback previewSurfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Log.d(tag, "start preview camera");
      cameraProxy.bindPreviewSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      Log.d(tag, "stop preview camera");

      cameraProxy.bindPreviewSurface(null);
    }
  };

  @Override
  public void onResume() {
    super.onResume();

    try {
      // Any exception thrown while opening, starting preview or posting goes to the dialog, and
      // then no frame is ever requested.
      this.cameraProxy.openBackCamera();
      // 启动预览
      this.cameraProxy.startPreview();

      // 开始解析循环
      mainHandler.post(previewRunner);
    } catch (Exception e) {
      displayFrameworkBugMessageAndExit();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // 停止预览
    this.cameraProxy.stopPreview();
    // 关闭相机设备
    this.cameraProxy.closeCamera();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The handler field is nulled after quitting, so a frame delivered to previewReceiver after
    // this point is dropped by its null check.
    this.decodeHandler.requestQuit();
    handlerThread.quit();

    this.decodeHandler=null;
  }

  public final Runnable previewRunner = new Runnable() {
    @Override
    public void run() {
      if (!cameraProxy.isOpen()) {
        Log.d(tag, "preview call fail by camera closed.");
        return;
      }

      // 通知捕获图像帧
      cameraProxy.requestPreviewFrame(previewReceiver);
    }
  };

  // 帧预览回调处理
  public final PreviewCallback.Receiver previewReceiver = new PreviewCallback.Receiver() {
    @Override
    public void onResult(byte[] data, int width, int height) {
      // 帧数据发起解析请求
      if (decodeHandler != null) {
        decodeHandler.requestDecode(data, width, height);
      }
    }
  };

  // 解析处理回调
  public final DecodeHandler.DecodeCallback decodeCallback = new DecodeHandler.DecodeCallback() {
    @Override
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {

      // Yields null when the camera proxy is absent.
      return cameraProxy != null ? cameraProxy.buildLuminanceSource(data, width, height) : null;
    }

    @Override
    public void onDecodeSuccess(byte[] rawData, float scaleFactor, Result result) {
      // 解析成功,发布结果
      Log.d(tag, "decode success ... " + result.getText());

      // postValue lets this callback publish from any thread; nothing re-posts previewRunner here,
      // so scanning stops after the first result until the next onResume.
      captureVModel.result.postValue(result.getText());
    }

    @Override
    public void onDecodeFail() {
      // 解析失败(如当前帧,没有提取到有效的条码数据)
      if (isResumed()) {
        // 页面仍在前台,就发起下一次
        mainHandler.post(previewRunner);
      }
    }
  };

  // 解析过程中的结果节点,暂不处理
  public final ResultPointCallback decodePointCallback = point -> {
  };

  public final void displayFrameworkBugMessageAndExit() {
    // The dialog's OK button hands the host activity to FinishListener; the title is left empty.
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle("");
    builder.setMessage(getString(R.string.msg_camera_framework_bug));
    builder.setPositiveButton(R.string.button_ok, new FinishListener(requireActivity()));
    builder.show();
  }
}
