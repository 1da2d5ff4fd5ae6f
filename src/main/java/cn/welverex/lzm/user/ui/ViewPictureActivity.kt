/*
 * Shows one image full screen and offers a delete action for it. A caller opens it through lunch
 * with an image path and an int key; setup reads both back from the intent, builds a custom top
 * bar and puts an ImageByPhotoViewFragment into flIdentifyImage. Dragging the image fades that
 * container by the reported scale, and releasing the drag hides it and closes the activity.
 * Tapping the right-hand text posts a BaseEvent carrying the key on the default EventBus, then
 * closes the activity.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.ImageByPhotoViewFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.common.widget.DragChangedListener
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.EventBus
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * This route string must match the one built in lunch, since ARouter finds the activity by it.
 */
@Route(path = "/user/ViewPictureActivity")
class ViewPictureActivity : BaseActivity() {

    companion object {

        /**
         * Intent extra keys: lunch writes them and setup reads them, so both sides must use the
         * same constants.
         */
        private const val PATH_KEY = "path"
        private const val CLICK_KEY = "click"

        /**
         * 查看认证的图片
         * @param fragment
         * @param path 图片的地址
         */
        fun lunch(fragment: Fragment, path: String?, clickKey: Int) {
            // If the fragment is not attached, activity is null and nothing is launched.
            fragment.activity?.let {
                ARouterUtil.aRouter
                        .build("/user/ViewPictureActivity")
                        .withInt(CLICK_KEY, clickKey)
                        .withString(PATH_KEY, path)
                        .navigation(it)
            }
        }
    }


    override fun setup() {
        setContentView(R.layout.user_activity_view_picture)

        // With no path extra, the whole run block is skipped, so neither the title bar nor the
        // image fragment is set up.
        val path = intent.getStringExtra(PATH_KEY)
        path?.run {
            // Defaults to 0 when no key was passed; the value is only forwarded into the delete
            // event.
            val click = intent.getIntExtra(CLICK_KEY, 0)
            setTitleBar(click)

            val fragment = ImageByPhotoViewFragment.newInstance(Uri.parse(path), false, object : DragChangedListener {
                override fun onViewPositionChanged(changedView: View?, scale: Float) {
                    // 界面群上处于拖动状态
                    val flIdentifyImage = findViewById<FrameLayout>(R.id.flIdentifyImage)
                    // The drag scale is used directly as alpha, so a scale of 0.5 leaves the
                    // container half transparent.
                    flIdentifyImage.alpha = scale
                }

                // The container is hidden before finish is called; the block's last value, true,
                // becomes the method's return value.
                override fun onViewReleased() = let {
                    // 界面结束拖动状态
                    val flIdentifyImage = findViewById<FrameLayout>(R.id.flIdentifyImage)
                    flIdentifyImage.visibility = View.INVISIBLE
                    finish()
                    true
                }
            })
            // replace drops any fragment already in flIdentifyImage; commit applies the change
            // asynchronously.
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.flIdentifyImage, fragment)
                    .commit()
        }

    }

    /**
     * Builds the bar by hand: a hidden title, a back button and a delete text; click is only
     * passed on to the delete event.
     */
    private fun setTitleBar(click: Int) {
        // 初始化标题栏（白色）
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val leftIcon = R.mipmap.navigation_back_white
        val statusBarColorId = R.color.bg_iew_picture_title_bar
        val rightContext = R.string.delete

        val rightTextColor = cn.welverex.lzm.common.R.color.c1

        titleBar.apply {
            // 初始化标题
            val tvTitle = TextView(this@ViewPictureActivity).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = ""
                visibility = View.GONE
                // Caps the title at half the screen width, e.g. 540 px on a 1080 px wide screen.
                maxWidth = screenWidth / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(tvTitle)

            // 初始化左侧视图
            val leftIconView = QMUIAlphaImageButton(this@ViewPictureActivity).apply {
                // A 40dp square with 10dp padding on every side leaves 20dp for the icon itself.
                layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(leftIcon)

                setOnClickListener { this@ViewPictureActivity.finish() }
                dp2px(context, 10).run {
                    setPadding(this, this, this, this)
                }
            }
            val leftTextViewId = cn.welverex.lzm.common.R.id.left_back_icon // 设置左侧图片的id，可以用来做一些事情
            addLeftView(leftIconView, leftTextViewId)

            val rightTextColorValue = ContextCompat.getColor(this@ViewPictureActivity, rightTextColor)

            // 初始化右测文本
            val rightContextText = QMUIAlphaTextView(this@ViewPictureActivity).apply {
                setTextColor(rightTextColorValue)
                text = getString(rightContext)
                visibility = View.VISIBLE
                setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            }
            val textRightViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                // This sets gravity on the text view, not on the layout params being built.
                rightContextText.gravity = Gravity.CENTER_VERTICAL
            }
            rightContextText.setOnClickListener {
                // The event tag string and the click key are what subscribers receive; the screen
                // closes right after posting.
                EventBus.getDefault().post(BaseEvent("user/viewPictureActionDeleteImg", click))
                finish()
            }

            val textRightViewId = cn.welverex.lzm.common.R.id.top_bar_right_text // 右侧文本的id，可以用来做一些事情
            addRightView(rightContextText, textRightViewId, textRightViewParams)

            // 设置背景颜色
            try {
                setBackgroundColor(ContextCompat.getColor(this@ViewPictureActivity, statusBarColorId))
                QMUIStatusBarHelper.translucent(this@ViewPictureActivity,
                        ContextCompat.getColor(this@ViewPictureActivity, statusBarColorId))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            QMUIStatusBarHelper.setStatusBarDarkMode(this@ViewPictureActivity)

            // customize the view.
            QMUITopBarWrapper(leftIconView, tvTitle, rightContextText, titleBar).apply {
                rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this@ViewPictureActivity, R.mipmap.user_info_identify_delete_icon), null, null, null)
                rightTextView.compoundDrawablePadding = QMUIDisplayHelper.dp2px(this@ViewPictureActivity, 5)
                rightTextView.setTextColor(ContextCompat.getColor(this@ViewPictureActivity, R.color.white))
            }
        }
    }

}
