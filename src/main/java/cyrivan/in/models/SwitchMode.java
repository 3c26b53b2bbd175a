/*
 * Named mode holding a list of ModeSelectorModel entries. The constructor and setActions keep the
 * caller's list reference, so later changes to that list show through getActions.
 */
package cyrivan.in.models;

import java.util.List;

public class SwitchMode {

    String name;

    List<ModeSelectorModel> actions;

    public SwitchMode(String name, List<ModeSelectorModel> actions) {

        this.name = name;
        this.actions = actions;

    }

    public SwitchMode() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ModeSelectorModel> getActions() {
        return actions;
    }

    public void setActions(List<ModeSelectorModel> actions) {
        this.actions = actions;
    }
}
