/*
 * Immutable value naming one IP address with its name, index and IpType.
 */
package com.quavetia.app.transfer.bo;

import com.quavetia.app.transfer.enums.IpType;

public class IpAddress {

    public final String name;
    public final int index;
    public final IpType type;
    public final String ip;

    public IpAddress(String name, int index, IpType type, String ip) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.ip = ip;
    }

}
