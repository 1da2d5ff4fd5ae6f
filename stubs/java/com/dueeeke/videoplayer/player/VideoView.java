// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;

public class VideoView<P extends AbstractPlayer> extends BaseVideoView<P> {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 3.2.x name of the listener with empty callbacks. */
    public static class SimpleOnStateChangeListener extends BaseVideoView.SimpleOnStateChangeListener {
    }
}
