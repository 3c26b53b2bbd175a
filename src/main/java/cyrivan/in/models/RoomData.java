package cyrivan.in.models;

import java.util.List;

/**
 * One room of UserCustomData: its id, the user's name for it and the user's appliance names.
 */
public class RoomData {

    int id;

    String name;

    List<Appliance> appliances;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Appliance> getAppliances() {
        return appliances;
    }

    public void setAppliances(List<Appliance> appliances) {
        this.appliances = appliances;
    }

    public RoomData(int id, String name, List<Appliance> appliances) {
        this.id = id;
        this.name = name;
        this.appliances = appliances;
    }

    public RoomData() {

    }
}
