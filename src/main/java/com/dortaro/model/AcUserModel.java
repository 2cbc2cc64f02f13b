package com.dortaro.model;

/**
 * A row of AcUser (UserID, UserName, Password, StOrSdorOt); the employee screens reuse it for
 * Pnationality (id, name).
 */
public class AcUserModel {

    private int useriD;
    private String username;
    private String password;
    private int stsdot;

    public int getUseriD() {
        return useriD;
    }

    public void setUseriD(int useriD) {
        this.useriD = useriD;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStsdot() {
        return stsdot;
    }

    public void setStsdot(int stsdot) {
        this.stsdot = stsdot;
    }
}
