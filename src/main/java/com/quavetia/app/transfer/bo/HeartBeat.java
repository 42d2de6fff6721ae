/*
 * Records the times of one round-trip probe; start is set by start() and the other fields by
 * callers.
 */
package com.quavetia.app.transfer.bo;

import java.util.Locale;

import lombok.Data;

@Data
public class HeartBeat {

    private long start = 0;
    private long receive = 0;
    private long end = 0;

    public static HeartBeat start() {
        HeartBeat beat = new HeartBeat();
        beat.start = System.currentTimeMillis();
        return beat;
    }

    /**
     * Half of end minus start is shown, so a 120 ms round trip reads 60ms; receive of -1 gives the
     * fixed timeout text.
     */
    public String delayMessage() {
        if (this.receive == -1) {
            return "10+ s";
        }
        long res = (end - start) / 2;
        return String.format(Locale.CHINA, "%dms", res);
    }

    public boolean isFail() {
        return receive < 0;
    }


}
