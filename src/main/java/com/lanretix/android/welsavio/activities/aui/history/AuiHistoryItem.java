package com.lanretix.android.welsavio.activities.aui.history;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the address book backup history: the backup's address id, date, entry count and
 * protect flag as the backup search returns them. The newest backup is marked current.
 */
public class AuiHistoryItem {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String addressId;
    private final String date;
    private final int count;
    private final String protect;
    private boolean current = false;

    public AuiHistoryItem(String addressId, String date, int count, String protect) {
        this.addressId = addressId;
        this.date = date;
        this.count = count;
        this.protect = protect;
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * The backup date, or null when the server's text does not parse.
     */
    public Date getDate() {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.JAPANESE).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * The server marks a protected backup with "1".
     */
    public boolean isProtected() {
        return "1".equals(protect);
    }

    /**
     * True while the backup can still be protected, that is while it is not.
     */
    public boolean isInfected() {
        return !isProtected();
    }

    public void markAsCurrent() {
        current = true;
    }

    /**
     * The current (newest) backup is the one restored from.
     */
    public boolean isResolved() {
        return current;
    }
}
