/*
 * Formats byte sizes, durations in seconds and masked phone numbers as display text.
 */
package com.quavetia.app.transfer.utils;

import java.util.Locale;

public class TextFormat {

    public static String formatByteSize(long bytes) {
        // Units step by 1024 and show one decimal: 1536 gives 1.5KB, and sizes under 1024 print as
        // a whole count.
        if (bytes < 1024) {
            return String.format(Locale.CHINA, "%d字节", bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", (float) bytes * 1.0f / 1024);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", (float) bytes * 1.0f / (1024 * 1024));
        } else {
            return String.format(Locale.CHINA, "%.1fGB", (float) bytes * 1.0f / (1024 * 1024 * 1024));
        }
    }

    /**
     * Hours are not padded: 3725 gives 1:02:05, 125 gives 02:05, and anything under a minute
     * prints the plain seconds count with a suffix.
     */
    public static String formatTime(long seconds) {
        long second = seconds % 60;
        long minute = seconds / 60 % 60;
        long hour = seconds / 60 / 60;
        String secondStr = second >= 10 ? String.valueOf(second) : "0" + second;
        String minuteStr = minute >= 10 ? String.valueOf(minute) : "0" + minute;

        if (hour > 0) {
            return String.format(Locale.CHINA, "%d:%s:%s", hour, minuteStr, secondStr);
        } else {
            if (minute > 0) {
                return String.format(Locale.CHINA, "%s:%s", minuteStr, secondStr);
            } else {
                return String.format(Locale.CHINA, "%d秒", seconds);
            }
        }
    }

    public static String invisibleForPhone(String phone) {
        int length = phone.length();
        // Four characters starting near the middle are masked: for 11 digits, start is (11 - 4) /
        // 2 = 3, so 13812345678 becomes 138****5678. phone must not be null.
        int start = (length - (length + 1) / 3) / 2;
        int end = start + 4;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            if (i >= start && i < end) {
                builder.append("*");
            } else {
                builder.append(phone.substring(i, i + 1));
            }
        }

        return builder.toString();
    }
}
