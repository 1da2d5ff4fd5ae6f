/*
 * Builds a centered, full-width dialog showing a success icon, an activity time range and, when
 * given, an address. The init block inflates the layout, sets it as content and sizes the window
 * before looking up any view. The only button dismisses the dialog, and the address row is shown
 * or hidden as one group.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.ugc.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 活动报名成功 dialog
 */

class UgcActivityAttendDialog(context: Context, startTime: Long, endTime: Long, address: String?)
    : Dialog(context, R.style.my_dialog_style) {

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.ugc_activity_attend_dialog, null)
        // setContentView must run before the findViewById calls below; without it they return null
        // and the property writes on them throw.
        setContentView(inflate)
        setLayout()
        // 设置成功图标
        findViewById<ImageView>(R.id.iv_attend_success)
                .setImageDrawable(toDrawable(R.drawable.connector_svg_signed, context, R.color.c1))
        // 点击已知晓,关闭dialog
        findViewById<TextView>(R.id.tv_know).setOnClickListener {
            // Dismisses only while the dialog is on screen.
            if (isShowing) dismiss()
        }
        // 活动时间
        val timeValue = findViewById<TextView>(R.id.tv_act_time_value)
        // Both timestamps go through TimeUtil.formatDate and are joined with the literal
        // separator, giving "start 至 end".
        val time = String.format("%s 至 %s", TimeUtil.formatDate(startTime), TimeUtil.formatDate(endTime))
        timeValue.text = time
        // 活动地点
        val addressV = findViewById<TextView>(R.id.tv_act_address_value)
        val addressG = findViewById<Group>(R.id.group_act_address)
        // TextUtils.isEmpty treats null and "" alike, so either hides the whole address group; a
        // string of only spaces is still shown.
        if (!TextUtils.isEmpty(address)) {
            addressG.visibility = View.VISIBLE
            addressV.text = address
        } else {
            addressG.visibility = View.GONE
        }
    }

    private fun setLayout() {
        // With no window the method returns and default sizing stays.
        val window = window ?: return
        // 48 dp of padding on each side of the decor view keeps the MATCH_PARENT width away from
        // the screen edges.
        window.decorView.setPadding(QMUIDisplayHelper.dpToPx(48), 0, QMUIDisplayHelper.dpToPx(48), 0)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Reassigning attributes is what applies the changed width and height to the window.
        window.attributes = layoutParams
        window.setGravity(Gravity.CENTER)
        // Keeps the soft keyboard hidden when the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

}
