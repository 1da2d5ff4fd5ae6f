/*
 * A bottom control bar that builds on VodControlView but uses its own layout and adds a mute
 * toggle. attach hides the play button, binds the mute icon's selected state to the wrapper's mute
 * flag, and sets the full-screen button's visibility from showFullScreenButton. Each later
 * visibility change makes the play button follow the bar and applies the flag to the full-screen
 * button again.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import cn.welverex.lzm.ugc.R
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.util.PlayerUtils

class VideoBottomControlView @JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        showFullScreenButton:Boolean = true
) : VodControlView(
        context,
        attrs,
        defStyleAttr
) {
    // This flag is read in attach and on every visibility change, so a new value takes effect the
    // next time the bar is shown or hidden.
    var showFullScreenButton = showFullScreenButton

    protected override fun getLayoutId(): Int = R.layout.ugc_bottom_video_control_view
    // This field is assigned only in attach, so reading it before attach throws
    // UninitializedPropertyAccessException.
    private lateinit var ivMute: ImageView
    public override fun attach(controlWrapper: ControlWrapper) {
        super.attach(controlWrapper)
        //取消播放按钮
        val ivPlay = findViewById<ImageView>(R.id.iv_play)
        // The play button stays hidden only until onVisibilityChanged runs, which makes it visible
        // whenever the bar is shown.
        ivPlay.visibility = View.GONE
        ivMute = findViewById<ImageView>(R.id.ivMute)
        ivMute.setSelected(mControlWrapper.isMute())
        ivMute.setOnClickListener {
            mControlWrapper.setMute(!mControlWrapper.isMute())
            // The mute flag is read again after toggling, so the icon follows the state the
            // wrapper reports.
            ivMute.setSelected(mControlWrapper.isMute())
        }
        val ivFullScreen = findViewById<ImageView>(R.id.fullscreen)
        ivFullScreen.visibility = if (showFullScreenButton) View.VISIBLE else View.GONE
        // scanForActivity finds the Activity behind this view's context, which the full-screen
        // toggle needs.
        findViewById<View>(R.id.fullscreen).setOnClickListener { controlWrapper.toggleFullScreenByVideoSize(PlayerUtils.scanForActivity(context)) }
    }

    /**
     * 显示和隐藏时同步播放按钮，全屏按钮按 showFullScreenButton 显示
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        super.onVisibilityChanged(isVisible, anim)
        val ivPlay = findViewById<ImageView>(R.id.iv_play)
        ivPlay.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The flag is applied on every show and hide, so the full-screen button keeps matching
        // showFullScreenButton.
        findViewById<ImageView>(R.id.fullscreen).visibility =  if (!showFullScreenButton) View.GONE else View.VISIBLE

    }
}
