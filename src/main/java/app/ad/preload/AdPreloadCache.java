package app.ad.preload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdPreloadCache {
    // seconds by slot id, as the slot config gives them
    public final Map<String, Integer> intervals = new ConcurrentHashMap<>();

    public void setInterval(String slotId, int seconds) {
        this.intervals.put(slotId, seconds);
    }

    public static class InstanceHolder {
        public static final AdPreloadCache INSTANCE = new AdPreloadCache();
    }
}
