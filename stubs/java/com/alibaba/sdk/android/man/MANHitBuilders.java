// Stand-in for Alibaba Mobile Analytics (MAN) com.alibaba.sdk.android.man.MANHitBuilders (MAN SDK, not served by the registry): only the members this app calls.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for analytics hits.
 */
public class MANHitBuilders {

    /**
     * A custom event: its id, properties and duration in milliseconds, built into one map.
     */
    public static class MANCustomHitBuilder {

        private final String eventId;
        private final Map<String, String> properties = new HashMap<>();
        private long durationOnEvent;

        public MANCustomHitBuilder(String eventId) {
            this.eventId = eventId;
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public long getDurationOnEvent() {
            return durationOnEvent;
        }

        public void setDurationOnEvent(long durationOnEvent) {
            this.durationOnEvent = durationOnEvent;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(properties);
            hit.put("eventId", eventId == null ? "" : eventId);
            hit.put("duration", String.valueOf(durationOnEvent));
            return hit;
        }
    }
}
