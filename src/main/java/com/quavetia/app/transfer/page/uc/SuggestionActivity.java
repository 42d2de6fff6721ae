/*
 * Feedback form: the user picks one of three type boxes, fills in contact and content, and submits
 * a FeedbackMessage through DTServer. Two maps keyed by view id link each type box to its view and
 * to its FeedbackType. The selected state of those views is the only record of the chosen type.
 * commit checks type, then contact, then content, and stops at the first failure with an error
 * dialog.
 */
package com.quavetia.app.transfer.page.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.SimpleLoadingDialog;
import com.quavetia.app.base.ui.SimpleTipDialog;
import com.quavetia.app.transfer.bo.FeedbackMessage;
import com.quavetia.app.transfer.busyness.server.DTServer;
import com.quavetia.app.transfer.enums.FeedbackType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Objects;

public class SuggestionActivity extends AppCompatActivity {

    @BindView(R.id.suggestion_contact)
    public EditText vContactEditor;
    @BindView(R.id.suggestion_content)
    public EditText vContentEditor;
    @BindView(R.id.check_device_auth)
    public View vCheckDeviceAuth;
    @BindView(R.id.suggestion_type_bug)
    public TextView vTypeBug;
    @BindView(R.id.suggestion_type_idea)
    public TextView vTypeSuggestion;
    @BindView(R.id.suggestion_type_other)
    public TextView vTypeOther;

    /**
     * Maps each type box's view id to that box. setSelectType toggles through it, and commit scans
     * it for the selected box.
     */
    public final HashMap<Integer, View> selectTypeMap;
    /**
     * Uses the same three ids as selectTypeMap, so the id of a selected box always resolves to its
     * FeedbackType.
     */
    public final HashMap<Integer, FeedbackType> viewBackTypeMap;
    /**
     * Created once in the constructor and reused for every submit.
     */
    public final SimpleLoadingDialog loading;
    public Disposable commitRequest;

    public SuggestionActivity() {
        selectTypeMap = new HashMap<>();
        viewBackTypeMap = new HashMap<>();
        loading = SimpleLoadingDialog.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
    }

    public final void initView() {
        // Must run first: the annotated view fields stay null until they are bound, and the maps
        // below store those views.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(1);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewBackTypeMap.clear();
        viewBackTypeMap.put(R.id.suggestion_type_idea, FeedbackType.suggestion);
        viewBackTypeMap.put(R.id.suggestion_type_bug, FeedbackType.bug);
        viewBackTypeMap.put(R.id.suggestion_type_other, FeedbackType.other);

        selectTypeMap.clear();
        selectTypeMap.put(R.id.suggestion_type_idea, vTypeSuggestion);
        selectTypeMap.put(R.id.suggestion_type_bug, vTypeBug);
        selectTypeMap.put(R.id.suggestion_type_other, vTypeOther);
        // The idea box starts selected, so a type is already chosen before the user taps anything.
        vTypeSuggestion.setSelected(true);
    }

    @OnClick({R.id.suggestion_type_idea, R.id.suggestion_type_bug, R.id.suggestion_type_other,
            R.id.check_device_auth, R.id.suggestion_commit})
    public void onCommit(View v) {
        // All five bound ids come here. Commit submits, and the three type boxes change the
        // selection.
        int vId = v.getId();
        if (vId == R.id.suggestion_commit) {
            commit();
        } else if (vId == R.id.suggestion_type_idea) {
            setSelectType(vId);
        } else if (vId == R.id.suggestion_type_bug) {
            setSelectType(vId);
        } else if (vId == R.id.suggestion_type_other) {
            setSelectType(vId);
        }
    }

    public final void setSelectType(int viewId) {
        // Leaves exactly one box selected. For example, tapping bug sets bug to true and sets idea
        // and other to false.
        for (Integer id : selectTypeMap.keySet()) {
            View vSelectBox = Objects.requireNonNull(selectTypeMap.get(id));
            vSelectBox.setSelected(viewId == id);
        }
    }

    public final void commit() {
        FeedbackMessage feedbackMessage = new FeedbackMessage();

        // 填写类型
        FeedbackType type = null;
        // HashMap order is unspecified, but setSelectType keeps at most one box selected, so the
        // first match found is the only one.
        for (View value : selectTypeMap.values()) {
            if (value.isSelected()) {
                type = viewBackTypeMap.get(value.getId());
                break;
            }
        }
        if (type == null) {
            ErrorMessageDialog.create("未填写反馈类型", -1)
                    .show(getSupportFragmentManager(), "tip");
            return;
        }
        feedbackMessage.setType(type);

        // 填写联系方式
        Editable contactText = vContactEditor.getText();
        // Requires at least 7 characters, counted before any trimming. For example, "123456" (6
        // characters) is rejected, and "1234567" is accepted.
        if (contactText == null || contactText.length() < 7) {
            ErrorMessageDialog.create("请填写联系方式", -1)
                    .show(getSupportFragmentManager(), "tip");
            return;
        }
        feedbackMessage.setContact(contactText.toString());

        // 填写的内容
        Editable contentText = vContentEditor.getText();
        // This check uses the raw length. The trim below can still reduce whitespace-only input to
        // zero characters.
        if (contentText == null || contentText.length() == 0) {
            ErrorMessageDialog.create("请填写建议内容", -1)
                    .show(getSupportFragmentManager(), "tip");
            return;
        }
        // The 10-character check below counts the trimmed text. For example, "  hello  " counts as
        // 5 characters.
        String content = contentText.toString().trim();
        // Very short content is acknowledged without being sent
        if (content.length() < 10) {
            SimpleTipDialog.create("提交成功", 2000)
                    .show(getSupportFragmentManager(), "tip");
            return;
        }
        feedbackMessage.setContent(content);

        // doOnSubscribe shows the loading dialog, and doFinally dismisses it after success or
        // failure. observeOn keeps both result dialogs on the main thread.
        commitRequest = DTServer.get().commitFeedback(feedbackMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loading.show(getSupportFragmentManager(), "loading"))
                .doFinally(loading::dismiss)
                .subscribe(unused -> SimpleTipDialog.create("提交成功", 2000)
                                .show(getSupportFragmentManager(), "tip"),
                        throwable -> ErrorMessageDialog.create("提交失败", 2000)
                                .show(getSupportFragmentManager(), "error"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No result dialog is shown once the screen is gone.
        if (commitRequest != null) {
            commitRequest.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the form for the up arrow enabled in initView.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NEW_TASK lets callers pass a non-Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SuggestionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
