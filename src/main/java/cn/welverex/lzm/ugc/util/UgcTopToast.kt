/*
 * Shows a short toast with a custom layout near the top of the screen, reusing one Toast instance
 * across calls.
 */
package cn.welverex.lzm.ugc.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import cn.welverex.lzm.ugc.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

object UgcTopToast {

    private var mToast: Toast? = null

    fun show(context: Context, message: String): Toast {
        val inflater = context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // One Toast is reused across calls. It and its view hold the application context, so no
        // activity is kept.
        if (mToast == null) {
            mToast = Toast(context.applicationContext)
        }
        // A fresh view is inflated on each call and replaces the previous one, so the message
        // lookup below always finds the new layout.
        mToast!!.view = inflater.inflate(R.layout.ugc_top_tip_toast, null)
        val tvMessage: TextView = mToast!!.view.findViewById(R.id.tvMessage)
        tvMessage.text = message
        // Pins the toast to the top, offset down by 110dp converted to pixels for the device
        // density.
        mToast!!.setGravity(Gravity.TOP, 0, QMUIDisplayHelper.dpToPx(110))
        mToast!!.duration = Toast.LENGTH_SHORT
        mToast!!.show()
        // Every call returns the same shared Toast object.
        return mToast!!
    }
}
