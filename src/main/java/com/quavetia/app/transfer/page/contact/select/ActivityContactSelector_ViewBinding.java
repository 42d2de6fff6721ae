/*
 * Connects `ActivityContactSelector`'s views to its fields and its click handler. The constructor
 * looks up the list and the two buttons in the given root view, assigns them to the target, and
 * sends both buttons' clicks to `target.onClick`. `unbind` clears those fields and listeners
 * again.
 */
package com.quavetia.app.transfer.page.contact.select;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivityContactSelector_ViewBinding implements Unbinder {
  public ActivityContactSelector target;

  public View selectAllView;

  public View selectSureView;

  @UiThread
  public ActivityContactSelector_ViewBinding(ActivityContactSelector target, View source) {
    this.target = target;

    View view;
    // The required-view helpers throw if an id is missing or has the wrong type, naming the field
    // in the message.
    target.contactList = Utils.findRequiredViewAsType(source, R.id.contact_list, "field 'contactList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'vSelectAll' and method 'onClick'");
    target.vSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'vSelectAll'", TextView.class);
    selectAllView = view;
    // `DebouncingOnClickListener` filters rapid repeat clicks, so a double tap on confirm does not
    // run `onClick` twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_sure, "field 'vSelectSure' and method 'onClick'");
    target.vSelectSure = Utils.castView(view, R.id.btn_select_sure, "field 'vSelectSure'", TextView.class);
    selectSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ActivityContactSelector target = this.target;
    // `unbind` may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactList = null;
    target.vSelectAll = null;
    target.vSelectSure = null;

    // Removing the listeners drops the views' references back to this binding and, through it, to
    // the activity.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    selectSureView.setOnClickListener(null);
    selectSureView = null;
  }
}
