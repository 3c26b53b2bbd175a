package cyrivan.in.models;

/**
 * One appliance of a switch mode, saved with Gson: whether the mode turns it on, the topic and
 * action that switch it, its type and its shown name.
 */
public class ModeSelectorModel {

    boolean checked;

    String pub;

    String action;

    String devicetype;

    String name;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ModeSelectorModel{checked=" + checked + ", pub=" + pub + ", action=" + action
                + ", devicetype=" + devicetype + ", name=" + name + "}";
    }
}
