/*
 * Packages a success result with its task so the listener callback runs wherever this Runnable is
 * executed.
 */
package app.task;

public class SlotSuccessNotifier implements Runnable {
    public final SlotConfigTask task;
    public final String data;

    public SlotSuccessNotifier(SlotConfigTask slotConfigTask, String data) {
        this.task = slotConfigTask;
        this.data = data;
    }

    /**
     * Fetches the task's listener at run time through SlotConfigTask, then passes it the stored
     * data.
     */
    @Override
    public void run() {
        // listener
        SlotConfigTask.getListener(this.task).onSuccess(this.data);
    }
}
