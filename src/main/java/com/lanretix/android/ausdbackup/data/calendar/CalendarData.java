/*
 * Plain mutable holder for one calendar row's columns, with a getter and setter per field and no
 * checks, defaults or conversions beyond the initial values. Each setter stores exactly what it is
 * given, so fields that start as "" can still end up null.
 */
package com.lanretix.android.ausdbackup.data.calendar;

/**
 * Holds one calendar row. The calSync columns start as null, since restore writes them only when
 * they are non-empty; the other strings start as "".
 */
public class CalendarData {
    private String name = "";
    private String calendarDisplayName = "";
    /**
     * The two int columns start at 0, so a row that never had them set cannot be told apart from
     * one that stored 0.
     */
    private int calendarColor = 0;
    private int syncEvents = 0;
    private String accountName = "";
    private String accountType = "";
    /**
     * Held as text like the other string columns; nothing here parses or checks the value.
     */
    private String calendarAccessLevel = "";
    private String calendarTimeZone = "";
    private String ownerAccount = "";
    /**
     * All ten calSync slots follow one pattern: a null start, a plain getter and a plain setter,
     * with no link between them.
     */
    private String calSync1 = null;
    private String calSync2 = null;
    private String calSync3 = null;
    private String calSync4 = null;
    private String calSync5 = null;
    private String calSync6 = null;
    private String calSync7 = null;
    private String calSync8 = null;
    private String calSync9 = null;
    private String calSync10 = null;

    /**
     * The only constructor takes no arguments; every value is filled in afterwards through the
     * setters.
     */
    public CalendarData() {
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getCalendarAccessLevel() {
        return this.calendarAccessLevel;
    }

    public int getCalendarColor() {
        return this.calendarColor;
    }

    public String getCalendarDisplayName() {
        return this.calendarDisplayName;
    }

    public String getCalendarTimeZone() {
        return this.calendarTimeZone;
    }

    /**
     * The calSync getters return null for any slot never set, so code reading them has to allow
     * for null.
     */
    public String getCalSync1() {
        return this.calSync1;
    }

    public String getCalSync10() {
        return this.calSync10;
    }

    public String getCalSync2() {
        return this.calSync2;
    }

    public String getCalSync3() {
        return this.calSync3;
    }

    public String getCalSync4() {
        return this.calSync4;
    }

    public String getCalSync5() {
        return this.calSync5;
    }

    public String getCalSync6() {
        return this.calSync6;
    }

    public String getCalSync7() {
        return this.calSync7;
    }

    public String getCalSync8() {
        return this.calSync8;
    }

    public String getCalSync9() {
        return this.calSync9;
    }

    /**
     * Returns "" only when setName was never called; after setName(null) it returns null.
     */
    public String getName() {
        return this.name;
    }

    public String getOwnerAccount() {
        return this.ownerAccount;
    }

    public int getSyncEvents() {
        return this.syncEvents;
    }

    /**
     * Stores the value as given, with no trimming or null check.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCalendarAccessLevel(String calendarAccessLevel) {
        this.calendarAccessLevel = calendarAccessLevel;
    }

    /**
     * Any int is kept as it is, including negative values.
     */
    public void setCalendarColor(int calendarColor) {
        this.calendarColor = calendarColor;
    }

    public void setCalendarDisplayName(String calendarDisplayName) {
        this.calendarDisplayName = calendarDisplayName;
    }

    public void setCalendarTimeZone(String calendarTimeZone) {
        this.calendarTimeZone = calendarTimeZone;
    }

    /**
     * Passing "" replaces the initial null with "", which then reads as a value that was set but
     * is empty.
     */
    public void setCalSync1(String calSync1) {
        this.calSync1 = calSync1;
    }

    public void setCalSync10(String calSync10) {
        this.calSync10 = calSync10;
    }

    public void setCalSync2(String calSync2) {
        this.calSync2 = calSync2;
    }

    public void setCalSync3(String calSync3) {
        this.calSync3 = calSync3;
    }

    public void setCalSync4(String calSync4) {
        this.calSync4 = calSync4;
    }

    public void setCalSync5(String calSync5) {
        this.calSync5 = calSync5;
    }

    public void setCalSync6(String calSync6) {
        this.calSync6 = calSync6;
    }

    public void setCalSync7(String calSync7) {
        this.calSync7 = calSync7;
    }

    public void setCalSync8(String calSync8) {
        this.calSync8 = calSync8;
    }

    public void setCalSync9(String calSync9) {
        this.calSync9 = calSync9;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    /**
     * Any int is accepted; nothing here limits the value to 0 or 1.
     */
    public void setSyncEvents(int syncEvents) {
        this.syncEvents = syncEvents;
    }
}
