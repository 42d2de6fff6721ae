/*
 * Tab listing contacts that already exist on the device. It takes its list from the
 * activity-scoped VModelImportExist, which the parent FragmentContactImport fills after loading,
 * and hands every update to a ContactSelectAdapter built with false. Unlike the new and merge
 * tabs, it looks up no commit button and keeps no progress view model, so no import starts from
 * here.
 */
package com.quavetia.app.transfer.page.contact.input.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.page.contact.input.VModelImportExist;
import com.quavetia.app.transfer.ui.RecycleViewDividerPadLeft;
import com.quavetia.app.transfer.ui.contact.ContactSelectAdapter;
import com.quavetia.app.transfer.ui.contact.SelectData;

import java.util.List;

public class FragmentContactImportSame extends Fragment {

    public RecyclerView vContactList;

    public VModelImportExist vModelImportExist;
    /**
     * Same adapter class as the new-contacts tab, but constructed with false instead of true.
     */
    public ContactSelectAdapter contactSelectAdapter = new ContactSelectAdapter(false);


    public static FragmentContactImportSame newInstance() {
        FragmentContactImportSame fragment = new FragmentContactImportSame();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope gives the same instance the parent writes the existing-contacts group
        // into.
        this.vModelImportExist = new ViewModelProvider(requireActivity())
                .get(VModelImportExist.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_import_same, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindModel();
    }

    public final void initView(View view) {
        // Same divider colour and 60 times the dp1 pixel size as the other tabs, e.g. 3 px gives
        // 180 px.
        int divH = requireContext().getResources().getDimensionPixelSize(R.dimen.dp1);
        this.vContactList = view.findViewById(R.id.contact_import_same);
        vContactList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vContactList.setAdapter(contactSelectAdapter);
        vContactList.addItemDecoration(new RecycleViewDividerPadLeft(
                0xFFCECECE, divH * 60));
    }

    public final void bindModel() {
        // Only the adapter is refreshed; this page has no count label to update.
        vModelImportExist.observeData(getViewLifecycleOwner(), new Observer<List<SelectData<Contact>>>() {
            @Override
            public void onChanged(List<SelectData<Contact>> selectData) {
                contactSelectAdapter.setContacts(selectData);
            }
        });
    }

    /**
     * Only writes a debug log line; it starts no import.
     */
    public final View.OnClickListener commitLsn = view -> {
        Log.d("ImportSame", "on commit lsn");
    };
}
