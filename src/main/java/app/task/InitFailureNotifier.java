/*
 * Runnable posted to the main thread that gives a failure message to the listener of the InitTask
 * it holds.
 */
package app.task;

public class InitFailureNotifier implements Runnable {
    public final InitTask task;
    public final String data;

    public InitFailureNotifier(InitTask initTask, String data) {
        this.task = initTask;
        this.data = data;
    }

    @Override
    public void run() {
        // listener
        InitTask.getListener(this.task).onFailure(this.data);
    }
}
