/*
 * A video controller that extends StandardVideoController and fills itself with its own set of
 * control components. Nothing is added until addDefaultControlComponent is called, which adds
 * completion, error, prepare, title, custom bottom-bar and gesture components in that order. The
 * showFullScreenButton value is passed to the bottom bar at that moment, and the auto-hide choice
 * is applied once, at construction.
 */
package cn.welverex.lzm.ugc.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.CompleteView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videocontroller.component.TitleView

/**
 * 覆写控制器StandardVideoController，自定义控制组件
 */
class UgcVideoController @JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        showFullScreenButton:Boolean = true,
        isAutoHideEnabled: Boolean = true
) : StandardVideoController(
        context,
        attrs,
        defStyleAttr
) {
    // Only read when addDefaultControlComponent builds the bottom bar, so changing it later does
    // not reach a bar that has already been added.
    var showFullScreenButton = showFullScreenButton

    init {
        // Controls stay on screen when auto-hide is off.
        if (!isAutoHideEnabled) setDismissTimeout(Int.MAX_VALUE)
    }
    // Must be called explicitly after construction, because the constructor adds no components.
    fun addDefaultControlComponent() {
        val completeView = CompleteView(context)
        addControlComponent(completeView)
        val errorView = ErrorView(context)
        addControlComponent(errorView)
        val prepareView = PrepareView(context)
        prepareView.setClickStart()
        addControlComponent(prepareView)
        val titleView = TitleView(context)
        // The title is set to an empty string, so the title component shows no text.
        titleView.setTitle("")
        addControlComponent(titleView)

        addControlComponent(VideoBottomControlView(context,showFullScreenButton = showFullScreenButton))
        addControlComponent(GestureView(context))
        setCanChangePosition(true)
    }

    /**
     * 按视频尺寸切换全屏
     */
    fun toggleFullScreenByVideoSize(activity: Activity) {
        // Delegates to the base class's control wrapper, which picks the full-screen mode from the
        // video's size.
        mControlWrapper.toggleFullScreenByVideoSize(activity)
    }

}
