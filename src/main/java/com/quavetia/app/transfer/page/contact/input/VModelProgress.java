/*
 * Tracks one import run as separate LiveData fields for a progress screen. A run goes reset, then
 * start with the total, then setProgress for each emitted ImportProgress, then complete. Observers
 * are notified of importing, complete and the current index, and read total and title on demand.
 */
package com.quavetia.app.transfer.page.contact.input;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.Objects;

public class VModelProgress extends ViewModel {
    public final MutableLiveData<Boolean> importing = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> complete = new MutableLiveData<>(false);
    public final MutableLiveData<String> completeFailMsg = new MutableLiveData<>();
    public final MutableLiveData<Integer> total = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> currentIndex = new MutableLiveData<>(0);
    public final MutableLiveData<String> currentTitle = new MutableLiveData<>();
    public final MutableLiveData<Integer> failCount = new MutableLiveData<>(0);

    public VModelProgress() {
    }

    public boolean isComplete() {
        // Never null in practice, since complete starts false and is only ever set to true or
        // false.
        return Objects.requireNonNull(this.complete.getValue());
    }

    /**
     * Leaves complete and completeFailMsg untouched, so a finished earlier run still reads
     * complete unless reset is called first.
     */
    public void start(int total) {
        this.importing.setValue(true);
        this.total.setValue(total);
        this.currentIndex.setValue(0);
        this.currentTitle.setValue(null);
        this.failCount.setValue(0);
    }

    public void setProgress(ImportProgress<?> progress) {
        this.total.setValue(progress.getTotal());
        // Stored 1-based: the third item of ten has index 2 and shows as 3 of 10.
        this.currentIndex.setValue(progress.getIndex() + 1);
        this.currentTitle.setValue(progress.getTitle());
        // Failures accumulate over the run; failCount starts at 0, so requireNonNull holds.
        if (!progress.isSuccess())
            this.failCount.setValue(Objects.requireNonNull(this.failCount.getValue()) + 1);
    }

    public void complete(String failMsg) {
        this.complete.setValue(true);
        this.completeFailMsg.setValue(failMsg);
    }

    public void reset() {
        this.importing.setValue(false);
        this.complete.setValue(false);
        this.completeFailMsg.setValue(null);
        this.total.setValue(0);
        this.currentIndex.setValue(0);
        this.currentTitle.setValue(null);
        this.failCount.setValue(0);
    }

    public void observeImporting(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        this.importing.observe(lifecycleOwner, observer);
    }

    public void observeComplete(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        this.complete.observe(lifecycleOwner, observer);
    }

    /**
     * Only index changes notify here; total() and tip() are read alongside the new index.
     */
    public void observeProgress(LifecycleOwner lifecycleOwner, Observer<Integer> observer) {
        this.currentIndex.observe(lifecycleOwner, observer);
    }

    public int total() {
        Integer integer = this.total.getValue();
        return integer == null ? 0 : integer;
    }

    public String tip() {
        // Null before the first setProgress and after start or reset.
        return this.currentTitle.getValue();
    }
}
