/*
 * Holds the contacts carried by one message and sorts them against the device's contacts. The
 * constructor looks up the message and its session, then `loadContacts` parses the message extra
 * on an io thread and posts the list to `contacts`. `compareExistContacts`, triggered later,
 * groups device contacts by display name and splits the parsed list into new, mergeable and
 * identical entries. It posts each group and tracks progress in `status`. The three group getters
 * return empty lists until a comparison has posted.
 */
package com.quavetia.app.transfer.page.contact.input;

import android.content.ContentResolver;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.LoadState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.utils.ContactUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VModelContactImport extends ViewModel {

    /**
     * The running comparison, kept so that a new call or `onCleared` can cancel it.
     */
    public Disposable req;

    public final MutableLiveData<Session> session;

    public final MutableLiveData<SessionMessage> message;

    /**
     * Starts at `unload`, moves to `loading` on each comparison, then to `loadSuccess` or
     * `loadFail` on the main thread.
     */
    public final MutableLiveData<LoadState> status = new MutableLiveData<>(LoadState.unload);

    public final MutableLiveData<List<Contact>> contacts = new MutableLiveData<>();

    public final MutableLiveData<List<Contact>> classContactsNew = new MutableLiveData<>();

    public final MutableLiveData<List<Contact.MergeContact>> classContactsMerge = new MutableLiveData<>();

    public final MutableLiveData<List<Contact>> classContactsSame = new MutableLiveData<>();

    public VModelContactImport(long messageId) {
        SessionMessage messageById = SessionRepo.get().getMessageById(messageId);
        // An unknown id is reported, but construction continues with a null message and session,
        // so observers of `contacts` still receive a value.
        if (messageById == null) {
            UmengStatistic.reportInvalidMessageId(messageId, MessageType.contact);
        }
        Session sessionById = messageById == null ? null : SessionRepo.get().getSessionById(messageById.getSessionId());
        session = new MutableLiveData<>(sessionById);
        message = new MutableLiveData<>(messageById);
        loadContacts();
    }


    public List<Contact> getNew() {
        List<Contact> value = classContactsNew.getValue();
        if (value == null) value = new ArrayList<>();
        return value;
    }

    public List<Contact.MergeContact> getMerge() {
        List<Contact.MergeContact> value = classContactsMerge.getValue();
        if (value == null) value = new ArrayList<>();
        return value;
    }

    public List<Contact> getExist() {
        List<Contact> value = classContactsSame.getValue();
        if (value == null) value = new ArrayList<>();
        return value;
    }

    public void observeContacts(LifecycleOwner owner, Observer<List<Contact>> observer) {
        this.contacts.observe(owner, observer);
    }

    public boolean isLocalMessage() {
        // A missing message counts as local, while a message whose `getLocal` is null counts as
        // received.
        return message.getValue() == null || Boolean.TRUE.equals(message.getValue().getLocal());
    }

    public List<Contact> getContacts() {
        return this.contacts.getValue();
    }

    public final void loadContacts() {
        // `Single.just(1)` only starts the chain and its value is ignored. `postValue` is needed
        // because the result arrives on an io thread. Any error posts null, which the activity
        // shows as a lost message; this includes a parse result of null, which RxJava 2's `map`
        // turns into an error.
        Single.just(1)
                .map((i) -> {
                    SessionMessage msg = message.getValue();
                    String body = SessionRepo.get().getExtra(msg);
                    Gson gson = new Gson();
                    return (List<Contact>) gson.fromJson(body, new TypeToken<List<Contact>>() {
                    }.getType());
                })
                .subscribeOn(Schedulers.io())
                .subscribe(contacts::postValue, (t -> contacts.postValue(null)));
    }

    public void compareExistContacts(ContentResolver contentResolver) {
        // Cancelling the earlier request means only the latest comparison's groups are posted.
        if (req != null && !req.isDisposed()) {
            req.dispose();
            req = null;
        }
        // `setValue` must run on the main thread, so callers of this method must be on it; the
        // activity calls it from a dialog's dismiss listener.
        status.setValue(LoadState.loading);
        req = Single
                .just(contentResolver)
                .map(new Function<ContentResolver, HashMap<String, List<Contact>>>() {
                    @Override
                    public HashMap<String, List<Contact>> apply(@NonNull ContentResolver contentResolver) throws Exception {
                        // Keyed by display name, so two device contacts with the same name share
                        // one list; two entries named A give one key holding both.
                        HashMap<String, List<Contact>> existContact = new HashMap<>();
                        List<Contact> contacts = ContactUtil.loadContactOfDefaultAccount(contentResolver);
                        for (Contact contact : contacts) {
                            String displayName = contact.getDisplayName();
                            List<Contact> sameName = existContact.get(displayName);
                            if (sameName == null) {
                                sameName = new ArrayList<>();
                                existContact.put(displayName, sameName);
                            }
                            sameName.add(contact);
                        }
                        return existContact;
                    }
                })
                .doOnSuccess(new Consumer<HashMap<String, List<Contact>>>() {
                    @Override
                    public void accept(HashMap<String, List<Contact>> map) throws Exception {
                        List<Contact> contacts = getContacts();
                        List<Contact> contactsNew = new ArrayList<>();
                        List<Contact.MergeContact> contactsMerge = new ArrayList<>();
                        List<Contact> contactsSame = new ArrayList<>();

                        // Each parsed contact lands in exactly one group. No device contact with
                        // its name makes it new. Otherwise `mergeExist` compares it with all
                        // same-name device contacts, and it is mergeable if `hasNewData` reports
                        // something to add, identical if not.
                        for (int i = 0; i < contacts.size(); i++) {
                            Contact contact = contacts.get(i);
                            List<Contact> sameNameContacts = map.get(contact.getDisplayName());
                            if (sameNameContacts == null) {
                                contactsNew.add(contact);
                            } else {
                                Contact.MergeContact mergeCont = contact.mergeExist(sameNameContacts);
                                if (mergeCont.hasNewData()) {
                                    contactsMerge.add(mergeCont);
                                } else {
                                    contactsSame.add(contact);
                                }
                            }
                        }
                        classContactsNew.postValue(contactsNew);
                        classContactsMerge.postValue(contactsMerge);
                        classContactsSame.postValue(contactsSame);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((t) -> status.setValue(LoadState.loadSuccess), (t) -> status.setValue(LoadState.loadFail));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // `status` returns to `unload` only when `req` still reports itself undisposed at this
        // point.
        if (req != null && !req.isDisposed()) {
            req.dispose();
            status.setValue(LoadState.unload);
        }
    }

}
