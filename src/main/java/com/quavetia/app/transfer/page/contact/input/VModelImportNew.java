/*
 * Holds newly found contacts for a selection screen and imports the chosen ones as an RxJava
 * stream. setData publishes every entry as selected, and the screen toggles flags and reads
 * counts. importData emits one ImportProgress per selected contact, titled with its display name
 * and marked by whether its insert call succeeded.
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

public class VModelImportNew extends ViewModel {
    /**
     * Null until setData runs, which the counting and selection methods treat as empty.
     */
    public final MutableLiveData<List<SelectData<Contact>>> contacts = new MutableLiveData<>();

    /**
     * Every contact starts selected; setValue must run on the main thread, and a null list throws.
     */
    public void setData(List<Contact> contacts) {
        List<SelectData<Contact>> temp = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            temp.add(new SelectData<>(contacts.get(i)).setSelected(true));
        }
        this.contacts.setValue(temp);
    }

    public void observeData(LifecycleOwner lifecycleOwner, Observer<List<SelectData<Contact>>> observer) {
        this.contacts.observe(lifecycleOwner, observer);
    }

    public int totalCount() {
        List<SelectData<Contact>> datas = this.contacts.getValue();
        return datas == null ? 0 : datas.size();
    }

    /**
     * Builds the whole selected list just to take its size.
     */
    public int selectCount() {
        return getSelected().size();
    }

    /**
     * Returns a new list in display order, empty when no data has been set.
     */
    public final List<Contact> getSelected() {
        final List<SelectData<Contact>> current = this.contacts.getValue();
        List<Contact> contacts = new ArrayList<>();
        if (current == null) return contacts;

        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).isSelected()) {
                contacts.add(current.get(i).data);
            }
        }
        return contacts;
    }

    public Observable<ImportProgress<Contact>> importData(ContentResolver resolver) {
        // The snapshot fixes which contacts are imported; toggles after this call have no effect
        // on the stream.
        final List<Contact> selected = getSelected();
        // Emits 0 to n-1 once subscribed, on an io thread; an empty selection completes at once,
        // and resubscribing repeats the inserts.
        return Observable.range(0, selected.size())
                .map(new Function<Integer, ImportProgress<Contact>>() {
                    @Override
                    public ImportProgress<Contact> apply(Integer integer) throws Exception {
                        ImportProgress<Contact> progress = ImportProgress.index(selected.get(integer), integer, selected.size());
                        progress.setTitle(progress.data.getDisplayName());
                        return progress;
                    }
                }).map(new Function<ImportProgress<Contact>, ImportProgress<Contact>>() {
                    @Override
                    public ImportProgress<Contact> apply(ImportProgress<Contact> progress) throws Exception {
                        // A caught exception only marks this contact failed; other exceptions
                        // terminate the stream and skip the rest.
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
