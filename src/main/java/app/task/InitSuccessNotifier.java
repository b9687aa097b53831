/*
 * Runnable posted to the main looper that hands an InitTask's success data to that task's listener
 * when run.
 */
package app.task;

public class InitSuccessNotifier implements Runnable {
    public final InitTask task;
    public final String data;

    public InitSuccessNotifier(InitTask initTask, String data) {
        this.task = initTask;
        this.data = data;
    }

    @Override
    public void run() {
        // listener
        InitTask.getListener(this.task).onSuccess(this.data);
    }
}
