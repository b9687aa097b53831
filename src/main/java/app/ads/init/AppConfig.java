/*
 * Process-wide SDK settings shared through the Holder singleton: the app key, the channel and the
 * debug and tracking flags. Callers set them before running tasks; SdkLog writes to the log only
 * while debug is true.
 */
package app.ads.init;

public class AppConfig {
    public String key;
    // the 16-character AES key that StringCrypto uses
    public String channel;
    public boolean debug;
    // sent as the test pair of every query
    public boolean tracking;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isTracking() {
        return this.tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, and every caller gets that
     * same object.
     */
    public static class Holder {
        public static final AppConfig INSTANCE = new AppConfig();
    }
}
