/*
 * Lists the messages of one SmsCategory with select-all and cancel-all buttons and a "selected /
 * total" counter. newInstance stores the category in the arguments and onCreate reads it back.
 * onViewCreated finds the views, then onActivityCreated gets the activity-scoped SmsSelectVModel,
 * so fragments of the same activity share one selection state. A data-load event fills the adapter
 * from the view model, and every selection change refreshes the counter and rebinds all rows.
 */
package com.quavetia.app.transfer.page.sms.select.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.sms.SmsData;
import com.quavetia.app.transfer.page.sms.SmsCategory;
import com.quavetia.app.transfer.page.sms.select.SmsDataView;
import com.quavetia.app.transfer.page.sms.select.SmsSelectVModel;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;

import java.util.Locale;

public class FragmentSmsListBase extends Fragment {

    public RecyclerView smsList;
    public TextView vTextStatus;
    public TextView vBtnAllSelect;
    public TextView vBtnAllCancel;

    public SmsSelectVModel viewModel;

    public SmsCategory category;

    /**
     * Both buttons share this listener and branch on view id; it only changes the view model, and
     * the counter is refreshed through the view model's observers rather than here.
     */
    public final View.OnClickListener btnClickLsn = v -> {
        if (v.getId() == R.id.btn_all_cancel) {
            viewModel.cancelAll(category);
        } else if (v.getId() == R.id.btn_all_select) {
            viewModel.selectAll(category);
        }
    };

    /**
     * Row callbacks: a toggle flips selection in the view model for this category and redraws just
     * that row, and isSelected reads the view model so rows match selections made anywhere on the
     * shared model.
     */
    public final SmsDataView.Factory itemFactory = new SmsDataView.Factory() {
        @Override
        public void selectReverse(SmsData data, int pos) {

            viewModel.toggleSelected(category, data);
            adapter.notifyItemChanged(pos);
        }

        @Override
        public boolean isSelected(SmsData data) {
            return viewModel.isSelected(data);
        }
    };

    /**
     * Field initializers run in textual order, so itemFactory must stay above this line or the
     * adapter receives null.
     */
    public final SimpleAdapter<SmsData> adapter = new SimpleAdapter<>(itemFactory);

    public static FragmentSmsListBase newInstance(SmsCategory category) {
        FragmentSmsListBase instance = new FragmentSmsListBase();
        Bundle args = new Bundle();
        // Stored by enum name; onCreate reverses it with valueOf, which throws if the argument is
        // missing or no longer names a constant.
        args.putString("category", category.name());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.category = SmsCategory.valueOf(requireArguments().getString("category"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.smsList = view.findViewById(R.id.sms_list);
        this.vTextStatus = view.findViewById(R.id.select_status);
        this.vBtnAllSelect = view.findViewById(R.id.btn_all_select);
        this.vBtnAllCancel = view.findViewById(R.id.btn_all_cancel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, not the fragment, so every category page sees the same
        // selections.
        viewModel = new ViewModelProvider(requireActivity()).get(SmsSelectVModel.class);

        // Bound to the view lifecycle so the observers go away with the view and are added again
        // when it is recreated; the event value is ignored and the list is re-read from the view
        // model.
        viewModel.observeDataLoad(getViewLifecycleOwner(), (unused) -> {
            this.adapter.setData(viewModel.getSmsDataList(category));
            updateSelectStatus();
        });

        viewModel.observeSelectChanged(getViewLifecycleOwner(), (unused) -> updateSelectStatus());

        vBtnAllSelect.setOnClickListener(btnClickLsn);
        vBtnAllCancel.setOnClickListener(btnClickLsn);

        this.smsList.setAdapter(this.adapter);
    }

    public final void updateSelectStatus() {

        // Total is the adapter's item count, so it reflects the list most recently loaded for this
        // category.
        int total = adapter.getItemCount();
        int selected = viewModel.getSelectedCount(this.category);
        // A fixed locale keeps the digit formatting independent of the device, producing for
        // example "3 / 10".
        vTextStatus.setText(String.format(Locale.CHINA, "%d / %d", selected, total));
        // Rebinds every row so checkmarks follow select-all and cancel-all, which change many rows
        // at once.
        adapter.notifyDataSetChanged();
    }
}
