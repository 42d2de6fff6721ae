/*
 * Connects SuggestionActivity's annotated fields and its onCommit handler to the views in the
 * source layout. Each required view is looked up by id, cast when the field needs a subtype, and
 * stored on the target. Clickable views also get a DebouncingOnClickListener that forwards to
 * onCommit. This class keeps its own references to the clickable views so unbind can detach their
 * listeners, and unbind relies on the constructor having set every one of them.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class SuggestionActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields this binding fills and whose onCommit receives the clicks.
     */
    public SuggestionActivity target;

    public View typeSuggestionView;
    public View typeBugView;
    public View typeOtherView;
    public View checkDeviceAuthView;
    public View commitView;

    public SuggestionActivity_ViewBinding(SuggestionActivity target, View source) {
        this.target = target;

        // The lookup fails if the id is absent from source. The description string names the field
        // and method so the failure can be traced.
        View typeSuggestionView = Utils.findRequiredView(source, R.id.suggestion_type_idea, "field 'vTypeSuggestion' and method 'onCommit'");
        target.vTypeSuggestion = Utils.castView(typeSuggestionView, R.id.suggestion_type_idea, "field 'vTypeSuggestion'", TextView.class);
        this.typeSuggestionView = typeSuggestionView;
        // Debouncing drops a repeat click that arrives before the previous one is re-enabled, so a
        // quick double tap on a box or on commit reaches onCommit once.
        typeSuggestionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit(v);
            }
        });
        View typeBugView = Utils.findRequiredView(source, R.id.suggestion_type_bug, "field 'vTypeBug' and method 'onCommit'");
        target.vTypeBug = Utils.castView(typeBugView, R.id.suggestion_type_bug, "field 'vTypeBug'", TextView.class);
        this.typeBugView = typeBugView;
        typeBugView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit(v);
            }
        });
        View typeOtherView = Utils.findRequiredView(source, R.id.suggestion_type_other, "field 'vTypeOther' and method 'onCommit'");
        target.vTypeOther = Utils.castView(typeOtherView, R.id.suggestion_type_other, "field 'vTypeOther'", TextView.class);
        this.typeOtherView = typeOtherView;
        typeOtherView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit(v);
            }
        });
        // vCheckDeviceAuth is declared as a plain View, so no cast is needed.
        View checkDeviceAuthView = Utils.findRequiredView(source, R.id.check_device_auth, "field 'vCheckDeviceAuth' and method 'onCommit'");
        target.vCheckDeviceAuth = checkDeviceAuthView;
        this.checkDeviceAuthView = checkDeviceAuthView;
        checkDeviceAuthView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit(v);
            }
        });
        // The two editors get no click handler, so they are stored only on the target and not kept
        // here.
        target.vContentEditor = Utils.findRequiredViewAsType(source, R.id.suggestion_content, "field 'vContentEditor'", EditText.class);
        target.vContactEditor = Utils.findRequiredViewAsType(source, R.id.suggestion_contact, "field 'vContactEditor'", EditText.class);
        // The commit button has no field on the target, only the click listener.
        View commitView = Utils.findRequiredView(source, R.id.suggestion_commit, "method 'onCommit'");
        this.commitView = commitView;
        commitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCommit(v);
            }
        });
    }

    @Override
    public void unbind() {
        SuggestionActivity target = this.target;

        // Clearing the target's fields drops the activity's references to the layout's views.
        target.vTypeSuggestion = null;
        target.vTypeBug = null;
        target.vTypeOther = null;
        target.vCheckDeviceAuth = null;
        target.vContentEditor = null;
        target.vContactEditor = null;

        // Removing each listener breaks the link from the view back to the target, and nulling the
        // field drops this object's reference.
        typeSuggestionView.setOnClickListener(null);
        typeSuggestionView = null;
        typeBugView.setOnClickListener(null);
        typeBugView = null;
        typeOtherView.setOnClickListener(null);
        typeOtherView = null;
        checkDeviceAuthView.setOnClickListener(null);
        checkDeviceAuthView = null;
        commitView.setOnClickListener(null);
        commitView = null;
    }
}
