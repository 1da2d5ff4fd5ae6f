// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;

public class ErrorView extends xyz.doikki.videocontroller.component.ErrorView {

    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
