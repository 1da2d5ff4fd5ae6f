// Stand-in for DKVideoPlayer 3.2.x (com.dueeeke, not served): hands on to the served
// xyz.doikki.android.dkplayer:dkplayer-java/-ui 3.3.7, which has the same classes under xyz.doikki.
// The 3.2.x ControlWrapper: wraps the served player's wrapper and hands every call on to it.
package com.dueeeke.videoplayer.controller;

public class ControlWrapper extends xyz.doikki.videoplayer.controller.ControlWrapper {

    public ControlWrapper(xyz.doikki.videoplayer.controller.ControlWrapper served) {
        super(served, served);
    }
}
