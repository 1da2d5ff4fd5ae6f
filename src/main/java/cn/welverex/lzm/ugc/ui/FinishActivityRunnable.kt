/*
 * Finishes the wrapped activity when run, so that finishing can be posted with a delay.
 */
package cn.welverex.lzm.ugc.ui

import android.app.Activity

internal class FinishActivityRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        activity.finish()
    }
}
