/*
 * Getters and setters only. No setter derives one amount from the others; each value is stored as
 * given.
 */
package com.dortaro.model;

/**
 * Amounts of one payment; all default to 0 until set.
 */
public class PaymentModel {

    private double amountRecieved;
    private double discountAmount;
    private double balanceAmount;

    public double getAmountRecieved() {
        return amountRecieved;
    }

    public void setAmountRecieved(double amountRecieved) {
        this.amountRecieved = amountRecieved;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }
}
