/*
 * A modal dialog that asks the user to confirm or refuse building a session over the connection
 * held in HomeViewModel.sessionBuilding. It observes that value, and once a BuildConnection is
 * present it shows the remote device's title, a session icon and the cancel and confirm buttons.
 * Cancel calls refuseBuildConnection and confirm calls requestSession, whose result appears as a
 * toast. Nothing here dismisses the dialog; its owner learns of a dismissal through
 * dismissListener.
 */
package com.quavetia.app.transfer.page.main.home;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;

import io.reactivex.disposables.CompositeDisposable;

public class DialogSessionConfirm extends DialogFragment {


    @BindView(R.id.connection_title)
    TextView vConnectionTitle;

    @BindView(R.id.status_icon)
    ImageView vConnectionStatusIcon;

    @BindView(R.id.status_tip)
    TextView vConnectionStatusTip;

    @BindView(R.id.connection_opt_bar)
    LinearLayout vOptBar;

    @BindView(R.id.connection_opt_cancel)
    TextView vOptCancel;

    @BindView(R.id.connection_opt_sure)
    TextView vOptSure;

    /**
     * No arguments are needed, because the connection to confirm comes from the shared
     * HomeViewModel and not from the bundle.
     */
    public static DialogSessionConfirm create() {
        Bundle args = new Bundle();
        DialogSessionConfirm fragment = new DialogSessionConfirm();
        fragment.setArguments(args);
        return fragment;
    }

    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    private HomeViewModel homeViewModel;
    /**
     * Holds the session requests started by the confirm button; clear() in onDestroyView disposes
     * them and leaves the container usable for a later view.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_focus, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Observing with the view's lifecycle owner removes the observer along with the view, and
        // LiveData delivers the current value on attach, so a connection set before the dialog
        // opened is shown too.
        homeViewModel.sessionBuilding.observe(getViewLifecycleOwner(), new Observer<BuildConnection>() {
            @Override
            public void onChanged(BuildConnection endpoint) {
                // A null value changes nothing on screen.
                if (endpoint == null) return;
                vConnectionTitle.setText(endpoint.remote.getDevice().toString());

                vConnectionStatusIcon.clearAnimation();
                switchViewToConnectConfirm(endpoint);
            }
        });
    }


    /**
     * Both buttons reach this method through the binding's debounced click listeners.
     */
    @OnClick({R.id.connection_opt_cancel, R.id.connection_opt_sure})
    public void onViewClick(View view) {
        Log.d("FocusConnectionDialog", "on view clicked: " + view.getId());
        int id = view.getId();
        if (id == R.id.connection_opt_cancel) {
            // The refusal's success and error are both given empty handlers, so nothing about its
            // outcome is shown.
            homeViewModel.sessionBuilding.getValue().refuseBuildConnection()
                    .subscribe(refused -> { }, error -> { });
        } else if (id == R.id.connection_opt_sure) {
            // Its result is only shown as a toast; the request is disposed with the view, so no
            // toast asks a dialog that is already gone for its context.
            requests.add(homeViewModel.sessionBuilding.getValue()
                    .requestSession()
                    .subscribe(
                            unused -> Toast.makeText(requireContext(), "创建会话成功", Toast.LENGTH_SHORT).show(),
                            error -> Toast.makeText(requireContext(), "创建会话失败", Toast.LENGTH_SHORT).show()
                    ));
        }
    }

    /**
     * Moves the dialog from waiting to deciding: the session icon appears, the button bar becomes
     * visible and the tip text is removed from the layout.
     */
    private void switchViewToConnectConfirm(BuildConnection endpoint) {
        vConnectionStatusIcon.setImageResource(R.drawable.ic_session);
        vOptBar.setVisibility(View.VISIBLE);
        vConnectionStatusTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requests.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WRAP_CONTENT;
            attributes.height = WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.5f);
        }
        setCancelable(false);
    }
}
