/*
 * Plain holder with getters and setters only. AddressRecyclerAdapter shows name, addr and phone.
 */
package com.dortaro.model;

/**
 * A delivery customer's name, address and phone, with the id of the delivery employee.
 */
public class AddressModel {

    private String name;
    private String addr;
    private String phone;
    /**
     * An int id, not a name. It is 0 until set.
     */
    private int delivery;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }
}
