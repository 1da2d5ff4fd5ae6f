// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
package com.dueeeke.videoplayer.player;

import android.content.Context;

public class AndroidMediaPlayer extends xyz.doikki.videoplayer.player.AndroidMediaPlayer {

    public AndroidMediaPlayer(Context context) {
        super(context);
    }
}
