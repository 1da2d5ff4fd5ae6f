/*
 * Turns app bar scroll offsets into a two-state signal for subclasses. changeBarStatus is called
 * only when the state flips between NORMAL and CHANGE, not on every offset callback.
 */
package cn.welverex.lzm.ec.ui

import com.google.android.material.appbar.AppBarLayout

abstract class FoodsAppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State {
        CHANGE, NORMAL
    }

    /**
     * This starts as NORMAL, so callbacks at rest trigger nothing. The first changeBarStatus call
     * comes when the bar first crosses into CHANGE.
     */
    private var currentState = State.NORMAL

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 when fully expanded and grows more negative as the bar collapses.
        // The test passes whenever the offset is below -0.39 × height: with height 200, -80 gives
        // CHANGE and -70 gives NORMAL.
        val height = appBarLayout.height.toFloat()
        // CHANGE once the bar has been scrolled up past the threshold share of its height
        if (verticalOffset < -(0.41 * height) || verticalOffset < -(height * 0.39)) {
            if (currentState != State.CHANGE) {
                changeBarStatus(State.CHANGE)
            }
            currentState = State.CHANGE
        } else {
            if (currentState != State.NORMAL) {
                changeBarStatus(State.NORMAL)
            }
            currentState = State.NORMAL
        }
    }

    abstract fun changeBarStatus(state: State)
}
