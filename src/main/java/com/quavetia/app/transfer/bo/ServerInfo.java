package com.quavetia.app.transfer.bo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * What a peer needs to reach this device: device names, addresses, port and the secret code its
 * keys are derived from. Travels as JSON in the QR code and in the connect request.
 */
@Data
public class ServerInfo {

    private DeviceInfo device;
    private List<String> ips;
    private int port;
    private byte[] code;

    /**
     * This device on the given addresses and port, with a fresh random code, so each call renews
     * the key.
     */
    public static ServerInfo local(List<IpAddress> ips, int port) {
        ServerInfo info = new ServerInfo();
        info.device = DeviceInfo.local();
        info.ips = new ArrayList<>();
        for (IpAddress ip : ips) {
            info.ips.add(ip.ip);
        }
        info.port = port;
        info.code = new byte[16];
        new SecureRandom().nextBytes(info.code);
        return info;
    }
}
