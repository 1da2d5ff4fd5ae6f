// Stand-in for Alibaba Mobile Analytics (MAN) com.alibaba.sdk.android.man.MANAnalytics (MAN SDK, not served by the registry): only the members this app calls.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Analytics set-up and user account. Nothing is sent anywhere: the user calls are logged when
 * debug is on, and events go to {@link #getDefaultTracker()}.
 */
public class MANAnalytics {

    private static final String TAG = "MANAnalytics";

    private final MANTracker defaultTracker = new MANTracker(this);
    private boolean debug;
    private boolean initialized;
    private String userNick = "";
    private String userId = "";

    public void turnOnDebug() {
        debug = true;
    }

    public void init(Application application, Context context) {
        initialized = true;
        log("init");
    }

    public void userRegister(String userNick) {
        log("userRegister " + userNick);
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick == null ? "" : userNick;
        this.userId = userId == null ? "" : userId;
        log("updateUserAccount " + this.userNick + " " + this.userId);
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }

    void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
