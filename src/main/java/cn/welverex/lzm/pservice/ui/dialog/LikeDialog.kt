package cn.welverex.lzm.pservice.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast

import cn.welverex.lzm.pservice.R

class LikeDialog {
    companion object {
        var toast: Toast? = null
        fun showLikeDialog(context: Context) {
            // Cancel the previous toast so repeated calls replace the animation rather than
            // queueing toasts.
            // The kept toast and its view hold the application context, so no activity is kept.
            toast?.cancel()
            toast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
            toast!!.setGravity(Gravity.CENTER, 0, 0)
            toast!!.view = LayoutInflater.from(context.applicationContext).inflate(R.layout.pservice_dialog_like_animation, null)
            toast!!.show()
        }
    }
}
