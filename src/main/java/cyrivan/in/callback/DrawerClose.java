/*
 * Declares one no-argument callback, close, left entirely to its implementer.
 */
package cyrivan.in.callback;

public interface DrawerClose {
    public void close();
}
