// Stand-in for Alibaba Mobile Analytics (MAN) com.alibaba.sdk.android.man.MANService (MAN SDK, not served by the registry): only the members this app calls.
package com.alibaba.sdk.android.man;

/**
 * The analytics service; it holds the analytics object.
 */
public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
