/*
 * Models one SMS row and renders it for export. parse() reads each column by its position in
 * projection, so the cursor must have been queried with exactly that projection in that order.
 * toTableString builds a single comma-joined line, while print writes the same four values through
 * a CSVPrinter, and printTitle writes the matching header row. Lombok's @Data supplies the
 * accessors, equals, hashCode and toString.
 */
package com.quavetia.app.transfer.bo.sms;

import android.database.Cursor;
import android.provider.Telephony;

import com.google.gson.Gson;
import com.quavetia.app.base.utils.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.csv.CSVPrinter;

import lombok.Data;

@Data
public class SmsData {

    private static final String tag = "SmsData";

    /**
     * One formatter, shared by all instances, that turns epoch milliseconds into year-month-day
     * hour:minute:second text.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private int id, type;
    private String address, date, dateSend;
    /**
     * Epoch milliseconds of the message: date when positive, otherwise date_sent when positive,
     * otherwise 0.
     */
    private long pTime = 0;
    private int read, seen, status;
    private String body;
    private int person, protocol, replayPathPresent;
    private String serviceCenter;
    private int locked, errorCode;
    private String subject;

    /**
     * Order matters, because parse reads cursor columns by their index in this array.
     */
    public static final String[] projection = new String[]{
            "_id",
            "type",
            "address",
            "date",
            "date_sent",
            "read",
            "seen",
            "status",
            "body",
            "person",
            "protocol",
            "reply_path_present",
            "service_center",
            "locked",
            "error_code",
            "subject",
    };

    // column name -> position in projection
    private static final HashMap<String, Integer> propIndex = new HashMap<String, Integer>() {
        {
            // Static fields initialize in textual order, so projection already exists when this
            // map is filled.
            for (int i = 0; i < projection.length; i++) {
                put(projection[i], i);
            }
        }
    };


    public static SmsData parse(Cursor cursor) {
        SmsData res = new SmsData();
        res.id = cursor.getInt(propIndex.get("_id"));
        res.type = cursor.getInt(propIndex.get("type"));
        res.address = cursor.getString(propIndex.get("address"));
        long time = cursor.getLong(propIndex.get("date"));
        // A zero or negative timestamp leaves the text null. For example, date 0 with date_sent
        // 1000 gives a null date, a formatted dateSend, and a pTime of 1000.
        if (time > 0) {
            res.date = dateFormat.format(new Date(time));
            res.pTime = time;
        }

        time = cursor.getLong(propIndex.get("date_sent"));
        if (time > 0) {
            res.dateSend = dateFormat.format(new Date(time));
            // date_sent sets pTime only when date did not.
            if (res.pTime == 0) {
                res.pTime = time;
            }
        }

        res.read = cursor.getInt(propIndex.get("read"));
        res.seen = cursor.getInt(propIndex.get("seen"));
        res.status = cursor.getInt(propIndex.get("status"));
        res.body = cursor.getString(propIndex.get("body"));
        res.person = cursor.getInt(propIndex.get("person"));
        res.protocol = cursor.getInt(propIndex.get("protocol"));
        res.replayPathPresent = cursor.getInt(propIndex.get("reply_path_present"));
        res.serviceCenter = cursor.getString(propIndex.get("service_center"));
        res.locked = cursor.getInt(propIndex.get("locked"));
        res.errorCode = cursor.getInt(propIndex.get("error_code"));
        res.subject = cursor.getString(propIndex.get("subject"));
        return res;
    }

    public String toTableString(){
        // Falls back to dateSend, then to an empty string, when date is missing.
        String date = this.date;
        if(date == null) {
            date = dateSend;
            if (date == null){
                date = "";
            }
        }

        // Only the inbox type is labelled received; every other type value, not just sent, is
        // labelled sent.
        String type = this.type == Telephony.Sms.MESSAGE_TYPE_INBOX ? "收件" : "发件";

        // Tabs, newlines and carriage returns are removed so each message stays on one line.
        String body = this.body != null
                ? this.body.replaceAll("\t", "")
                        .replaceAll("\n", "")
                        .replaceAll("\r", "")
                        : "";

        // Produces "type,date,address,body"; a null address prints as the text null.
        return String.format(Locale.CHINA,"%s,%s,%s,%s", type,date,address,body);
    }

    public void print(CSVPrinter printer) throws IOException {
        String date = this.date;
        if (date == null) {
            date = dateSend;
            if (date == null) {
                date = "";
            }
        }

        String type = this.type == Telephony.Sms.MESSAGE_TYPE_INBOX ? "收件" : "发件";

        // Unlike toTableString, the body keeps its line breaks; any quoting is left to the
        // printer's CSV format.
        String body = this.body != null ? this.body : "";

        // A write failure is logged with the record as JSON and rethrown, so the export fails.
        try {
            printer.printRecord(type, date, address, body);
        } catch (IOException e) {
            Logger.d(tag, "csv out put fail ...");
            Logger.d(tag, new Gson().toJson(this));
            throw e;
        }
    }

    public static void printTitle(CSVPrinter printer) throws IOException {
        // The header columns follow the order print writes: type, time, sender or recipient,
        // content.
        printer.printRecord("类型","时间","发/收件人","内容");
    }
}
