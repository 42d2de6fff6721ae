/*
 * Holds the home screen's shared state as LiveData: the attached transfer service, this device's
 * ServerInfo, and the chosen remote target. The self value is derived only from the service
 * through refreshKey: attaching or refreshing sets it from refreshKey, and detaching clears it.
 * The target value is written by scan results and cancel actions and read back by getRemote.
 */
package com.quavetia.app.transfer.page.main.home;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.service.transfer.ITransferService;

public class HomeViewModel extends ViewModel{

    /**
     * Value stays null until attachService is called, and refreshServer and
     * waitForSessionBuildRequest do nothing useful while it is null.
     */
    public final MutableLiveData<ITransferService> transferService;

    public final MutableLiveData<ServerInfo> self;

    public final MutableLiveData<ServerInfo> target;

    public final MutableLiveData<BuildConnection> sessionBuilding;

    public HomeViewModel(){
        transferService = new MutableLiveData<>();
        self = new MutableLiveData<>();
        target = new MutableLiveData<>();
        sessionBuilding = new MutableLiveData<>();
    }

    public ServerInfo getLocal() {
        return self.getValue();
    }

    public ServerInfo getRemote() {
        return target.getValue();
    }

    public void attachService(ITransferService service){
        transferService.setValue(service);
        // setValue requires the main thread; a null service yields null self info, which the
        // fragment shows as the placeholder image.
        self.setValue(service != null ? service.refreshKey() : null);
    }

    public void detachService(){
        transferService.setValue(null);
        self.setValue(null);
    }
    public void refreshServer(){
        ITransferService service = transferService.getValue();
        self.setValue(service != null ? service.refreshKey() : null);
    }

    public void observeSelfInfo(LifecycleOwner lifecycleOwner, Observer<ServerInfo> observer) {
        self.observe(lifecycleOwner, observer);
    }

    public void observeConnectTarget(LifecycleOwner lifecycleOwner, Observer<ServerInfo> observer) {
        target.observe(lifecycleOwner, observer);
    }

    public void setConnectTarget(ServerInfo server){
        // postValue may be called from any thread, but the new value is not visible to getRemote
        // or observers until the main thread processes it.
        target.postValue(server);
    }

    public void connectCancel(){
        // Unlike setConnectTarget this uses setValue, so it must run on the main thread and takes
        // effect immediately.
        target.setValue(null);
    }

    public void waitForSessionBuildRequest(BuildConnection session){
        // Without an attached service the request is silently dropped.
        ITransferService service = transferService.getValue();
        if (service != null){
            service.waitForSessionBuildRequest(session);
        }
    }
}
