/*
 * Mutable bean describing a table: its id, its roomId and roomCaption, a tablecaption, tableSubNo
 * and tableSubMin counters, a ResetNo and a hold flag. Accessors assign and return the fields with
 * no validation or links between them.
 */
package com.dortaro.model;

public class TableModel {

    private int tableId;
    private int roomId;
    private String tablecaption;
    private String roomCaption;
    private int tableSubNo;
    /**
     * Capitalised field name. setResetNo can assign it without this. because its parameter resetNo
     * differs in case, so there is no shadowing.
     */
    private int ResetNo;
    /**
     * Exposed through isHoldFlag, following the bean naming for booleans; it reads false until
     * set.
     */
    private boolean holdFlag;
    private int tableSubMin;

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getTablecaption() {
        return tablecaption;
    }

    public void setTablecaption(String tablecaption) {
        this.tablecaption = tablecaption;
    }

    public String getRoomCaption() {
        return roomCaption;
    }

    public void setRoomCaption(String roomCaption) {
        this.roomCaption = roomCaption;
    }

    public int getTableSubNo() {
        return tableSubNo;
    }

    public void setTableSubNo(int tableSubNo) {
        this.tableSubNo = tableSubNo;
    }

    public int getResetNo() {
        return ResetNo;
    }

    public void setResetNo(int resetNo) {
        ResetNo = resetNo;
    }

    public boolean isHoldFlag() {
        return holdFlag;
    }

    public void setHoldFlag(boolean holdFlag) {
        this.holdFlag = holdFlag;
    }

    public int getTableSubMin() {
        return tableSubMin;
    }

    public void setTableSubMin(int tableSubMin) {
        this.tableSubMin = tableSubMin;
    }
}
