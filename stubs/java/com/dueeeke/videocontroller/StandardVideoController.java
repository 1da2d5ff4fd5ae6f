// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;

public class StandardVideoController extends xyz.doikki.videocontroller.StandardVideoController {

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
