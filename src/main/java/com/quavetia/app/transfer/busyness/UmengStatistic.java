/*
 * Builds event maps for analytics reporting and hands each one, with an event id, to reportAction.
 * init keeps the Application in a static field. Ports and counts are put into the maps as strings,
 * while the invalid message id stays a long.
 */
package com.quavetia.app.transfer.busyness;

import android.app.Application;

import com.quavetia.app.transfer.bo.DeviceInfo;
import com.quavetia.app.transfer.enums.MessageType;

import java.util.HashMap;

public class UmengStatistic {

    public static Application context;

    public static void init(Application ctx) {
        context = ctx;
    }

    public static void reportError(Throwable e) {
    }

    public static void reportScanCodeSuccess(String state, int port, DeviceInfo deviceInfo,
                                             int ipCount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", state);
        map.put("port", String.valueOf(port));
        // The same fixed channel value is also sent with the scan-fail and pay-entry events.
        map.put("channel", "appCMOfficial");
        map.put("ipcount", String.valueOf(ipCount));
        // Without device info the brand, model and name keys are left out rather than set to null.
        if (deviceInfo != null) {
            map.put("brand", deviceInfo.getBrand());
            map.put("model", deviceInfo.getModel());
            map.put("name", deviceInfo.getName());
        }
        reportAction("scan-qr-success", map);
    }

    public static void reportShareSelf() {
    }


    public static void reportPayEntry(String entry) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("entry", entry);
        map.put("channel", "appCMOfficial");
        reportAction("pay-entry", map);
    }

    public static void reportScanCodeFail(String error) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", error);
        map.put("channel", "appCMOfficial");
        reportAction("scan-qr-fail", map);
    }


    public static void reportSendMessage(MessageType messageType) {
        HashMap<String, Object> map = new HashMap<>();
        // A null type is reported as the literal "_null", while reportInvalidMessageId uses
        // "unknown" for the same case.
        map.put("msgType", messageType != null ? messageType.name() : "_null");
        reportAction("send-event", map);
    }

    public static void reportConnectSuccess(String src, String target, String srcBrand,
                                            String targetBrand) {
        HashMap<String, Object> map = new HashMap<>();
        // String.format prints null as "null", so src "a" and target null give the link "a->null";
        // the brands are joined the same way.
        map.put("link", String.format("%s->%s", src, target));
        map.put("brand", String.format("%s->%s", srcBrand, targetBrand));
        reportAction("connect-success", map);
    }

    // 无效的messageId,进行上报
    public static void reportInvalidMessageId(long messageId, MessageType messageType) {
        HashMap<String, Object> map = new HashMap<>();
        // Unlike port and ipcount, the id is put as a boxed long, not a string.
        map.put("messageId", messageId);
        map.put("messageType", messageType != null ? messageType.name() : "unknown");
        reportAction("invalid-msg", map);
    }

    // 无效的session id, 进行上报
    public static void reportInvalidSessionId(String sessionId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        reportAction("invalid-session", map);
    }

    // Event reporting is disabled; events are dropped here.
    public static void reportAction(String eventId, HashMap<String, Object> map) {
    }
}
