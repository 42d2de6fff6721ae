/*
 * Turns the server's port and IP list into share URLs. The first IP becomes the main address,
 * which is observed through LiveData, and the remaining IPs become the spare list that the screen
 * reads directly.
 */
package com.quavetia.app.transfer.page.uc;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.bo.ServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WifiShareVModel extends ViewModel {

    private static final String FORMAT_ADDRESS = "http://%s:%d/share/self/archive";

    public MutableLiveData<ServerInfo> localInfo = new MutableLiveData<>();

    /**
     * Starts as an empty list; that same list is emptied and refilled in place on each update, and
     * no new value is posted for it.
     */
    public final MutableLiveData<List<String>> moreAddress = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<String> mainAddress = new MutableLiveData<>();


    public void setServerInfo(ServerInfo info) {
        localInfo.postValue(info);

        int port = info.getPort();
        List<String> ips = info.getIps();

        // With no IPs the main address is posted as null and nothing else changes.
        if (ips == null || ips.size() == 0) {
            mainAddress.postValue(null);
            return;
        }

        List<String> moreAddresses = moreAddress.getValue();
        Objects.requireNonNull(moreAddresses).clear();

        for (int i = 1; i < ips.size(); i++) {
            // %d without a grouping flag prints the port as plain digits whatever the locale.
            moreAddresses.add(String.format(Locale.CHINA, FORMAT_ADDRESS
                    , ips.get(i)
                    , port
            ));
        }
        String address = String.format(Locale.CHINA, FORMAT_ADDRESS
                , ips.get(0)
                , port
        );
        mainAddress.postValue(address);
    }

    public List<String> getMoreAddress() {
        return moreAddress.getValue();
    }

    public void observeServer(LifecycleOwner owner, Observer<String> observer) {
        mainAddress.observe(owner, observer);
    }


}
