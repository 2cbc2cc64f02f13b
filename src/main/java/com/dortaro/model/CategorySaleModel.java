/*
 * Mutable bean holding a name, a roomcaption and a totalsalesamt double. Accessors read and write
 * the fields directly with no checks, so unset strings stay null and the amount stays 0.0.
 */
package com.dortaro.model;

public class CategorySaleModel {
    private String name;
    private String roomcaption;
    private double totalsalesamt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomcaption() {
        return roomcaption;
    }

    public void setRoomcaption(String roomcaption) {
        this.roomcaption = roomcaption;
    }

    public double getTotalsalesamt() {
        return totalsalesamt;
    }

    public void setTotalsalesamt(double totalsalesamt) {
        this.totalsalesamt = totalsalesamt;
    }
}
