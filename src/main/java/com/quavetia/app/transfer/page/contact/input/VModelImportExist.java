/*
 * Wraps contacts in `SelectData` entries for a selectable list and exposes them as LiveData;
 * `totalCount` reads the size of the current list.
 */
package com.quavetia.app.transfer.page.contact.input;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.ui.contact.SelectData;

import java.util.ArrayList;
import java.util.List;

public class VModelImportExist extends ViewModel {

    public final MutableLiveData<List<SelectData<Contact>>> contacts = new MutableLiveData<>();

    /**
     * Each call replaces the whole list with freshly wrapped entries, and `setValue` means it must
     * run on the main thread.
     */
    public void setData(List<Contact> contacts) {
        List<SelectData<Contact>> selectList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++)
            selectList.add(new SelectData<>(contacts.get(i)));
        this.contacts.setValue(selectList);
    }

    public void observeData(LifecycleOwner owner, Observer<List<SelectData<Contact>>> observer) {
        this.contacts.observe(owner, observer);
    }

    /**
     * Returns 0 before the first `setData`.
     */
    public int totalCount() {
        List<SelectData<Contact>> value = this.contacts.getValue();
        return value != null ? value.size() : 0;
    }

}
