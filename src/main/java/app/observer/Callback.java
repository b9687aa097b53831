/*
 * Single-method listener that receives one text message each time a dispatcher pushes it.
 */
package app.observer;

public interface Callback {
    public void onMessage(String message);
}
