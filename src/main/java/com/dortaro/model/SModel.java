/*
 * Mutable holder for two ints, minsub and tablecount, with plain accessors; both stay 0 until set.
 */
package com.dortaro.model;

public class SModel {

    int minsub;
    int tablecount;

    public int getTablecount() {
        return tablecount;
    }

    public void setTablecount(int tablecount) {
        this.tablecount = tablecount;
    }

    public int getMinsub() {
        return minsub;
    }

    public void setMinsub(int minsub) {
        this.minsub = minsub;
    }
}
