/*
 * Shows the user's submitted feedback records in a list. setup builds the top bar, reads the
 * FEED_BACK_ID extra, attaches an adapter backed by the activity's own mData list, shows a
 * progress bar and loads the records once. On success, the untyped "list" value is converted into
 * entities and replaces mData. If a non-zero feedback id was passed, the matching record is
 * flagged with anim, scrolled to and refreshed. launch always passes 0, which skips that highlight
 * step.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.FeedBackRecordAdapter
import cn.welverex.lzm.user.data.bean.FeedBackRecordEntity
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.common.R as CommonR

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_feed_back_record.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 意见反馈记录页
 */
@Route(path = "/user/FeedBackRecordActivity")
class FeedBackRecordActivity : BaseActivity() {
    /**
     * Created over the same mData instance, so every change to mData must be followed by a notify
     * call on this adapter.
     */
    private var mAdapter: FeedBackRecordAdapter? = null
    /**
     * Owned by the activity. It is cleared and refilled only on a successful load.
     */
    private val mData: MutableList<FeedBackRecordEntity> = mutableListOf()

    /**
     * 0 means there is no record to highlight. This is also the value when the extra is missing.
     */
    private var mFeedBackId: Int = 0

    private lateinit var userVm: UserVm

    override fun setup() {
        setContentView(R.layout.user_activity_feed_back_record)

        // 标题栏：居中标题、左侧返回按钮、隐藏的右侧文字
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.submit_record)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width and ends it with an ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        // The right text is hidden, empty and has a no-op click handler.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // A colouring failure is only printed, and setup continues.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        mFeedBackId = intent.getIntExtra(FEED_BACK_ID, 0)
        mAdapter = FeedBackRecordAdapter(this, mData)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // Shown before the single load. onFeedBackRecord hides it on both success and failure.
        progressBar.show()
        loadFeedBackRecord()
    }


    private fun loadFeedBackRecord() {
        // Called only from setup, so the list is not reloaded on resume.
        userVm.loadFeedBackRecord().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val gson = Gson()
                    // The "list" value is serialized back to JSON and parsed with a TypeToken to
                    // turn the untyped value into FeedBackRecordEntity objects; a missing list
                    // parses as null.
                    val list: List<FeedBackRecordEntity>? = gson.fromJson(
                        gson.toJson(it.data?.get("list")),
                        (object : TypeToken<List<FeedBackRecordEntity>>() {}.type)
                    )
                    onFeedBackRecord(true, list, "")
                }
                // On failure mData stays as it was. The size check below then shows the empty view
                // if nothing has been loaded yet.
                ResourceState.Failure -> onFeedBackRecord(false, null, it.message)
                else -> {
                }
            }
        })

    }

    private fun onFeedBackRecord(isSuccess: Boolean, list: List<FeedBackRecordEntity>?, msg: String) {
        progressBar.hide()
        if (isSuccess) {
            mData.clear()
            // A null list, for example when "list" is missing, leaves mData empty.
            mData.addAll(list.orEmpty())
            mAdapter!!.notifyDataSetChanged()
        }

        // This check runs after failures as well as successes, so the view choice is always based
        // on the current mData.
        if (mData.size > 0) {
            viewEmpty.visibility = View.GONE
            if (mFeedBackId != 0) {
                // 查找已提交的反馈在列表中的位置
                var found = 0
                for (i in mData.indices) {
                    if (mData[i].feedbackId == mFeedBackId) {
                        found = i
                        // The flag is set on the entity held in mData, so it is present when the
                        // adapter rebinds that row.
                        mData[i].anim = true
                        break
                    }
                }
                recyclerView.scrollToPosition(found)
                // The list is made visible before the row change is sent to the adapter.
                recyclerView.visibility = View.VISIBLE
                mAdapter!!.notifyItemChanged(found)
            } else {
                recyclerView.visibility = View.VISIBLE
            }

        } else {
            recyclerView.visibility = View.INVISIBLE
            viewEmpty.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * The same key is written by launch and read in setup.
         */
        private const val FEED_BACK_ID = "FEED_BACK_ID"

        fun launch(context: Context) {
            val postcard = ARouterUtil.getARouter().build("/user/FeedBackRecordActivity")
            postcard.withInt(FEED_BACK_ID, 0)
            postcard.navigation(context)
        }
    }

}
