/*
 * Tab page listing contacts not yet on the device, where the user selects some and saves them with
 * a commit button. Its list comes from VModelImportNew, filled by the parent FragmentContactImport
 * once loading finishes; the observer feeds ContactSelectAdapter and refreshes the selected/total
 * label. Committing subscribes to the view model's import stream and forwards start, each progress
 * item, completion or failure to the shared VModelProgress. It mirrors the merge tab apart from
 * element type, adapter, layout and label text.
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
import com.quavetia.app.transfer.page.contact.input.VModelImportNew;
import com.quavetia.app.transfer.page.contact.input.VModelProgress;
import com.quavetia.app.transfer.ui.RecycleViewDividerPadLeft;
import com.quavetia.app.transfer.ui.contact.ContactSelectAdapter;
import com.quavetia.app.transfer.ui.contact.SelectData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

public class FragmentContactImportNew extends Fragment {

    public RecyclerView vContactList;
    public TextView vCommitBtn;

    public VModelImportNew vModelImportNew;
    public VModelProgress vModelProgress;
    /**
     * true here, as in the merge tab; the existing-contacts tab builds this same adapter class
     * with false.
     */
    public ContactSelectAdapter contactSelectAdapter = new ContactSelectAdapter(true);


    public static FragmentContactImportNew newInstance() {
        FragmentContactImportNew fragment = new FragmentContactImportNew();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope makes these the same instances the parent fragment writes into and any
        // progress display reads.
        this.vModelImportNew = new ViewModelProvider(requireActivity())
                .get(VModelImportNew.class);
        this.vModelProgress = new ViewModelProvider(requireActivity())
                .get(VModelProgress.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_import_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindModel();
    }

    public final void initView(View view) {
        // dp1 dimension in pixels, multiplied by 60 for the divider; at 2 px that is 120 px.
        int divH = requireContext().getResources().getDimensionPixelSize(R.dimen.dp1);
        this.vCommitBtn = view.findViewById(R.id.btn_commit);
        // commitLsn is initialised with the fragment instance, so it is already set when attached
        // here.
        vCommitBtn.setOnClickListener(commitLsn);
        this.vContactList = view.findViewById(R.id.contact_import_news);
        vContactList.setLayoutManager(new LinearLayoutManager(requireContext()));
        vContactList.setAdapter(contactSelectAdapter);
        vContactList.addItemDecoration(new RecycleViewDividerPadLeft(
                0xFFCECECE, divH * 60));
        // Each selection change alters the selected count on the button, so it triggers a label
        // refresh.
        contactSelectAdapter.setOnSelectChangeLsn(new ContactSelectAdapter.SelectChangeListener() {
            @Override
            public void onChange() {
                updateSelectState();
            }
        });
    }

    public final void bindModel() {
        // The view lifecycle owner drops this observer when the view is destroyed, so a rebuilt
        // tab view registers a fresh one.
        vModelImportNew.observeData(getViewLifecycleOwner(), new Observer<List<SelectData<Contact>>>() {
            @Override
            public void onChanged(List<SelectData<Contact>> selectData) {
                contactSelectAdapter.setContacts(selectData);
                // Called after setContacts so the label matches the list just delivered.
                updateSelectState();
            }
        });
    }

    public final void updateSelectState() {
        // With 7 of 20 selected the label ends in "( 7 / 20 )"; counts come from the view model.
        vCommitBtn.setText(String.format(Locale.CHINA, "保存到本机 ( %d / %d )",
                vModelImportNew.selectCount(),
                vModelImportNew.totalCount()));
    }

    public final View.OnClickListener commitLsn = view -> {
        Log.d("ContactImportNew", "on commit lsn");
        ContentResolver resolver = requireContext().getContentResolver();

        // Subscribed anew on every click; observeOn moves items, completion and errors to the main
        // thread before the callbacks below update progress.
        vModelImportNew.importData(resolver)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Fires at subscription, ahead of any progress item, seeding progress with
                        // the current selected count.
                        vModelProgress.start(vModelImportNew.selectCount());
                        Log.d("ContactImportNew", "import start ");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Null signals success; the error consumer below passes a message instead.
                        vModelProgress.complete(null);
                        Log.d("ContactImportNew", "import complete ");
                    }
                })
                .subscribe(new Consumer<ImportProgress<Contact>>() {
                    @Override
                    public void accept(ImportProgress<Contact> contactImportProgress) throws Exception {
                        // Forwarded unchanged; the log shows index/total and the item's title.
                        vModelProgress.setProgress(contactImportProgress);
                        Log.d("ContactImportNew", "progress: " + contactImportProgress.getIndex()
                                + "/" + contactImportProgress.getTotal() + "   " + contactImportProgress.getTitle());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors skip doOnComplete, so on failure progress is completed only here,
                        // with a message.
                        vModelProgress.complete("导入失败");
                        throwable.printStackTrace();
                    }
                });
    };
}
