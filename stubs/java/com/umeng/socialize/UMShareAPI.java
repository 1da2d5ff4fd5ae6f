// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (Umeng share SDK, not served by the registry): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * The share entry point, one per process. Sharing is done by {@link ShareAction}; activity results
 * have nothing to hand back here, because no platform screen is ever opened.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
