/*
 * Plain holder for a slot rule's values; ConfigParser maps the JSON keys slot_id, slot_type,
 * counter, delay, cap and interval onto these fields, the snake_case names becoming the camelCase
 * fields below.
 */
package app.ads.config;

// one slot's rule
public class RuleConfig {
    public String slotId;
    public int slotType;
    public int counter;
    public int delay;
    public int cap;
    public int interval;

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
