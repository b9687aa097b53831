/*
 * CallbackRegistry implements this, handing each dispatched message to its added callbacks.
 */
package app.observer;

public interface Dispatcher {
    public void dispatch(String message);
}
