/*
 * Calendar-day key for a modification time, taken in the default time zone. Two keys are equal
 * when year, month and day of month all match.
 */
package com.soldetra.soldetra.ui.wirelessdisk.filemanager;

import com.soldetra.soldetra.ui.entity.U9File;

import java.util.Calendar;

public class DateKey {

    private int year;
    private int month;
    private int dayOfMonth;

    public DateKey(U9File file) {
        long lastModified = file.getLastModified();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastModified);
        // Calendar months start at zero, so January is 0.
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        year = c.get(Calendar.YEAR);
    }

    public DateKey(long lastModified) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastModified);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        year = c.get(Calendar.YEAR);
    }

    @Override
    public boolean equals(Object o) {
        // A null or a non-DateKey falls back to Object identity equality, which gives false.
        if (o == null || !(o instanceof DateKey)) return super.equals(o);
        DateKey key = (DateKey) o;
        return key.dayOfMonth == dayOfMonth && key.month == month && key.year == year;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, because equal keys always share it. Every
        // key also lands in the same hash bucket.
        return 0;
    }
}
