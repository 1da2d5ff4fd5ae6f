// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videoplayer.util;

import android.app.Activity;
import android.content.Context;

public final class PlayerUtils {

    private PlayerUtils() {
    }

    public static Activity scanForActivity(Context context) {
        return xyz.doikki.videoplayer.util.PlayerUtils.scanForActivity(context);
    }
}
