package com.dortaro.model;

/**
 * One sold line of a counter report (X/Z): item, its category and its quantity and amount.
 */
public class CounterSalesModelForReport {

    private String itemname;
    private String deptName;
    private float quantity;
    private double amount;

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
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
