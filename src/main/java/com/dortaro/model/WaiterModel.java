package com.dortaro.model;

/**
 * The user taking orders; its userID is written as the waiter of each order line.
 */
public class WaiterModel {

    private int userID;
    private String userName;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
