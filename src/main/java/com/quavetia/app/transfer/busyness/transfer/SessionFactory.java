/*
 * Turns a finished handshake into a stored Session and back into the objects a later transfer
 * needs. createSessionFromConnection reads the BuildConnection's two ServerInfo sides and the IPs
 * that were bound to it. Each side's code is stored AES-encoded and then Base64-encoded.
 * remoteServer, localServer and codecOf undo that, first Base64 and then AES, to rebuild a
 * ServerInfo or a FullCodec from the stored row.
 */
package com.quavetia.app.transfer.busyness.transfer;

import com.quavetia.app.transfer.bo.DeviceInfo;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.busyness.transfer.codec.FullCodec;
import com.quavetia.app.transfer.busyness.transfer.codec.IDataCodec;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SessionFactory {

    /**
     * Needs a connection whose IPs were already bound by bindRemoteIp; otherwise remoteIpLast and
     * localIpLast are stored as null.
     */
    public static Session createSessionFromConnection(BuildConnection connection, String sessionId) {
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setRemoteDeviceName(connection.remote.getDevice().name);
        session.setRemoteDeviceBrand(connection.remote.getDevice().brand);
        session.setRemoteDeviceModel(connection.remote.getDevice().model);
        session.setRemoteIpLast(connection.getRemoteIp());
        session.setRemotePort(connection.remote.getPort());
        // Encodes with AES first and then Base64, which is the reverse of the read order in
        // remoteServer and codecOf.
        session.setRemoteCode(
                SecurityUtil.base64(
                        SecurityUtil.aesEncode(null, connection.remote.getCode())));
        // Joins name, brand and model with dashes, giving "name-brand-model".
        session.setRemoteName(
                String.format("%s-%s-%s", connection.remote.getDevice().name, connection.remote.getDevice().brand, connection.remote.getDevice().model)
        );
        session.setLocalCode(
                SecurityUtil.base64(
                        SecurityUtil.aesEncode(null, connection.local.getCode())));
        session.setLocalIpLast(connection.getLocalIp());
        // Each timestamp comes from its own call, so createTime and lastAccessTime can differ by a
        // millisecond.
        session.setCreateTime(System.currentTimeMillis());
        session.setLastAccessTime(System.currentTimeMillis());
        return session;
    }

    /**
     * Only the stored remoteIpLast is known, so the rebuilt ServerInfo has a one-element IP list.
     */
    public static ServerInfo remoteServer(Session session) {
        ServerInfo info = new ServerInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBrand(session.getRemoteDeviceBrand());
        deviceInfo.setModel(session.getRemoteDeviceModel());
        deviceInfo.setName(session.getRemoteDeviceName());
        info.setDevice(deviceInfo);

        List<String> ips = new ArrayList<>();
        ips.add(session.getRemoteIpLast());
        info.setIps(ips);
        info.setPort(session.getRemotePort());
        info.setCode(SecurityUtil.aesDecode(null, SecurityUtil.base64(session.getRemoteCode())));
        return info;
    }

    /**
     * The code set here is decoded from the stored local code; no ips or port are set.
     */
    public static ServerInfo localServer(Session session) {
        ServerInfo info = new ServerInfo();
        info.setDevice(DeviceInfo.local());
        info.setCode(SecurityUtil.aesDecode(null, SecurityUtil.base64(session.getLocalCode())));
        return info;
    }

    /**
     * Local code is passed first and remote code second, the same order BuildConnection uses for
     * its HalfCodec. If either decode yields null, requireNonNull throws a NullPointerException
     * instead of building a codec.
     */
    public static IDataCodec codecOf(Session session) {
        byte[] remoteCode = SecurityUtil.aesDecode(null, SecurityUtil.base64(session.getRemoteCode()));
        byte[] localCode = SecurityUtil.aesDecode(null, SecurityUtil.base64(session.getLocalCode()));
        return new FullCodec(Objects.requireNonNull(localCode), Objects.requireNonNull(remoteCode));
    }
}
