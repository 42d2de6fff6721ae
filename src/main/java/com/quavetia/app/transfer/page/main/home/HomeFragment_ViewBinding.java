/*
 * Wires HomeFragment's view fields and click handling to the inflated layout, and undoes that
 * wiring on unbind. The constructor looks up each view by id, casts it to the field's type and
 * assigns it straight into the fragment's public fields. Six views get a debouncing click listener
 * that forwards to HomeFragment.onViewClick. Those views are kept in this object's own fields so
 * unbind can detach them later. unbind may be called once; it clears the fragment's fields and
 * every listener it installed.
 */
package com.quavetia.app.transfer.page.main.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bindings are live; unbind sets it to null and uses that as its guard
   * against a second call.
   */
  public HomeFragment target;

  /**
   * The six click-source views are held here only so unbind can remove their listeners.
   */
  public View localInfoLayoutView;

  public View btnScanView;

  public View btnConnectCancelView;

  public View btnConnectBuildView;

  public View entryOfHelpView;

  public View entryOfShareView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.vLocalQr = Utils.findRequiredViewAsType(source, R.id.local_info, "field 'vLocalQr'", ImageView.class);
    // local_info_layout is both a field and a click source, so it is looked up once, cast for the
    // field, and then given a listener.
    view = Utils.findRequiredView(source, R.id.local_info_layout, "field 'vLocalInfoLayout' and method 'onViewClick'");
    target.vLocalInfoLayout = Utils.castView(view, R.id.local_info_layout, "field 'vLocalInfoLayout'", CardView.class);
    localInfoLayoutView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive too close together before calling
    // doClick, so a double tap triggers onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.vLocalDeviceInfo = Utils.findRequiredViewAsType(source, R.id.local_device_info, "field 'vLocalDeviceInfo'", TextView.class);
    target.vLocalDeviceInfoTip = Utils.findRequiredViewAsType(source, R.id.local_device_info_tip, "field 'vLocalDeviceInfoTip'", TextView.class);
    target.vLocalConnectTip = Utils.findRequiredViewAsType(source, R.id.local_connect_tip, "field 'vLocalConnectTip'", TextView.class);
    target.vFindDevice = Utils.findRequiredViewAsType(source, R.id.find_device_layout, "field 'vFindDevice'", RelativeLayout.class);
    target.vFindDeviceInfo = Utils.findRequiredViewAsType(source, R.id.find_device_info, "field 'vFindDeviceInfo'", TextView.class);
    // The buttons from here on have no field in HomeFragment; they are looked up only to attach
    // the click forwarder.
    view = Utils.findRequiredView(source, R.id.btn_scan, "method 'onViewClick'");
    btnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_connect_cancel, "method 'onViewClick'");
    btnConnectCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_connect_build, "method 'onViewClick'");
    btnConnectBuildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.entry_of_help, "method 'onViewClick'");
    entryOfHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.entry_of_share, "method 'onViewClick'");
    entryOfShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind fails loudly instead of dereferencing already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the bindings as gone even if a later step throws.
    this.target = null;

    target.vLocalQr = null;
    target.vLocalInfoLayout = null;
    target.vLocalDeviceInfo = null;
    target.vLocalDeviceInfoTip = null;
    target.vLocalConnectTip = null;
    target.vFindDevice = null;
    target.vFindDeviceInfo = null;

    // Each listener captures target, so removing it lets the views stop holding the fragment after
    // unbind.
    localInfoLayoutView.setOnClickListener(null);
    localInfoLayoutView = null;
    btnScanView.setOnClickListener(null);
    btnScanView = null;
    btnConnectCancelView.setOnClickListener(null);
    btnConnectCancelView = null;
    btnConnectBuildView.setOnClickListener(null);
    btnConnectBuildView = null;
    entryOfHelpView.setOnClickListener(null);
    entryOfHelpView = null;
    entryOfShareView.setOnClickListener(null);
    entryOfShareView = null;
  }
}
