/*
 * Shows a completed identity verification and lets the user start it again. setup builds a QMUI
 * top bar with a bold title and a back button, then observes UserVm.getIdentifyAuth(). Each
 * Success result is cast to IdentifyAuthenBean, stored in authenBean and drawn by updateView,
 * which loads images[0] and images[1] into the front and back views with Coil. onClick reads the
 * same authenBean to open ImageBrowseActivity for whichever image exists. The resubmit button asks
 * for confirmation through a dialog, then routes to "/user/IdentifyUnauthenActivity" and finishes.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.ui.vm.UserVm

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 已认证详情
 */
@Route(path = "/user/IdentifyAuthenActivity")
class IdentifyAuthenActivity : BaseActivity(), View.OnClickListener {
    /**
     * Obtained through ViewModelProviders for this activity, so the same instance is handed back
     * after a configuration change while the activity is alive.
     */
    private lateinit var userVm: UserVm
    /**
     * Holds the last successful verification result. It stays null until the first Success
     * arrives, and while it is null both onClick and updateView do nothing.
     */
    var authenBean: IdentifyAuthenBean? = null
    override fun setup() {
        setContentView(R.layout.activity_identify_authen)
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.title_bar)
        // 顶部导航：标题、返回按钮、右侧文字
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_identify)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, for example 540 px on a 1080 px screen, on one
        // line with a trailing ellipsis beyond that.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        // Makes a 40 dp square button with 10 dp padding on every side, which leaves a 20 dp area
        // that FIT_XY stretches the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBarLayout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // The right text starts empty and GONE, so it takes no space in the bar and receives no
        // taps.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener(IdentifyAuthenTitleBarRightClickListener())
        topBarLayout.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure while colouring the bar or making the status bar translucent is only printed.
        // setup carries on and still applies light status bar mode.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, topBarLayout)
        userVm = ViewModelProviders.of(this)[UserVm::class.java]
        // Observing with this activity as lifecycle owner delivers results only while it is
        // active, and the observer is dropped on destroy. Only Success changes the screen; other
        // states keep the earlier content and authenBean.
        userVm.getIdentifyAuth().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    authenBean = it.data as IdentifyAuthenBean
                    updateView()
                }
                else -> {
                }
            }
        })
        val relativeLayoutForward = findViewById<RelativeLayout>(R.id.rl_authention_idcard_forward)
        relativeLayoutForward.setOnClickListener(this)
        val relativeLayoutBack = findViewById<RelativeLayout>(R.id.rl_authention_idcard_back)
        relativeLayoutBack.setOnClickListener(this)
        val qmuiAlphaTextView =
            findViewById<QMUIAlphaTextView>(R.id.btn_authention_submit)
        qmuiAlphaTextView.setOnClickListener(this)

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_authention_idcard_forward -> {
                authenBean?.let {
                    // Needs at least one image. The browser is opened on the whole list without an
                    // explicit start position.
                    if (it.images.isNotEmpty()) {
                        val imageView =
                            findViewById<ImageView>(R.id.iv_authention_idcard_forward)
                        ImageBrowseActivity.launch(
                            this,
                            imageView,
                            it.images
                        )
                    }
                }
            }
            R.id.rl_authention_idcard_back -> {
                authenBean?.let {
                    // Opens the browser at index 1, so a second image is required. With a single
                    // image, updateView also hides this area.
                    if (it.images.size > 1) {
                        val imageView =
                            findViewById<ImageView>(R.id.iv_authention_idcard_back)
                        ImageBrowseActivity.launch(
                            this,
                            imageView,
                            it.images,
                            1
                        )
                    }
                }
            }
            R.id.btn_authention_submit -> {
                // 点击重新认证
                TipManager.showDialog(this, "重新认证", "确认需要重新认证吗？", "确定", DialogInterface.OnClickListener { _, _ ->
                    ARouterUtil.navigation("/user/IdentifyUnauthenActivity")
                    // Closing this screen after routing means that going back from the
                    // re-verification screen does not land on these outdated details.
                    finish()
                })
            }
        }
    }

    private fun updateView() {
        authenBean?.let {
            val images = it.images
            // True only for two or more images. With one image the back area is hidden and only
            // the front image is loaded.
            val backDraw = images.size > 1
            ViewUtil.showView(
                findViewById<RelativeLayout>(R.id.rl_authention_idcard_back),
                backDraw
            )
            if (images.isNotEmpty()) {
                val imageView =
                    findViewById<ImageView>(R.id.iv_authention_idcard_forward)
                // Coil loads images[0] asynchronously, with the front image view as the request's
                // target.
                val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
                imageLoader.enqueue(
                    ImageRequest.Builder(imageView.context).data(images[0]).target(imageView).build()
                )
                val textView = findViewById<TextView>(R.id.tv_tip)
                textView.text = "拍摄/上传您的名片照\n拍摄时确保名片边框完整，图像清晰，光线均匀"
            }
            if (images.size>1) {
                val imageView =
                    findViewById<ImageView>(R.id.iv_authention_idcard_back)
                val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
                imageLoader.enqueue(
                    ImageRequest.Builder(imageView.context).data(images[1]).target(imageView).build()
                )
                val textView = findViewById<TextView>(R.id.tv_tip)
                // This branch runs after the front-image branch, so with two images the ID card
                // tip replaces the business card tip. With one image the business card tip
                // remains, and with no images tv_tip keeps whatever text the layout gave it.
                textView.text = "拍摄/上传您的二代身份证照\n拍摄时确保身份证边框完整，图像清晰，光线均匀"
            }
        }
    }
}
