/*
 * Lists stored transfer sessions and opens a session's page when it is tapped. The list comes from
 * DashboardViewModel, which is obtained through the activity's ViewModelProvider, so other
 * fragments of the same activity share and update one session list. onViewCreated finds the views,
 * then initView sets up the adapter and the empty-state action, then bindModel starts observing.
 * Observing has to come after the adapter exists because the current list is delivered as soon as
 * the observer becomes active.
 */
package com.quavetia.app.transfer.page.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.MainActivity;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.page.session.ActivitySession;
import com.quavetia.app.transfer.ui.RecycleViewDivider;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

public class DashboardFragment extends Fragment {

    private DashboardViewModel dashboardViewModel;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    RecyclerView vSessionList;
    private SimpleAdapter<Session> adapter;

    View vEmptyTip;
    TextView vEmptyAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use requireActivity() to share ViewModel instance in activity scope
        dashboardViewModel = new ViewModelProvider(requireActivity()).get(DashboardViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vSessionList = view.findViewById(R.id.session_list);
        vEmptyTip = view.findViewById(R.id.empty_tip);
        vEmptyAction = view.findViewById(R.id.empty_action);

        initView();
        bindModel();
    }

    private void initView() {
        // The anonymous Factory is the callback for every row; a tap opens the session by its id.
        adapter = new SimpleAdapter<>(new SessionItemViewHolder.Factory() {
            @Override
            public void onClick(int position, Session data) {
                ActivitySession.start(requireActivity(), data.getSessionId());
            }
        });
        vSessionList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vSessionList.setAdapter(adapter);
        // Declares that the list's own size does not depend on the adapter contents, so
        // RecyclerView can skip a full relayout when the data changes.
        vSessionList.setHasFixedSize(true);
        vSessionList.addItemDecoration(new RecycleViewDivider(0xffbbbbcc, 15));

        vEmptyAction.setOnClickListener(v -> {
            FragmentActivity activity = requireActivity();
            // Only MainActivity offers the switch; under any other host activity the empty-state
            // action does nothing.
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.switchToHomeFrag();
            }
        });
    }

    private void bindModel() {
        // The observer follows the fragment's own lifecycle; each emitted list replaces the
        // adapter data, and the empty tip shows only when the list holds zero sessions.
        dashboardViewModel.observeSession(this, sessions -> {
            adapter.setData(sessions);
            vEmptyTip.setVisibility(sessions.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }
}
