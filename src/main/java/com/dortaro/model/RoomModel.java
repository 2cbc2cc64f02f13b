package com.dortaro.model;

/**
 * A room (PRoom) shown as a tab of tables.
 */
public class RoomModel {

    private int roomId;
    private String roomName;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
