/*
 * Template Runnable: run calls work, prints any Throwable and passes it to onFailure, and then
 * calls onFinish in every case.
 */
package app.task;

public abstract class BaseTask implements Runnable {
    @Override // override Runnable
    public final void run() {
        try {
            this.work();
        } catch (Throwable e) {
            e.printStackTrace();
            // child catch
            this.onFailure(e);
        }
        finally {
            // Runs even when work or onFailure throws.
            this.onFinish();
        }
    }

    public abstract void onFinish();
    public abstract void onFailure(Throwable e);
    public abstract void work();
}
