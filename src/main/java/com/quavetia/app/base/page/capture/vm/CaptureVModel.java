/*
 * Shared state for barcode capture: the accepted formats going in and the decoded text coming out,
 * both as LiveData.
 */
package com.quavetia.app.base.page.capture.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

public class CaptureVModel extends ViewModel {

  // 最终解析结果
  public final MutableLiveData<String> result = new MutableLiveData<>();
  // 该需求的结果的解析格式
  public final MutableLiveData<Collection<BarcodeFormat>> captureFormats = new MutableLiveData<>();
}
