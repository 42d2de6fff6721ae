/*
 * Holds the loaded contacts and the set of selected contacts for the selector screen. `loadData`
 * reads the default account's contacts with RxJava on an io thread, then publishes the list on the
 * main thread and clears the selection. Selection methods change the set in place without emitting
 * a new LiveData value, so callers must refresh their views themselves. Set membership follows
 * `Contact`'s `equals` and `hashCode`.
 */
package com.quavetia.app.transfer.page.contact.select;

import android.content.ContentResolver;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.contact.Contact;
import com.quavetia.app.transfer.enums.LoadState;
import com.quavetia.app.transfer.utils.ContactUtil;
import com.quavetia.app.transfer.utils.PinyinComparator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SelectVModel extends ViewModel {

	public static final String tag = "SelectVModel";
	public final MutableLiveData<LoadState> loadState = new MutableLiveData<>(LoadState.unload);
	public final MutableLiveData<List<Contact>> contactData = new MutableLiveData<>(new ArrayList<>());
	public final MutableLiveData<Set<Contact>> selected = new MutableLiveData<>(new HashSet<>());
	/**
	 * Holds the load subscription: non-null while a load runs, and it stays set after success. It
	 * returns to null on error, so a new load can start.
	 */
	public Disposable requestContactData;

	public int totalCount(){
		List<Contact> data = contactData.getValue();
		return data != null ? data.size() : 0;
	}

	public int selectedCount(){
		// `requireNonNull` relies on the set being created non-null and never replaced in this
		// class.
		return Objects.requireNonNull(selected.getValue()).size();
	}


	public List<Contact> getSelected() {
		Set<Contact> contacts = Objects.requireNonNull(selected.getValue());
		List<Contact> list = new ArrayList<>(contacts);
		PinyinComparator comparator = new PinyinComparator();
		Collections.sort(list, (lc, rc) -> comparator.compare(lc.getDisplayName(), rc.getDisplayName()));
		return list;
	}

	public void toggleSelectAll() {
		// With 2 of 5 selected, all 5 are added; with 5 of 5, the selection is cleared.
		if (!(selectedCount() >= totalCount())) {
			List<Contact> data = contactData.getValue();
			// 添加全部选择
			if (data != null) {
				Objects.requireNonNull(selected.getValue()).addAll(data);
			}
		} else {
			// 清除选择
			Objects.requireNonNull(selected.getValue()).clear();
		}
	}

	public void toggle(Contact contact) {
		Set<Contact> contacts = Objects.requireNonNull(selected.getValue());
		// `remove` returns false when the contact is absent, so one call either removes or adds.
		if (!contacts.remove(contact)) {
			contacts.add(contact);
		}
	}

	public boolean isSelected(Contact contact) {
		Set<Contact> contacts = Objects.requireNonNull(selected.getValue());
		return contacts.contains(contact);
	}


	public void loadData(ContentResolver cr) {
		// Calls made while a subscription is held do nothing, so repeated permission callbacks
		// start only one load.
		if (requestContactData != null) {
			return;
		}
		// `postValue` is used because the caller's thread is not assumed. The callbacks below can
		// use `setValue` because `observeOn` moves them to the main thread.
		loadState.postValue(LoadState.loading);
		// 异步获取联系人信息数据
		requestContactData = Single.just(cr).map(r -> ContactUtil.loadContactOfDefaultAccount(cr))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSuccess(contacts -> {
					// 更新联系人数据并清空选择
					List<Contact> data = new ArrayList<>(contacts);
					contactData.setValue(data);
					// Selections from an earlier list are cleared so they can't refer to contacts
					// missing from the new one.
					Objects.requireNonNull(SelectVModel.this.selected.getValue()).clear();
					loadState.setValue(LoadState.loadSuccess);
				})
				.doOnError(error -> {
					requestContactData = null;
					loadState.setValue(LoadState.loadFail);
				})
				.subscribe(list -> {
					Log.d(tag, "load " + list.size() + " contacts");
				}, error -> {
					Log.d(tag, "load contacts fail: " + error.getMessage());
				});
	}

	public void observeData(LifecycleOwner owner, Observer<List<Contact>> observer) {
		contactData.observe(owner, observer);
	}

	@Override
	public void onCleared() {
		super.onCleared();
		// Disposing stops a pending load from writing into a model that is no longer in use.
		if (requestContactData != null && !requestContactData.isDisposed()) {
			requestContactData.dispose();
			requestContactData = null;
		}
	}
}
