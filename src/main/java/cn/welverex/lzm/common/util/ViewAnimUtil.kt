/*
 * Starts the rotate_anim view animation on a view, or cancels whatever view animation is running
 * on it.
 */
package cn.welverex.lzm.common.util

import android.view.View
import android.view.animation.AnimationUtils

import cn.welverex.lzm.common.R

object ViewAnimUtil {
    fun startRotate(view: View) {
        view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.rotate_anim))
    }

    fun clearAnim(view: View) {
        view.clearAnimation()
    }
}
