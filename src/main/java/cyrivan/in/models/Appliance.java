/*
 * Mutable pair of an int position and a name string. The no-argument constructor leaves position
 * at zero and the name null until the setters run.
 */
package cyrivan.in.models;

public class Appliance {

    int position;

    String applName;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getApplName() {
        return applName;
    }

    public void setApplName(String applName) {
        this.applName = applName;
    }

    public Appliance(int position, String applName) {
        this.position = position;
        this.applName = applName;
    }

    public Appliance() {

    }
}
