package app.task;

/**
 * Runnable posted to the main thread that gives a failure message to the listener of the
 * SlotConfigTask it holds.
 */
public class SlotFailureNotifier implements Runnable {
    public final SlotConfigTask task;
    public final String data;

    public SlotFailureNotifier(SlotConfigTask slotConfigTask, String data) {
        this.task = slotConfigTask;
        this.data = data;
    }

    @Override
    public void run() {
        // listener
        SlotConfigTask.getListener(this.task).onFailure(this.data);
    }
}
