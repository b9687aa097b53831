/*
 * Keeps a thread-safe list of callbacks and hands each dispatched message to every one in turn,
 * while a static holder class carries one shared registry that is built when the holder is first
 * used.
 */
package app.observer;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry implements Dispatcher {
    /**
     * Copy-on-write list: each add or remove copies the backing array, and the loop in dispatch
     * walks a snapshot, so a callback may remove itself during dispatch without error.
     */
    public CopyOnWriteArrayList<Callback> listeners;

    public CallbackRegistry() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addCallback(Callback callback) {
        this.listeners.add(callback);
    }

    // forwards the message to every registered callback
    public void dispatch(String message) {
        // Registration does not reject null, so null entries can be stored, and this check skips
        // them.
        for (Callback callback : this.listeners) {
            if (callback != null) {
                callback.onMessage(message);
            }
        }
    }

    public void removeCallback(Callback callback) {
        this.listeners.remove(callback);
    }

    public static class InstanceHolder {
        public static final CallbackRegistry instance = new CallbackRegistry();
    }
}
