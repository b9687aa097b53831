/*
 * Carries one request's result, either the body text or the saved file path, so it can be posted
 * as a Runnable to that request's success callback.
 */
package app.net;

/**
 * <p>处理后回调到主线程
 */
public class SuccessTask implements Runnable {
    public final HttpRequest owner;
    public final String result;

    public SuccessTask(HttpRequest owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        HttpRequest.getCallback(owner).onSuccess(result);
    }
}
