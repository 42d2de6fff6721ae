/*
 * Tab page listing contacts that can be merged, letting the user select them and run the merge
 * import from a commit button. Its list comes from VModelImportMerge, which the parent
 * FragmentContactImport fills after loading; the observer passes it to ContactMergeAdapter and
 * refreshes the selected/total button label. Pressing the button subscribes to the view model's
 * import stream and relays start, each progress item, completion or failure to the activity-scoped
 * VModelProgress.
 */
package com.quavetia.app.transfer.page.contact.input.frag;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.page.contact.input.ImportProgress;
import com.quavetia.app.transfer.page.contact.input.VModelImportMerge;
import com.quavetia.app.transfer.page.contact.input.VModelProgress;
import com.quavetia.app.transfer.ui.RecycleViewDividerPadLeft;
import com.quavetia.app.transfer.ui.contact.ContactMergeAdapter;
import com.quavetia.app.transfer.ui.contact.SelectData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

public class FragmentContactImportMerge extends Fragment {

    public RecyclerView vMergeList;
    public TextView vCommitBtn;

    public VModelImportMerge vModelImportMerge;
    public VModelProgress vModelProgress;
    /**
     * Constructed with true, as the new-contacts tab does; the existing-contacts tab passes false
     * to its adapter.
     */
    public ContactMergeAdapter contactMergeAdapter = new ContactMergeAdapter(true);


    public static FragmentContactImportMerge newInstance() {
        FragmentContactImportMerge fragment = new FragmentContactImportMerge();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both come from the activity scope, so this page sees the data the parent set and shares
        // progress state with other users of VModelProgress.
        this.vModelImportMerge = new ViewModelProvider(requireActivity())
                .get(VModelImportMerge.class);
        this.vModelProgress = new ViewModelProvider(requireActivity())
                .get(VModelProgress.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_import_merge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindModel();
    }

    public final void initView(View view) {
        // Pixel size of the dp1 dimension on this display; the divider gets 60 of them, e.g. 3 px
        // per unit gives 180 px.
        int divH = requireContext().getResources().getDimensionPixelSize(R.dimen.dp1);
        this.vCommitBtn = view.findViewById(R.id.btn_commit);
        // commitLsn is a field initialised at construction, so it already exists when attached
        // here.
        vCommitBtn.setOnClickListener(commitLsn);
        this.vMergeList = view.findViewById(R.id.contact_import_merge);
        vMergeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vMergeList.setAdapter(contactMergeAdapter);
        vMergeList.addItemDecoration(new RecycleViewDividerPadLeft(
                0xFFCECECE, divH * 60));
        // Selecting or deselecting a row changes the selected count, so the button label is
        // recomputed on every change.
        contactMergeAdapter.setOnSelectChangeLsn(new ContactMergeAdapter.SelectChangeListener() {
            @Override
            public void onChange() {
                updateSelectState();
            }
        });
    }

    public final void bindModel() {
        // Tied to the view lifecycle owner, so the observer goes away with this page's view and a
        // new one is added for each created view.
        vModelImportMerge.observeData(getViewLifecycleOwner(), new Observer<List<SelectData<Contact.MergeContact>>>() {
            @Override
            public void onChanged(List<SelectData<Contact.MergeContact>> selectData) {
                contactMergeAdapter.setContacts(selectData);
                // New data can change both counts, so the label is refreshed right after the
                // adapter takes the list.
                updateSelectState();
            }
        });
    }

    public final void updateSelectState() {
        // E.g. 3 of 10 selected ends the label with "( 3 / 10 )"; both numbers come from the view
        // model, not the adapter.
        vCommitBtn.setText(String.format(Locale.CHINA, "合并到本机 ( %d / %d )",
                vModelImportMerge.selectCount(),
                vModelImportMerge.totalCount()));
    }

    public final View.OnClickListener commitLsn = view -> {
        Log.d("ImportMerge", "on commit lsn");
        ContentResolver resolver = requireContext().getContentResolver();

        // Each click starts a new subscription; callbacks after observeOn, including completion
        // and errors, run on the main thread.
        vModelImportMerge.importData(resolver)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when subscribe is called, before any progress item, so start gets
                        // the count selected at that moment.
                        vModelProgress.start(vModelImportMerge.selectCount());
                        Log.d("ImportMerge", "import start ");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Null marks a normal finish; the error path passes a failure message
                        // instead.
                        vModelProgress.complete(null);
                        Log.d("ImportMerge", "import complete ");
                    }
                })
                .subscribe(new Consumer<ImportProgress<Contact.MergeContact>>() {
                    @Override
                    public void accept(ImportProgress<Contact.MergeContact> contactImportProgress) throws Exception {
                        // Each item carries index, total and title, which the log prints as
                        // index/total followed by the title.
                        vModelProgress.setProgress(contactImportProgress);
                        Log.d("ImportMerge", "progress: " + contactImportProgress.getIndex()
                                + "/" + contactImportProgress.getTotal() + "   " + contactImportProgress.getTitle());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the stream without running doOnComplete, so this is the
                        // only place progress is closed on failure.
                        vModelProgress.complete("导入失败");
                        throwable.printStackTrace();
                    }
                });
    };
}
