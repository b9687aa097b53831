/*
 * Holds what ConfigParser reads from an ad config's JSON: network accounts under conf, and
 * hide_close as hideClose.
 */
package app.ads.config;

public class AdConfig {
    public NetworkConfig conf;
    public float hideClose;

    public void setConf(NetworkConfig conf) {
        this.conf = conf;
    }

    public void setHideClose(float hideClose) {
        this.hideClose = hideClose;
    }
}
