/*
 * Holds one network account's key, secret and slotId, which ConfigParser reads from the JSON keys
 * key, secret and slot_id.
 */
package app.ads.config;

// one ad network account
public class SdkConfig {
    public String key;
    public String secret;
    public String slotId;

    public void setKey(String key) {
        this.key = key;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }
}
