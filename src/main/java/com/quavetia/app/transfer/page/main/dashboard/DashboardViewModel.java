/*
 * Holds the dashboard's session list. It is loaded once from SessionRepo when the model is created
 * and sorted newest first, and sessions reported through onNewSession are prepended. Views receive
 * the list through observeSession.
 */
package com.quavetia.app.transfer.page.main.dashboard;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.repo.SessionRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DashboardViewModel extends ViewModel {

    private MutableLiveData<List<Session>> sessions;
    private MutableLiveData<Integer> changedItemIndex;

    public DashboardViewModel() {
        sessions = new MutableLiveData<>();
        changedItemIndex = new MutableLiveData<>();

        // initialize session data, newest first
        List<Session> allSession = SessionRepo.get().getAllSession();
        // Descending by create time because o2 is compared before o1, so a session created at 200
        // comes before one created at 100; Long.compare also avoids the overflow that subtracting
        // two longs could cause.
        Collections.sort(allSession, (o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
        sessions.setValue(allSession);
    }

    public void observeSession(@NonNull LifecycleOwner owner, @NonNull Observer<List<Session>> observer) {
        sessions.observe(owner, observer);
    }

    public void onNewSession(Session session) {
        List<Session> value = sessions.getValue();
        if (value == null) {
            value = new ArrayList<>();
        }
        // Inserts into the list instance already held and keeps newest-first order as long as each
        // new session is newer; postValue lets this run off the main thread and delivers the list
        // to observers on the main thread.
        value.add(0, session);
        sessions.postValue(value);
    }

}
