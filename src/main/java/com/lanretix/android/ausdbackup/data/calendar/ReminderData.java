package com.lanretix.android.ausdbackup.data.calendar;

/**
 * Holds one event reminder: the backed-up event id it belongs to, the minutes before the event
 * and the reminder method.
 */
public class ReminderData {
    private int eventId = 0;
    private int minutes = 0;
    private int method = 0;

    public ReminderData() {
    }

    public int getEventId() {
        return this.eventId;
    }

    public int getMethod() {
        return this.method;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
