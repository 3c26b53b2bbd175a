package cyrivan.in.models;

/**
 * One schedule: its id, the message sent to the switchboard (appliance code then state) and the
 * fire time.
 */
public class GetScheduleInfoModel {

    long id;

    String switchName;

    String scheduleTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
