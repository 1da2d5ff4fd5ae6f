/*
 * Shows the user either a "not recorded" panel or their recorded face photo, and both panels lead
 * to the face capture route. setup builds a custom top bar, then shows any image path cached in
 * shared preferences right away and calls loadData. loadData observes the view model's face record
 * and passes the result to reloadFaceImg, which is the only place that switches the two panels and
 * loads the photo with Coil. onResume calls loadData again, so each return to this screen queries
 * the record anew.
 */
package cn.welverex.lzm.face1.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.face1.R
import cn.welverex.lzm.face1.data.bean.FaceImgRecordBean
import cn.welverex.lzm.face1.ui.vm.FaceVm

import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.io.File

class FacePreRecordActivity : BaseActivity() {
    /**
     * Holds the value read from the "spFaceRecord01" preference; reloadFaceImg takes its own
     * parameter of the same name, so this field is only read within setup.
     */
    private var imgUrl: String? = null
    /**
     * Created on first use inside loadData and scoped to this activity, so repeated loadData calls
     * reuse one view model.
     */
    private val faceVm: FaceVm by lazy { ViewModelProviders.of(this).get(FaceVm::class.java) }

    override fun setup() {
        setContentView(R.layout.activity_face_pre_record)
        val context: Context = this@FacePreRecordActivity
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.title_activity_face_record)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, for example 540px on a 1080px-wide screen;
            // longer titles are cut to one line with a trailing ellipsis.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context).apply {
            // A 40dp square with 10dp padding on each side leaves a 20dp area for the back icon.
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener {
                finish()
            }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            // the right text button is hidden and has no action
            setOnClickListener {
            }
        }
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or translucent status bar call throws, the error is only printed and
        // setup goes on with the default bar colors.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this@FacePreRecordActivity, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this@FacePreRecordActivity, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // A missing key yields the empty default, which skips the early reload and leaves the
        // panels in their layout state until loadData delivers a result.
        imgUrl = SpAccessor.getString("spFaceRecord01", "")
        if (!TextUtils.isEmpty(imgUrl)) {
            reloadFaceImg(imgUrl)
        }

        // Both the start button and the retake button open the same capture route.
        findViewById<Button>(R.id.btn_face_start).onClick {
            ARouterUtil.navigation("/face/record")
        }

        findViewById<Button>(R.id.btn_face_retake).onClick {
            ARouterUtil.navigation("/face/record")
        }

        // The stored path is shown first as a quick preview; the record loaded here overrides it
        // once it arrives.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        // Each call observes the returned LiveData with this activity as lifecycle owner, so
        // updates stop when the activity is destroyed.
        faceVm.loadFaceImgRecord().observe(this, Observer<Resource<FaceImgRecordBean>> {
            // States other than Success and Failure fall to the empty branch and leave the current
            // panel unchanged.
            when (it.state) {
                ResourceState.Success -> {
                    // A null data object or a null faceImage both end up as null here and show the
                    // not-recorded panel.
                    reloadFaceImg(it.data?.faceImage)
                }
                ResourceState.Failure -> {
                    // A failed load shows the not-recorded panel even if a cached image was shown
                    // earlier.
                    reloadFaceImg(null)
                }
                else -> {
                }
            }
        })
    }

    private fun reloadFaceImg(imgUrl: String?) {
        // Null and "" are treated the same: the unrecorded panel is shown and the photo view is
        // left untouched.
        if (imgUrl.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_face_unrecord).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_face_recorded).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_face_photo).run {
                val coilLoader: ImageLoader = UiUtils.coilLoader
                if (imgUrl.isNullOrEmpty()) {
                    try {
                        setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
                    } catch (e: Exception) {
                    }
                } else {
                    // Paths accepted by FileUtl.isLocalPath are wrapped in File so Coil reads them
                    // from disk; any other string is handed to Coil as is, such as an http URL.
                    if (FileUtl.isLocalPath(imgUrl)) {
                        coilLoader.enqueue(ImageRequest.Builder(context)
                                .data(File(imgUrl))
                                .target(this)
                                .build())
                    } else {
                        coilLoader.enqueue(ImageRequest.Builder(context)
                                .data(imgUrl)
                                .target(this)
                                .build())
                    }
                }
            }
            // The panels are switched right after the request is queued, while Coil loads the
            // image asynchronously, so the recorded panel can appear before its image does.
            findViewById<LinearLayout>(R.id.ll_face_unrecord).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_face_recorded).visibility = View.VISIBLE
        }

    }
}
