package com.quavetia.app.transfer.page.uc;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obmeza.app.clone.R;
import com.quavetia.app.AppHost;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.service.transfer.TransferService;

import java.util.ArrayList;
import java.util.List;

/** The way a first-time user reaches the User tab, and what a test reads off dialogs. */
public final class UserTab {

    /** The transfer service of the latest start (the LAN server). */
    public static TransferService service;

    private UserTab() {
    }

    /** Launcher → agreement → the screen the welcome page starts last (MainActivity, or one on top of it). */
    public static <T extends Activity> T start() {
        service = AppHost.hostService(TransferService.class);
        Activity welcome = AppHost.launch();
        View agree = welcome.findViewById(R.id.tip_action_positive);
        if (agree != null && agree.isShown()) {
            agree.performClick();
        }
        return AppHost.follow();
    }

    /** MainActivity on its User tab, with the rows shown. */
    public static MainActivity open() {
        MainActivity main = start();
        main.findViewById(R.id.navigation_notifications).performClick();
        AppHost.waitFor(() -> {
            View row = main.findViewById(R.id.opt_bar_7);
            return row != null && row.isShown();
        });
        return main;
    }

    /** Taps a row of the User tab (or any view) and starts the screen it opens. */
    public static <T extends Activity> T tap(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return AppHost.follow();
    }

    /** Texts of the dialogs the activity shows now. */
    public static List<String> dialogTexts(FragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The view with this id in a showing dialog of the activity. */
    public static View dialogView(FragmentActivity activity, int viewId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog.findViewById(viewId);
            }
        }
        throw new AssertionError("no dialog with view " + viewId);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
