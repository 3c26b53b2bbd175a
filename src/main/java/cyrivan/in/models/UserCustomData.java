/*
 * Pairs a phone string with a list of RoomData. The constructor and setRooms store the given list
 * reference itself, and the no-argument form leaves both fields null.
 */
package cyrivan.in.models;

import java.util.List;

public class UserCustomData {

    private String phone;

    private List<RoomData> rooms;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<RoomData> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomData> rooms) {
        this.rooms = rooms;
    }

    public UserCustomData(String phone, List<RoomData> rooms) {

        this.phone = phone;
        this.rooms = rooms;

    }

    public UserCustomData() {

    }
}
