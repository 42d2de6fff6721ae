/*
 * Shows the contacts held by the activity-scoped VModelContactImport in a vertical list. The
 * adapter is built in onViewCreated from getContacts, read at that moment; no observer is
 * registered, so this fragment never reads the contacts again for that view.
 */
package com.quavetia.app.transfer.page.contact.input.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.contact.input.VModelContactImport;
import com.quavetia.app.transfer.page.contact.input.adapter.ContactViewListAdapter;

public class FragmentContactView extends Fragment {

    public VModelContactImport contactImportVModel;
    public ContactViewListAdapter contactViewListAdapter;
    public RecyclerView vContactList;

    public static FragmentContactView newInstance() {
        FragmentContactView fragment = new FragmentContactView();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope makes this the same view model that FragmentContactImport uses to compare
        // contacts.
        contactImportVModel = new ViewModelProvider(requireActivity())
                .get(VModelContactImport.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made for each created view, so a recreated view picks up getContacts as
        // it stands at that time.
        this.contactViewListAdapter = new ContactViewListAdapter(contactImportVModel.getContacts());
        this.vContactList = view.findViewById(R.id.contact_list);
        vContactList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vContactList.setAdapter(contactViewListAdapter);
    }
}
