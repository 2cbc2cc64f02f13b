/*
 * Mutable holder for a modName, amount and barcode with plain accessors. The fields are
 * package-private, so other classes in com.dortaro.model can reach them without the getters.
 */
package com.dortaro.model;

public class Modifiers {

    String modName;
    double amount;
    String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getModName() {
        return modName;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
