package cyrivan.in.models;

import java.util.List;

/**
 * GsmartModeAction is package-private, so code outside cyrivan.in.models can't name the
 * element type of actions.
 */
public class GsmartMode {

    String modeName;

    List<GsmartModeAction> actions;

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public List<GsmartModeAction> getActions() {
        return actions;
    }

    public void setActions(List<GsmartModeAction> actions) {
        this.actions = actions;
    }

    // The first argument is accepted but not stored.
    public GsmartMode(String unused, String modeName, List<GsmartModeAction> actions) {

        this.modeName = modeName;
        // The caller's list is kept by reference, so later changes to it show up here.
        this.actions = actions;

    }

    public GsmartMode() {

    }
}
