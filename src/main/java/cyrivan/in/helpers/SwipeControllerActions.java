/*
 * Empty left and right click callbacks, taking a position, that subclasses override as needed.
 */
package cyrivan.in.helpers;

public abstract class SwipeControllerActions {
    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

}
