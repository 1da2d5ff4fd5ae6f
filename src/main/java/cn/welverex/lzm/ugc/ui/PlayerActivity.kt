/*
 * Plays one video, taken from the intent URL, in full screen, and closes itself as soon as the
 * player leaves full-screen mode. The reported width and height decide whether the screen is
 * forced to landscape. The lifecycle callbacks pause playback on onPause, start it again on
 * onResume, and release the player on onDestroy.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.view.UgcVideoController

import com.dueeeke.videoplayer.player.VideoView

import kotlinx.android.synthetic.main.ugc_activity_player.*

/**
 * 播放器页面
 */
@Route(path = "/discovery/PlayerActivity")
class PlayerActivity : BaseActivity() {
    private var videoUrl = ""
    // Video dimensions from the intent, 0 when the extra is absent.
    private var videoWidth = 0
    private var videoHeight = 0
    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun setup() {
        setContentView(R.layout.ugc_activity_player)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // Keeps the window's content out of the display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        }
        if (intent != null) {
            videoUrl = intent.getStringExtra("ugc_video_url")
            videoWidth = intent.getIntExtra("videoWidth", 0)
            videoHeight = intent.getIntExtra("videoHeight", 0)
            // Only a strictly wider video forces landscape. A square video, or missing sizes with
            // both at 0, leaves the orientation unchanged.
            if (videoWidth > videoHeight) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            player.setUrl(videoUrl)
            val controller = UgcVideoController(this, isAutoHideEnabled = false)
            controller.addDefaultControlComponent()
            player.setVideoController(controller)
            player.start()
            // Called after start, so the controller can pick its full-screen mode from the video
            // size.
            controller.toggleFullScreenByVideoSize(this)
            player.addOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
                override fun onPlayerStateChanged(playerState: Int) {
                    super.onPlayerStateChanged(playerState)
                    // the player went back to normal (non-fullscreen) mode
                    if (playerState == VideoView.PLAYER_NORMAL) {
                        finish()
                    }
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
        // Resumes playback whenever the activity returns to the foreground, matching the pause in
        // onPause.
        player.start()
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }
}
