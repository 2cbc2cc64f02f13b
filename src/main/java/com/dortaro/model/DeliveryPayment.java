/*
 * Plain holder with getters and setters and no checks. Unlike AddressModel, delivery here is text
 * rather than an id, and amt holds the order amount as a double.
 */
package com.dortaro.model;

/**
 * A held delivery order waiting for payment: invoice, customer, delivery employee and amount.
 */
public class DeliveryPayment {

    /**
     * The invoice number that identifies the held order.
     */
    private int invno;
    private String name;
    private String address;
    private String phone;
    private String delivery;
    private double amt;

    public int getInvno() {
        return invno;
    }

    public void setInvno(int invno) {
        this.invno = invno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public double getAmt() {
        return amt;
    }

    public void setAmt(double amt) {
        this.amt = amt;
    }
}
