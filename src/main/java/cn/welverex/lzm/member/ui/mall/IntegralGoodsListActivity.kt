/*
 * Shows the points-goods mall as a top bar built in code over a pager of goods groups with a tab
 * indicator. setup inflates the layout, gets MemberVm and builds the bar, and building the bar
 * ends by asking the view model for groups. Each successful result refills mGoodsGroupList in
 * place, always led by a "全部商品" entry with id 0. The pager adapter and the tab navigator are both
 * built on that same list. The first success attaches the adapter and opens the group from the
 * intent; later successes only notify.
 */
package cn.welverex.lzm.member.ui.mall

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.IntegralIndexMagicAdapter
import cn.welverex.lzm.member.adapter.IntegralIndexPagerAdapter
import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_integral_goods_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/IntegralGoodsListActivity")
class IntegralGoodsListActivity : BaseActivity(){
    /**
     * Intent extra keys: GROUP_ID picks the tab opened on first load, and GROUP_NAME sets the
     * title text.
     */
    companion object{
        const val GROUP_ID = "group_id"
        const val GROUP_NAME = "group_name"
    }
    private lateinit var memberVm: MemberVm

    override fun setup() {
        setContentView(R.layout.activity_integral_goods_list)
        // The view model is scoped to this activity, so the groups request lives with this screen.
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        initViews()
    }


    /**
     * 初始化view
     */
    private fun initViews() {
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // A group tapped in the mall gives its name; otherwise the list has the general title.
        titleView.text = intent.getStringExtra(GROUP_NAME) ?: getString(R.string.mine_goods_list)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut with an ellipsis on one line, so
        // long group names cannot crowd the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener(View.OnClickListener { finish() })
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL

        rightText.setOnClickListener(View.OnClickListener {
        })
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure here only prints its stack trace, so the rest of the bar setup and the group
        // load still run.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        // Runs last, after the top bar views exist.
        loadGoodsGroup()
    }


    /**
     * Android 7.0 及以上：先把高度限制为锚点下方的可用空间再显示
     */
    private fun showAsDropDown(pw: PopupWindow, anchor: View, xoff: Int, yoff: Int) {
        // On Android 7.0 and later, the height becomes the space from the anchor's visible bottom
        // to the bottom of the display; for example, a 2000px display with the anchor ending at
        // 300px gives a 1700px popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            val vh = anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom
            pw.height = vh
            pw.showAsDropDown(anchor, xoff, yoff)
        } else {
            pw.showAsDropDown(anchor, xoff, yoff)
        }
    }


    private fun loadGoodsGroup() {
        // Observed with this activity as lifecycle owner; loading and any other state fall into
        // the empty else branch.
        memberVm.loadIntegralGoodsGroup().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The "groups" value is written back to JSON and parsed again to turn it into
                    // typed entities; missing groups parse as null.
                    val data: List<IntegralGoodsGroupEntity>? = gson.fromJson(
                            gson.toJson(it.data?.get("groups")),
                            object : TypeToken<List<IntegralGoodsGroupEntity>>() {}.type
                    )
                    onIntegralGoodsGroup(true, data, "")
                }
                ResourceState.Failure -> {
                    // On failure the list is hidden and tvEmpty is shown in its place.
                    onIntegralGoodsGroup(false, null, it.message)
                }
                else -> {
                }
            }
        })
    }

    /**
     * This instance is handed to both adapters, so it must be cleared and refilled, never
     * reassigned, or the tabs and pages would stop seeing new data.
     */
    private var mGoodsGroupList: MutableList<IntegralGoodsGroupEntity> = ArrayList()
    private fun onIntegralGoodsGroup(success: Boolean, list: List<IntegralGoodsGroupEntity>?, msg: String) {
        if (success) {
            rcv.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
            // For example, three groups from the server give four entries, with page 0 always
            // being all goods.
            mGoodsGroupList.run {
                clear()
                add(IntegralGoodsGroupEntity(
                        0, "全部商品", "")
                )
                // A null or empty group list leaves only the all-goods entry, so the pager still
                // has one page.
                if (list != null && list.size>0) {
                    addAll(list)
                }
            }
            initPageGroup()
        } else {
            rcv.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
        }
    }

    /**
     * Built on the first initPageGroup call, holding the shared list.
     */
    private val pageAdapter: IntegralIndexPagerAdapter by lazy {
        IntegralIndexPagerAdapter(supportFragmentManager, mGoodsGroupList)
    }

    /**
     * The first access also installs this navigator on magicIndicator, so the indicator has no
     * navigator until groups load successfully.
     */
    private val magicNavigator: CommonNavigator by lazy {
        CommonNavigator(this).apply {
            scrollPivotX = 0.65f
            adapter = IntegralIndexMagicAdapter(vpIndex, mGoodsGroupList)
            magicIndicator.navigator = this
        }
    }

    private fun initPageGroup() {
        // A null adapter marks the first successful load; later loads keep the same adapter and
        // only refresh it.
        val firstLoad = vpIndex.adapter == null
        if (firstLoad) {
            vpIndex.adapter = pageAdapter
        } else {
            pageAdapter.notifyDataSetChanged()
        }
        magicNavigator.notifyDataSetChanged()
        // Ties the indicator's selected tab to the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, vpIndex)
        // The first load opens on the group the caller asked for; an unknown group stays on 全部商品.
        if (firstLoad) {
            // For example, with groups [0, 5, 8] and GROUP_ID 8, the pager opens on index 2; with
            // no extra, the default 0 matches the all-goods entry at index 0.
            vpIndex.currentItem = mGoodsGroupList.indexOfFirst { it.groupId == intent.getIntExtra(GROUP_ID, 0) }.coerceAtLeast(0)
        }
    }
}
