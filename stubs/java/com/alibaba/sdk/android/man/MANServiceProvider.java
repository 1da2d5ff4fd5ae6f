// Stand-in for Alibaba Mobile Analytics (MAN) com.alibaba.sdk.android.man.MANServiceProvider (MAN SDK, not served by the registry): only the members this app calls.
package com.alibaba.sdk.android.man;

/**
 * Gives the one analytics service of the process.
 */
public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
