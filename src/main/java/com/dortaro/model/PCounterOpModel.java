/*
 * Mutable holder of six ints (counteropid, dayopen, cntype, cashierId, sessionId, ccode), date and
 * time strings, and a startCash double. Accessors read and write the fields directly with no
 * parsing or checks.
 */
package com.dortaro.model;

public class PCounterOpModel {
    int counteropid;
    /**
     * Kept as an int rather than a boolean; this class gives its values no meaning.
     */
    int dayopen;
    int cntype;
    /**
     * Date and time are plain strings; nothing here parses or validates them, so they keep
     * whatever format the caller supplies.
     */
    String date;
    String time;
    int cashierId;
    int sessionId;
    int ccode;

    public double getStartCash() {
        return startCash;
    }

    public void setStartCash(double startCash) {
        this.startCash = startCash;
    }

    /**
     * Declared after its accessors, which Java allows; like the other numbers it starts at 0.0
     * until set.
     */
    double startCash;
    public int getCounteropid() {
        return counteropid;
    }

    public void setCounteropid(int counteropid) {
        this.counteropid = counteropid;
    }

    public int getDayopen() {
        return dayopen;
    }

    public void setDayopen(int dayopen) {
        this.dayopen = dayopen;
    }

    public int getCntype() {
        return cntype;
    }

    public void setCntype(int cntype) {
        this.cntype = cntype;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCashierId() {
        return cashierId;
    }

    public void setCashierId(int cashierId) {
        this.cashierId = cashierId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getCcode() {
        return ccode;
    }

    public void setCcode(int ccode) {
        this.ccode = ccode;
    }
}
