/*
 * Plain holder with getters and setters only. quantity is a float, so fractional quantities fit,
 * and amount is a double. Fields stay 0 or null until set.
 */
package com.dortaro.model;

/**
 * One sold line for the item reports: name, quantity and amount.
 */
public class ItemSoldModel {

    private String itemName;
    private float quantity;
    private double amount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
