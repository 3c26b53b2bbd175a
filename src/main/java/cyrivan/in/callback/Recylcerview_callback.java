/*
 * Single varargs callback; callers and implementers must agree on argument order and types.
 */
package cyrivan.in.callback;

public interface Recylcerview_callback {

    void getCallback(Object... objects);
}
