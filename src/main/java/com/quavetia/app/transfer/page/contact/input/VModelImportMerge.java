/*
 * Holds merge-candidate contacts for a selection screen and imports the chosen ones as an RxJava
 * stream. setData publishes every entry as selected. The screen observes the list, toggles flags
 * and reads counts. importData then emits one ImportProgress per selected entry, with its
 * position, total, name and whether its insert call succeeded.
 */
package com.quavetia.app.transfer.page.contact.input;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.ui.contact.SelectData;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VModelImportMerge extends ViewModel {
    /**
     * Null until setData runs; every reader below treats that as an empty list.
     */
    public final MutableLiveData<List<SelectData<Contact.MergeContact>>> contacts = new MutableLiveData<>();

    /**
     * Replaces the whole list with every entry selected. As with any LiveData setValue, this must
     * run on the main thread, and a null argument throws.
     */
    public void setData(List<Contact.MergeContact> contacts) {
        List<SelectData<Contact.MergeContact>> temp = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            temp.add(new SelectData<>(contacts.get(i)).setSelected(true));
        }
        this.contacts.setValue(temp);
    }

    public void observeData(LifecycleOwner lifecycleOwner, Observer<List<SelectData<Contact.MergeContact>>> observer) {
        this.contacts.observe(lifecycleOwner, observer);
    }

    public int totalCount() {
        List<SelectData<Contact.MergeContact>> datas = this.contacts.getValue();
        return datas == null ? 0 : datas.size();
    }

    /**
     * Counts the flags in place without building a list; three entries with one cleared gives 2.
     */
    public int selectCount() {
        List<SelectData<Contact.MergeContact>> items = this.contacts.getValue();
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) ++count;
        }
        return count;
    }

    /**
     * Builds a new list in display order, so the result is unaffected by later toggles.
     */
    public final List<Contact.MergeContact> getSelected() {
        final List<SelectData<Contact.MergeContact>> current = this.contacts.getValue();
        List<Contact.MergeContact> contacts = new ArrayList<>();
        if (current == null) return contacts;

        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).isSelected()) {
                contacts.add(current.get(i).data);
            }
        }
        return contacts;
    }

    public Observable<ImportProgress<Contact.MergeContact>> importData(ContentResolver resolver) {
        // The selection is captured when importData is called, not when the stream is subscribed.
        final List<Contact.MergeContact> selected = getSelected();
        // range(0, n) emits 0 to n-1; with nothing selected it completes with no items. Nothing
        // runs until subscription, each subscription repeats every insert, and the work runs on an
        // io thread.
        return Observable.range(0, selected.size())
                .map(new Function<Integer, ImportProgress<Contact.MergeContact>>() {
                    @Override
                    public ImportProgress<Contact.MergeContact> apply(Integer integer) throws Exception {
                        // Index and total come from the captured list, e.g. the second of five
                        // gives index 1, total 5.
                        ImportProgress<Contact.MergeContact> progress = ImportProgress.index(selected.get(integer), integer, selected.size());
                        progress.setTitle(progress.data.name);
                        return progress;
                    }
                }).map(new Function<ImportProgress<Contact.MergeContact>, ImportProgress<Contact.MergeContact>>() {
                    @Override
                    public ImportProgress<Contact.MergeContact> apply(ImportProgress<Contact.MergeContact> progress) throws Exception {
                        // Only the two checked exceptions mark an entry failed and let the stream
                        // continue; any other exception ends it through onError and skips the
                        // remaining entries.
                        try {
                            progress.data.buildInsertOps(resolver);
                            progress.setSuccess(true);
                        } catch (OperationApplicationException | RemoteException e) {
                            progress.setSuccess(false);
                            progress.setFailMsg("导入失败");
                        }
                        return progress;
                    }
                }).subscribeOn(Schedulers.io());
    }
}
