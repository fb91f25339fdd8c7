/*
 * Plain mutable holder for one event's fields, with a getter and setter per field and no
 * validation or checks between fields. Every setter stores exactly what it receives, so nothing
 * here enforces, for example, that dtend falls after dtstart, or that rrule and duration agree.
 */
package com.lanretix.android.ausdbackup.data.calendar;

/**
 * Holds one calendar event in the current backup format, whose JSON names match the getters
 * (dtstart, dtend, rrule). Strings start as "" rather than null, but the setters accept null.
 */
public class EventData {
    /**
     * Starts at 0 until setId is called.
     */
    private long id = 0;
    private String title = "";
    private String description = "";
    /**
     * Both times start at 0 and are stored as longs with no unit conversion. Nothing here orders
     * them.
     */
    private long dtstart = 0;
    private long dtend = 0;
    /**
     * Starts at -1 while the other ints start at 0, so a 0 here only comes from setAccessLevel.
     * lastDate follows the same rule.
     */
    private int accessLevel = -1;
    private long calendarId = 0;
    private String eventTimeZone = "";
    /**
     * hasAlarm and allDay are kept as ints rather than booleans, so any int the caller sets is
     * kept.
     */
    private int hasAlarm = 0;
    /**
     * rrule and duration each start as "" and are stored side by side with no check between them.
     */
    private String rrule = "";
    private String duration = "";
    private long lastDate = -1;
    private String eventLocation = "";
    private String organizer = "";
    private int allDay = 0;
    private String accountName = "";
    private String accountType = "";

    public EventData() {
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public int getAllDay() {
        return this.allDay;
    }

    /**
     * Returns 0 until setCalendarId is called.
     */
    public long getCalendarId() {
        return this.calendarId;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the stored value as is, 0 when never set.
     */
    public long getDtend() {
        return dtend;
    }

    public long getDtstart() {
        return dtstart;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getEventLocation() {
        return this.eventLocation;
    }

    public String getEventTimeZone() {
        return this.eventTimeZone;
    }

    public int getHasAlarm() {
        return this.hasAlarm;
    }

    public long getId() {
        return this.id;
    }

    /**
     * A -1 here means no value was stored, unless setLastDate(-1) was called, which reads the
     * same.
     */
    public long getLastDate() {
        return this.lastDate;
    }

    public String getOrganizer() {
        return this.organizer;
    }

    public String getRrule() {
        return this.rrule;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Any int is kept, including -1, which then cannot be told apart from never set.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    /**
     * Stores the value with no check against dtend.
     */
    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Accepts null, after which getRrule returns null instead of "".
     */
    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
