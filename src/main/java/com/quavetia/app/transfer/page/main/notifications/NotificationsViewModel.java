/*
 * Keeps the user-center state as two LiveData values: the current account and whether features are
 * unlocked. The account starts from UserServer and is replaced through setAccount. Unlock is
 * computed on request from VIP status or device authorisation.
 */
package com.quavetia.app.transfer.page.main.notifications;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;

public class NotificationsViewModel extends ViewModel {

    public final MutableLiveData<UserAccount> account;

    public final MutableLiveData<Boolean> hasUnlock;

    public NotificationsViewModel(){
        hasUnlock = new MutableLiveData<>(false);
        // Seeding from UserServer lets hasLogin answer correctly before any setAccount post
        // arrives.
        account = new MutableLiveData<>(UserServer.get().getAccount());
    }

    public void observeAccount(LifecycleOwner lifecycleOwner, Observer<UserAccount> observer) {
        account.observe(lifecycleOwner, observer);
    }

    public void observeUnlock(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        hasUnlock.observe(lifecycleOwner, observer);
    }

    public boolean hasLogin() {
        return account.getValue() != null;
    }

    public void setAccount(UserAccount user) {
        // Posted, so it is safe off the main thread but reaches observers and hasLogin only after
        // the main loop runs.
        account.postValue(user);
    }

    public void checkUnlockState(DeviceAuthManager dm) {
        // Unlocked when either check holds; VIP is tested first, so isDeviceAuthorized is not
        // called for VIP users.
        hasUnlock.postValue(UserServer.get().isVip() || dm.isDeviceAuthorized());
    }
}
