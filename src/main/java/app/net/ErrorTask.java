/*
 * Carries one request's failure so it can be posted as a Runnable and delivered to that request's
 * error callback.
 */
package app.net;

/**
 * <p>处理后回调到主线程
 */
public class ErrorTask implements Runnable {
    public final HttpRequest owner;
    public final Throwable error;

    public ErrorTask(HttpRequest owner, Throwable error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        HttpRequest.getCallback(owner).onError(error);
    }
}
