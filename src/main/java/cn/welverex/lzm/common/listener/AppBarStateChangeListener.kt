/*
 * Turns AppBarLayout offsets into three states and calls back only on transitions between them.
 */
package cn.welverex.lzm.common.listener

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs

/**
 * AppBarLayout 展开、折叠状态的监听，只在状态改变时回调 [onStateChanged]。
 * 初始状态为 IDLE，所以第一次收到完全展开或完全折叠的偏移时会回调。
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        /** 完全展开 */
        EXPANDED,

        /** 完全折叠 */
        COLLAPSED,

        /** 介于两者之间 */
        IDLE
    }

    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            // The offset is 0 when fully expanded and negative while collapsing, so its absolute
            // value is compared with totalScrollRange; with a range of 300, an offset of -300 is
            // COLLAPSED and -150 is IDLE.
            verticalOffset == 0 -> State.EXPANDED
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        // Repeated offsets that stay in the same state are ignored.
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
