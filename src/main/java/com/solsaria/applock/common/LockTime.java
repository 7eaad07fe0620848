/*
 * Holds a daily time window as start and end hour and minute, and turns either end into epoch
 * milliseconds on the current date.
 */
package com.solsaria.applock.common;

import java.io.Serializable;
import java.util.Calendar;

public class LockTime implements Serializable {
    public int startH, startM, endH, endM;

    public LockTime(int startH, int startM, int endH, int endM) {
        this.startH = startH;
        this.startM = startM;
        this.endH = endH;
        this.endM = endM;
    }

    /**
     * Calendar.getInstance starts from now, and milliseconds are not cleared, so the result can be
     * up to 999 ms past the minute.
     */
    public long getStartTimeToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, startH);
        c.set(Calendar.MINUTE, startM);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Both ends use today's date, so a window such as 22:00 to 06:00 gives an end time earlier
     * than the start time.
     */
    public long getEndTimeToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, endH);
        c.set(Calendar.MINUTE, endM);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }
}
