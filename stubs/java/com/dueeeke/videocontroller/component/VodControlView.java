// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.controller.ControlWrapper;

public class VodControlView extends xyz.doikki.videocontroller.component.VodControlView {

    public VodControlView(Context context) {
        super(context);
    }

    public VodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The served controller attaches its own wrapper: hand it on under the 3.2.x type. */
    @Override
    public final void attach(xyz.doikki.videoplayer.controller.ControlWrapper controlWrapper) {
        attach(controlWrapper instanceof ControlWrapper ? (ControlWrapper) controlWrapper : new ControlWrapper(controlWrapper));
    }

    public void attach(ControlWrapper controlWrapper) {
        super.attach(controlWrapper);
    }
}
