/*
 * Lists the device's site-local IP addresses, each tagged with its interface name, an index within
 * that interface and an IPv4 or IPv6 type. A non-empty transfer.localIp system property replaces
 * the scan with that single IPv4 entry. ipDataToString renders each address as text. A
 * SocketException during the scan returns whatever was collected up to that point, which may be an
 * empty list.
 */
package com.quavetia.app.transfer.utils;

import com.quavetia.app.transfer.bo.IpAddress;
import com.quavetia.app.transfer.enums.IpType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络工具类
 */
public class NetUtils {

    public static List<IpAddress> localIp() {

        List<IpAddress> list = new ArrayList<>();
        // The system property "transfer.localIp" (e.g. 127.0.0.1) replaces the interface scan.
        String fixedIp = System.getProperty("transfer.localIp");
        if (fixedIp != null && !fixedIp.isEmpty()) {
            list.add(new IpAddress("transfer.localIp", 0, IpType.ipV4, fixedIp));
            return list;
        }
        try {
            for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements(); ) {
                NetworkInterface networkInterface = enumeration.nextElement();
                // The index restarts at 0 for every interface and rises only for addresses that
                // are actually added.
                int number = 0;
                for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();

                    // Site-local means the IPv4 ranges 10/8, 172.16/12 and 192.168/16 or the IPv6
                    // range fec0::/10; other addresses, including link-local ones, are skipped.
                    if (address.isSiteLocalAddress()) {
                        byte[] data = address.getAddress();

                        String ipString = ipDataToString(data);
                        IpType ipType = data.length == 4 ? IpType.ipV4 : IpType.ipV6;
                        if (!"127.0.0.1".equals(ipString) && !"0:0:0:0:0:0:0:1".equals(ipString)) {
                            list.add(new IpAddress(networkInterface.getName(), number++, ipType, ipString));
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Gives dotted decimal for 4 bytes, eight colon-separated hex groups with no zero compression
     * for 16 bytes (fe80::1 becomes fe80:0:0:0:0:0:0:1), and an empty string for any other length.
     */
    public static String ipDataToString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        if (data.length == 4) {
            // Java bytes are signed, so masking with 0xff turns -64 back into 192.
            stringBuilder.append(data[0] & 0xff);
            stringBuilder.append(".");
            stringBuilder.append(data[1] & 0xff);
            stringBuilder.append(".");
            stringBuilder.append(data[2] & 0xff);
            stringBuilder.append(".");
            stringBuilder.append(data[3] & 0xff);

        } else if (data.length == 16) {
            ShortBuffer shortBuffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).asShortBuffer();
            while (shortBuffer.hasRemaining()) {
                stringBuilder.append(stringBuilder.length() == 0 ? "" : ":")
                        .append(Integer.toHexString(shortBuffer.get() & 0xffff));
            }
        }
        return stringBuilder.toString();
    }

}
