// Stand-in for Alibaba Mobile Analytics (MAN) event tracker (MAN SDK, not served by the registry): only the members this app calls.
package com.alibaba.sdk.android.man;

import java.util.Map;

/**
 * Receives built hits. They are kept nowhere and sent nowhere; with debug on they are logged.
 */
public class MANTracker {

    private final MANAnalytics analytics;

    MANTracker(MANAnalytics analytics) {
        this.analytics = analytics;
    }

    public void send(Map<String, String> hit) {
        analytics.log("send " + hit);
    }
}
