/*
 * Connects views from the inflated layout to the fragment's public fields and sends clicks on the
 * input switch, the send button and six object tiles to onViewClick or onObjectInput. Each view
 * that gets a listener is also kept in a field here, so unbind can detach that listener. A view id
 * missing from the layout makes binding fail, naming the field and method in the error text.
 * unbind first clears the fragment's fields, then removes the listeners and drops its own
 * references.
 */
package com.quavetia.app.transfer.page.session.frag;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class FragSession_ViewBinding implements Unbinder {
    /**
     * The fragment is kept so unbind can null its fields later.
     */
    public FragSession target;

    /**
     * These views are kept only so their click listeners can be removed in unbind.
     */
    public View viewInputSwitch;
    public View viewSendText;
    public View viewInputObj1_1;
    public View viewInputObj1_2;
    public View viewInputObj1_3;
    public View viewInputObj1_4;
    public View viewInputObj2_1;
    public View viewInputObj2_2;

    @UiThread
    public FragSession_ViewBinding(FragSession target, View source) {
        this.target = target;

        target.vTextInput = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'vTextInput'", EditText.class);
        // The description string names both the field and the method, for the error raised when
        // the id is absent.
        View viewSwitch = Utils.findRequiredView(source, R.id.input_object_switch, "field 'vInputSwitch' and method 'onViewClick'");
        target.vInputSwitch = Utils.castView(viewSwitch, R.id.input_object_switch, "field 'vInputSwitch'", ImageView.class);
        viewInputSwitch = viewSwitch;
        // ButterKnife's debouncing listener suppresses rapid repeat clicks before forwarding to
        // the fragment.
        viewSwitch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        target.vMessageList = Utils.findRequiredViewAsType(source, R.id.session_message_list, "field 'vMessageList'", RecyclerView.class);

        // This view is bound as a field only, with no click handling.
        target.vInputObjectLayout = Utils.findRequiredView(source, R.id.input_object_layout, "field 'vInputObjectLayout'");
        View v;
        v = Utils.findRequiredView(source, R.id.input_text_send, "field 'vSendText' and method 'onViewClick'");
        target.vSendText = v;
        this.viewSendText = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        target.vInputMethodLine = Utils.findRequiredViewAsType(source, R.id.input_method_height, "field 'vInputMethodLine'", Guideline.class);

        v = Utils.findRequiredView(source, R.id.input_obj_1_1, "field 'objInput1_1' and method 'onObjectInput'");
        target.objInput1_1 = v;
        viewInputObj1_1 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        v = Utils.findRequiredView(source, R.id.input_obj_1_2, "field 'objInput1_2' and method 'onObjectInput'");
        target.objInput1_2 = v;
        viewInputObj1_2 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        v = Utils.findRequiredView(source, R.id.input_obj_1_3, "field 'objInput1_3' and method 'onObjectInput'");
        target.objInput1_3 = v;
        viewInputObj1_3 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        v = Utils.findRequiredView(source, R.id.input_obj_1_4, "field 'objInput1_4' and method 'onObjectInput'");
        target.objInput1_4 = v;
        viewInputObj1_4 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        v = Utils.findRequiredView(source, R.id.input_obj_2_1, "field 'objInput2_1' and method 'onObjectInput'");
        target.objInput2_1 = v;
        viewInputObj2_1 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        v = Utils.findRequiredView(source, R.id.input_obj_2_2, "field 'objInput2_2' and method 'onObjectInput'");
        target.objInput2_2 = v;
        viewInputObj2_2 = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onObjectInput(clicked);
            }
        });
        // The last two tiles get no listener, matching the ids listed on onObjectInput.
        target.objInput2_3 = Utils.findRequiredView(source, R.id.input_obj_2_3, "field 'objInput2_3'");
        target.objInput2_4 = Utils.findRequiredView(source, R.id.input_obj_2_4, "field 'objInput2_4'");
    }

    /**
     * Subclasses must call through. Fields are nulled first, then each stored view's listener is
     * cleared and its reference dropped.
     */
    @CallSuper
    @Override
    public void unbind() {
        FragSession target = this.target;

        target.vTextInput = null;
        target.vInputSwitch = null;
        target.vMessageList = null;

        target.vInputObjectLayout = null;
        target.vSendText = null;
        target.vInputMethodLine = null;
        target.objInput1_1 = null;
        target.objInput1_2 = null;
        target.objInput1_3 = null;
        target.objInput1_4 = null;
        target.objInput2_1 = null;
        target.objInput2_2 = null;
        target.objInput2_3 = null;
        target.objInput2_4 = null;
        this.viewInputSwitch.setOnClickListener(null);
        this.viewInputSwitch = null;
        this.viewSendText.setOnClickListener(null);
        this.viewSendText = null;
        this.viewInputObj1_1.setOnClickListener(null);
        this.viewInputObj1_1 = null;
        this.viewInputObj1_2.setOnClickListener(null);
        this.viewInputObj1_2 = null;
        this.viewInputObj1_3.setOnClickListener(null);
        this.viewInputObj1_3 = null;
        this.viewInputObj1_4.setOnClickListener(null);
        this.viewInputObj1_4 = null;
        this.viewInputObj2_1.setOnClickListener(null);
        this.viewInputObj2_1 = null;
        this.viewInputObj2_2.setOnClickListener(null);
        this.viewInputObj2_2 = null;
    }
}
