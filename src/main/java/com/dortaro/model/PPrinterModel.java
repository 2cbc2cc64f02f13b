package com.dortaro.model;

/**
 * A row of PPrinter: a network KOT printer with its id, name, IP and port.
 */
public class PPrinterModel {

    private int pID;
    private String pName;
    private String printerIP;
    private int pPort;

    public int getpID() {
        return pID;
    }

    public void setpID(int pID) {
        this.pID = pID;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        this.printerIP = printerIP;
    }

    public int getpPort() {
        return pPort;
    }

    public void setpPort(int pPort) {
        this.pPort = pPort;
    }
}
