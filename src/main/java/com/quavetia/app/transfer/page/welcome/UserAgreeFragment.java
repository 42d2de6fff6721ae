/*
 * Shows the user-agreement prompt on the welcome screen and records the user's answer. onCreate
 * binds to the WelcomeVModel scoped to the host activity, so the activity's observers see whatever
 * this fragment sets. initView fills the body text with a styled string in which the agreement and
 * privacy titles are tappable, then wires two buttons. Accepting stores the flag in PreferStore
 * and sets the agreement on the model. Declining shows a long toast and ends the process after a
 * short delay.
 */
package com.quavetia.app.transfer.page.welcome;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.page.webview.WebViewActivity;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.utils.ModelFactoryProtect;

public class UserAgreeFragment extends Fragment {

    public static final String tag = UserAgreeFragment.class.getSimpleName();

    /**
     * Always attaches an empty argument bundle; nothing in this class reads from it.
     */
    public static UserAgreeFragment newInstance() {
        UserAgreeFragment fragment = new UserAgreeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public WelcomeVModel vModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to requireActivity() rather than this fragment, so this is the same instance
        // WelcomeActivity observes, and its agreement observer removes this fragment.
        vModel = new ViewModelProvider(requireActivity(), new ModelFactoryProtect())
                .get(WelcomeVModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_user_agree, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindModel currently has an empty body, so all wiring happens in initView.
        initView(view);
        bindModel();
    }

    public final void initView(final View rootView){
        final TextView tipBody = rootView.findViewById(R.id.tip_body);
        tipBody.setText(getClickableSpan());
        // Without LinkMovementMethod the ClickableSpan ranges would be drawn but would not react
        // to taps.
        tipBody.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.tip_action_positive).setOnClickListener(v -> {
            // Persisting first means the WelcomeVModel constructor reads true on the next launch,
            // so the prompt is not shown again; the model update then removes the fragment for the
            // current launch.
            PreferStore.get().setBoolean("agree-protocol-20230531", true);
            vModel.setUserAgree(true);
        });
        rootView.findViewById(R.id.tip_action_negative).setOnClickListener(v -> {
            Toast.makeText(requireContext(),
                    "在您授权之前无法启用服务（需要使用MAC地址信息，用以连接备份设备）。稍后将自动退出。",
                    Toast.LENGTH_LONG).show();
            // The 1500 ms delay keeps the toast on screen briefly before System.exit(0) ends the
            // whole process, not just this activity.
            new Handler().postDelayed(() -> System.exit(0), 1500);
        });

    }

    public final void bindModel() {

    }

    /**
     * Builds the body by formatting R.string.user_agreement with the app name and both link
     * titles, then finds each title by its first occurrence. It covers that range with a click
     * span and a primary-colour span. Each range is [start, start + length), so a title of length
     * 6 found at index 10 spans 10 to 16.
     */
    public final SpannableString getClickableSpan(){
        final Resources resources = getResources();
        final String appName = resources.getString(R.string.app_name);
        final String tipAgree = resources.getString(R.string.tip_user_agreement);
        final String hrefAgree = resources.getString(R.string.contract_with_user);
        final String tipPrivacy = resources.getString(R.string.tip_privacy);
        final String hrefPrivacy = resources.getString(R.string.contract_privacy);

        final String showText = resources.getString(R.string.user_agreement, appName,
                tipAgree, tipPrivacy);
        final int clickableColor = resources.getColor(R.color.colorPrimary);

        final SpannableString spannableString = new SpannableString(showText);
        // indexOf returns -1 if the formatted text lacks the title, and setSpan rejects a negative
        // start, so the user_agreement format must contain both titles verbatim.
        int start = showText.indexOf(tipAgree);
        int end = start + tipAgree.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Passes the title and the contract string to WebViewActivity.start for the page
                // to open.
                WebViewActivity.start(requireContext(), tipAgree, hrefAgree);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colours the same range so the tappable title stands out from the rest of the sentence.
        spannableString.setSpan(
                new ForegroundColorSpan(clickableColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // start and end are reused for the privacy title; the same first-occurrence and -1 rules
        // apply.
        start = showText.indexOf(tipPrivacy);
        end = start + tipPrivacy.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.start(requireContext(), tipPrivacy, hrefPrivacy);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(
                new ForegroundColorSpan(clickableColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannableString;
    }

}// class end.
