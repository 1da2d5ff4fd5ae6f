package cn.welverex.lzm.user.ui.fragment

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.MsgListActivity

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MsgCenterFragment : BaseFragment(R.layout.user_fragment_msg_center) {

    override fun setup() {
        val act = requireActivity() as BaseActivity
        val titleBarLayout = requireView().findViewById<QMUITopBarLayout>(R.id.titleBar)
        val msg_detail_title = R.string.title_activity_msg
        val barBg = R.color.c9
        val title_back_bg_mipmap = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightTextColor = cn.welverex.lzm.common.R.color.c1

        titleBarLayout.run {
            var titleTv: TextView
            var backIv: QMUIAlphaImageButton
            var subTv: QMUIAlphaTextView

            titleTv = TextView(act).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = act.getString(msg_detail_title)
                visibility = View.VISIBLE
                maxWidth = getScreenWidth(act) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(titleTv)

            backIv = QMUIAlphaImageButton(act).apply {
                val layoutParam = RelativeLayout.LayoutParams(dp2px(act, 40),
                                                              dp2px(act, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                layoutParams = layoutParam
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(title_back_bg_mipmap)
                setOnClickListener { act.onBackPressed() }
                dp2px(act, 10).let {
                    setPadding(it, it, it, it)
                }
            }
            addLeftView(backIv, cn.welverex.lzm.common.R.id.left_back_icon)

            subTv = QMUIAlphaTextView(act).apply {
                setTextColor(ContextCompat.getColor(act, rightTextColor))
                text = ""
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(act, 20), 0, QMUIDisplayHelper.dp2px(act, 15), 0)
            }
            val titleLp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            subTv.gravity = Gravity.CENTER_VERTICAL

            subTv.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {}
                })

            addRightView(subTv, cn.welverex.lzm.common.R.id.top_bar_right_text, titleLp)
            try {
                setBackgroundColor(ContextCompat.getColor(act, barBg))
                QMUIStatusBarHelper.translucent(act, ContextCompat.getColor(act, barBg))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(act)
            QMUITopBarWrapper(backIv, titleTv, subTv, this)
        }

        requireView().findViewById<RelativeLayout>(R.id.rlSysMsg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MsgListActivity.lunch(this@MsgCenterFragment.requireContext(), 1)
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rlMsgAct).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MsgListActivity.lunch(this@MsgCenterFragment.requireContext(), 4)
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.rlBusinessMsg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MsgListActivity.lunch(this@MsgCenterFragment.requireContext(), 2)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<DotImageView>(R.id.iconSysMsg).setIsShow(PushServiceHelper.getHasNewMsg(1))
        requireView().findViewById<DotImageView>(R.id.iconConsultMsg).setIsShow(PushServiceHelper.getHasNewMsg(2))
        requireView().findViewById<DotImageView>(R.id.divMsgAct).setIsShow(PushServiceHelper.getHasNewMsg(4))
    }

}
