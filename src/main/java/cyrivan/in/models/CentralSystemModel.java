/*
 * Mutable bean holding one room's identifiers, publish and subscribe strings, device type and
 * action, switch state, network name, child details, a selection flag, a float and a mode string.
 * Each field is read and written through a plain getter and setter pair. No method derives one
 * field from another, so every value is whatever a caller last stored. Two getters share the
 * selection flag, and the mode string is exposed under a name that differs from its field.
 */
package cyrivan.in.models;

public class CentralSystemModel {

    String roomName;

    String roomImage;

    String roomId;

    String roomPub;

    String roomSub;

    String roomAppliance;

    String deviceType;

    String deviceAction;

    /**
     * Starts as the text "0.0" rather than null, so getSwitch_state returns that string on a fresh
     * instance until setSwitch_state replaces it.
     */
    String switch_state = "0.0";

    String ssid;

    String childName;

    String chileId;

    String childMobile;

    String child_rooms;

    String selected_child;

    /**
     * Wrapper type, so it starts null; isSelected and getSelected both read this one field, and
     * setSelected writes it.
     */
    Boolean isSelected;

    /**
     * Primitive float, so a new instance holds 0.0 until setTresh is called.
     */
    float tresh;

    String switch_modes;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPub() {
        return roomPub;
    }

    public void setRoomPub(String roomPub) {
        this.roomPub = roomPub;
    }

    public String getRoomSub() {
        return roomSub;
    }

    public void setRoomSub(String roomSub) {
        this.roomSub = roomSub;
    }

    public String getRoomAppliance() {
        return roomAppliance;
    }

    public void setRoomAppliance(String roomAppliance) {
        this.roomAppliance = roomAppliance;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceAction() {
        return deviceAction;
    }

    public void setDeviceAction(String deviceAction) {
        this.deviceAction = deviceAction;
    }

    public String getSwitch_state() {
        return switch_state;
    }

    public void setSwitch_state(String switch_state) {
        this.switch_state = switch_state;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Unboxes the Boolean field, so setSelected must first have stored a non-null value; otherwise
     * the unboxing throws a NullPointerException.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChileId() {
        return chileId;
    }

    public void setChileId(String chileId) {
        this.chileId = chileId;
    }

    public String getChildMobile() {
        return childMobile;
    }

    public void setChildMobile(String childMobile) {
        this.childMobile = childMobile;
    }

    public String getChild_rooms() {
        return child_rooms;
    }

    public void setChild_rooms(String child_rooms) {
        this.child_rooms = child_rooms;
    }

    public String getSelected_child() {
        return selected_child;
    }

    public void setSelected_child(String selected_child) {
        this.selected_child = selected_child;
    }

    /**
     * Returns the field as a Boolean without unboxing, so it yields null when setSelected was
     * never called or was given null.
     */
    public Boolean getSelected() {
        return isSelected;
    }

    public float getTresh() {
        return tresh;
    }

    public void setTresh(float tresh) {
        this.tresh = tresh;
    }

    /**
     * Lists every field except switch_modes; string fields appear in single quotes, while
     * isSelected and tresh are printed bare, so an unset flag shows as isSelected=null.
     */
    @Override
    public String toString() {
        return "CentralSystemModel{" +
                "roomName='" + roomName + '\'' +
                ", roomImage='" + roomImage + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomPub='" + roomPub + '\'' +
                ", roomSub='" + roomSub + '\'' +
                ", roomAppliance='" + roomAppliance + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceAction='" + deviceAction + '\'' +
                ", switch_state='" + switch_state + '\'' +
                ", ssid='" + ssid + '\'' +
                ", childName='" + childName + '\'' +
                ", chileId='" + chileId + '\'' +
                ", childMobile='" + childMobile + '\'' +
                ", child_rooms='" + child_rooms + '\'' +
                ", selected_child='" + selected_child + '\'' +
                ", isSelected=" + isSelected +
                ", tresh=" + tresh +
                '}';
    }

    /**
     * Reads switch_modes, which only setSelected_Switch_Mode writes and which stays null on a new
     * instance.
     */
    public String getSelected_Switch_Mode() {
        return switch_modes;
    }

    public void setSelected_Switch_Mode(String selected_switch_mode) {
        this.switch_modes = selected_switch_mode;
    }
}
