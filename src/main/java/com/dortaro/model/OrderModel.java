/*
 * Mutable holder pairing item data (itemId, itemName, arabicname, barcode, quantity, prices,
 * kitchenNote) with waiter, invoice, table, order and color ids, a kotStatus code and a
 * roomcaption. Every getter returns its field as stored and every setter assigns without checks.
 * Until set, ints read 0, doubles 0.0 and strings null, so callers can't tell an unset id from a
 * real zero.
 */
package com.dortaro.model;

public class OrderModel {

    private int waiterId;
    private int invoiceno;
    private String arabicname;
    private String barcode;
    private int tableId;
    private int orderId;
    /**
     * Plain int with no range check; zero or negative quantities are stored as given.
     */
    private int quantity;
    private int itemId;
    private int colorId;
    /**
     * A bare int code; this class attaches no meaning or allowed range to its values.
     */
    private int kotStatus;
    /**
     * itemPrice, itemPrice_original and itemPrice_last_changed are independent fields. No setter
     * copies one into another, so changing one price leaves the other two as they were, and
     * callers must keep them consistent.
     */
    private double itemPrice;
    private double itemPrice_original;
    private double itemPrice_last_changed;
    private String itemName;
    private String kitchenNote;
    /**
     * roomcaption is free text stored as given, separate from the numeric tableId.
     */
    private String roomcaption;

    public String getArabicname() {
        return arabicname;
    }

    public void setArabicname(String arabicname) {
        this.arabicname = arabicname;
    }

    public int getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(int invoiceno) {
        this.invoiceno = invoiceno;
    }

    public int getWaiterId() {
        return waiterId;
    }

    public void setWaiterId(int waiterId) {
        this.waiterId = waiterId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getRoomcaption() {
        return roomcaption;
    }

    public void setRoomcaption(String roomcaption) {
        this.roomcaption = roomcaption;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getKitchenNote() {
        return kitchenNote;
    }

    public void setKitchenNote(String kitchenNote) {
        this.kitchenNote = kitchenNote;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }


    public double getItemPrice_original() {
        return itemPrice_original;
    }

    public void setItemPrice_original(double itemPrice_original) {
        this.itemPrice_original = itemPrice_original;
    }

    public double getItemPrice_last_changed() {
        return itemPrice_last_changed;
    }

    public void setItemPrice_last_changed(double itemPrice_last_changed) {
        this.itemPrice_last_changed = itemPrice_last_changed;
    }

    public int getKotStatus() {
        return kotStatus;
    }

    public void setKotStatus(int kotStatus) {
        this.kotStatus = kotStatus;
    }
}
