/*
 * Holds the loaded call log entries and the user's selection for the picker screen, and as a
 * ViewModel it survives configuration changes. The selection set is changed in place and never
 * reposted, so observers only hear about the entry list and the two option flags. Every change to
 * the selection ends in updateSelectArea, which recomputes both flags from the set and the list.
 * The methods must run on the main thread because they call setValue.
 */
package com.quavetia.app.transfer.page.call;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.call.CallLogInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class VModelCallLogSelect extends ViewModel {

    public final MutableLiveData<List<CallLogInfo>> data = new MutableLiveData<>();
    /**
     * The LinkedHashSet keeps entries in the order they were added. selected() and every method
     * that changes the selection depend on this value never being null.
     */
    public final MutableLiveData<Set<CallLogInfo>> selected = new MutableLiveData<>(new LinkedHashSet<>());
    public final MutableLiveData<Boolean> selected200 = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> selectedAll = new MutableLiveData<>(false);

    public void observeData(LifecycleOwner owner, Observer<List<CallLogInfo>> observer) {
        data.observe(owner, observer);
    }

    public Set<CallLogInfo> selected() {
        return Objects.requireNonNull(selected.getValue());
    }

    public boolean isSelected(CallLogInfo item) {
        return selected().contains(item);
    }

    public void toggle(CallLogInfo item) {
        Set<CallLogInfo> raw = Objects.requireNonNull(selected.getValue());
        if (!raw.remove(item)) {
            raw.add(item);
        }
        updateSelectArea();
    }

    public int selectedCount() {
        return selected().size();
    }

    public int totalCount() {
        return data.getValue() != null ? data.getValue().size() : 0;
    }

    /**
     * Runs the query on the calling thread, newest first by the default sort order. It empties the
     * selection before publishing so that no entry from an earlier load stays selected, and then
     * recomputes both option flags for the new list.
     */
    @SuppressLint("MissingPermission")
    public void loadData(ContentResolver resolver) {
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, CallLogInfo.projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        List<CallLogInfo> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(CallLogInfo.parse(cursor));
            }
            cursor.close();
        }
        Objects.requireNonNull(selected.getValue()).clear();
        data.setValue(list);
        updateSelectArea();
    }

    /**
     * Derives both option flags from the current set. The all flag is on when the set and the list
     * have the same size, and that includes 0 of 0 when nothing is loaded.
     */
    public final void updateSelectArea() {
        Set<CallLogInfo> selectedCallLog = new HashSet<>(Objects.requireNonNull(selected.getValue()));
        List<CallLogInfo> allCallLog = new ArrayList<>();
        if (data.getValue() != null) {
            allCallLog.addAll(data.getValue());
        }
        if (selectedCallLog.size() == allCallLog.size()) {
            selectedAll.setValue(true);
            selected200.setValue(selectedCallLog.size() >= 200);
        } else {
            selectedAll.setValue(false);
        }
        // count how many of the leading entries are selected, up to 200
        int count = 0;
        for (int i = 0; i < allCallLog.size(); i++) {
            if (!selectedCallLog.contains(allCallLog.get(i))) {
                break;
            }
            count++;
            if (count >= 200) {
                break;
            }
        }
        // This sets the final value of the 200 flag, which is on only when the first 200 list
        // entries are all selected. For example, with 150 entries all selected, the all flag is on
        // and the 200 flag stays off.
        selected200.setValue(count >= 200);
    }

    /**
     * Replaces any manual selection. When the 200 flag is off it selects the first min(200, size)
     * entries, and otherwise it clears everything. With 150 entries the flag stays off afterwards,
     * so pressing again selects them again instead of clearing.
     */
    public void toggle200() {
        boolean select200 = Objects.requireNonNull(selected200.getValue());
        List<CallLogInfo> allCallLog = new ArrayList<>();
        if (data.getValue() != null) {
            allCallLog.addAll(data.getValue());
        }
        Set<CallLogInfo> raw = Objects.requireNonNull(selected.getValue());
        raw.clear();
        if (!select200) {
            for (int i = 0; i < Math.min(200, allCallLog.size()); i++) {
                raw.add(allCallLog.get(i));
            }
        }
        updateSelectArea();
    }

    /**
     * Either clears the set or adds the whole list to it. Adding into the existing set keeps
     * entries already picked ahead of the rest in insertion order.
     */
    public void toggleAll() {
        boolean isAllSelect = Objects.requireNonNull(selectedAll.getValue());
        if (isAllSelect) {
            Objects.requireNonNull(selected.getValue()).clear();
        } else {
            List<CallLogInfo> list = data.getValue();
            if (list != null) {
                Objects.requireNonNull(selected.getValue()).addAll(list);
            }
        }
        updateSelectArea();
    }

    public void observeSelect200(LifecycleOwner owner, Observer<Boolean> observer) {
        selected200.observe(owner, observer);
    }

    public void observeSelectAll(LifecycleOwner owner, Observer<Boolean> observer) {
        selectedAll.observe(owner, observer);
    }
}
