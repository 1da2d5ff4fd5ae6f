/*
 * Shows a treasure goods item and drives betting on it. setup reads goodsId, initView wires the
 * status layout, pull-to-refresh, collapsing title bar, share button and instructions link, and
 * loadData observes MemberVm's details for that id. onData stores the result and chooses one of
 * three states by comparing start and end times with the server time: not started, drawn, or open
 * for betting. It sets the bet button and runs a CountDownTimer whose finish reloads the data,
 * which re-evaluates the state. A pager of three fragments is created on the first data and
 * refreshed on later loads. Returning from the betting screen with BET_REQUEST_CODE also reloads.
 */
package cn.welverex.lzm.member.ui.indiana

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.initData
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.LazyFragmentAdapter
import cn.welverex.lzm.member.data.bean.TreasureGoodsDetailsBean
import cn.welverex.lzm.member.ui.fragment.TreasureGoodsDetailsFragment
import cn.welverex.lzm.member.ui.fragment.TreasureGoodsRecordFragment
import cn.welverex.lzm.member.ui.fragment.TreasureGoodsUserFragment
import cn.welverex.lzm.member.ui.vm.MemberVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.member_activity_integral_treasure_goods_details.*

import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

//投注请求码
const val BET_REQUEST_CODE = 2

@Route(path = "/member/IntegralTreasureDetailsActivity")
class IntegralTreasureDetailsActivity : BaseActivity() {

    private lateinit var memberVm: MemberVm
    /**
     * Overwritten in setup from the "goodsId" extra, which becomes 0 if absent.
     */
    private var goodsId: Int = 100
    /**
     * The last successful details; null until the first load, so the share button does nothing
     * before then, and onData compares its isLottery with the new data.
     */
    private var details: TreasureGoodsDetailsBean? = null

    private var detailsFragment: TreasureGoodsDetailsFragment? = null
    private var userFragment: TreasureGoodsUserFragment? = null
    private var recordFragment: TreasureGoodsRecordFragment? = null

    /**
     * Holds at most one countdown: startTimer cancels the previous one, and it is cancelled when
     * the item is drawn and in onDestroy.
     */
    private var timer: CountDownTimer? = null

    companion object {

        /**
         * 进入幸运详情
         * @param context 上下文对象
         * @param goodsId 商品id
         */
        fun lunch(context: Context, goodsId: Int) {
            ARouterUtil.getARouter().build("/member/IntegralTreasureDetailsActivity").run {
                withInt("goodsId", goodsId)
                navigation(context)
            }
        }
    }

    override fun setup() {
        setContentView(R.layout.member_activity_integral_treasure_goods_details)
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        // Read before loadData so the first request uses the id from the intent.
        goodsId = intent.getIntExtra("goodsId", 0)
        initView()
        loadData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only updates the id; the next loadData, for example from pull-to-refresh, uses it.
        goodsId = intent?.getIntExtra("goodsId", 0) ?: 0
    }

    private fun initView() {
        slOrders.setEmptyViewResId(R.id.rlEmpty)
                .setErrorViewResId(R.id.rlLoadFailed)
                .setContentViewResId(R.id.smartRl)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)

        smartRl.setRefreshHeader(LzmRefreshHeader(this))
        smartRl.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        titleBar.addLeftImageButton(R.drawable.member_icon_navigation_back, R.id.left_back_icon).setOnClickListener {
            finish()
        }
        titleBar.addRightImageButton(R.drawable.member_icon_navigation_share, R.id.top_bar_right_icon).setOnClickListener{
            details?.let {
                // The share image is the first of the comma-separated cover URLs, or an empty
                // string when coverImg is null.
                val images = it.coverImg?.split(",") ?: emptyList()
                val imgUrl = if (images.isNotEmpty()) images[0] else ""
                ShareDialog.Builder(this).setTitle(it.goodsName)
                        .setImgUrl(imgUrl)
                        .setId(it.goodsId ?: 0)
                        .setShareType(10)
                        .create().show()
            }

        }
        collapsingToolbar.setTitle(" ")
        // The scrim appears once the collapsing toolbar's visible height falls below 160dp.
        collapsingToolbar.setScrimVisibleHeightTrigger(dp2px(160))
        collapsingToolbar.setScrimUpdateListener {
            // A scrim alpha above 0 means the header is collapsing: show the title, tinted icons
            // and light status-bar mode; at 0 restore the blank title, original icons and dark
            // mode.
            if (it.animatedValue.toString().toInt() > 0) {
                titleBar.setTitle("商品详情")
                resources?.let { res ->
                    // 获取原始图片
                    val backDrawable = res.getDrawable(R.drawable.ec_svg_navigation_back)
                    val shareDrawable = res.getDrawable(R.drawable.ec_svg_share)
                    // 使用兼容库给drawable变色
                    DrawableCompat.setTint(backDrawable.mutate(), res.getColor(R.color.c4))
                    DrawableCompat.setTint(shareDrawable.mutate(), res.getColor(R.color.c4))
                    titleBar.findViewById<ImageView>(R.id.left_back_icon).setImageDrawable(backDrawable)
                    titleBar.findViewById<ImageView>(R.id.top_bar_right_icon).setImageDrawable(shareDrawable)
                    QMUIStatusBarHelper.setStatusBarLightMode(this)
                }
            } else {
                titleBar.setTitle(" ")
                titleBar.findViewById<ImageView>(R.id.left_back_icon).setImageResource(R.drawable.member_icon_navigation_back)
                titleBar.findViewById<ImageView>(R.id.top_bar_right_icon).setImageResource(R.drawable.member_icon_navigation_share)
                QMUIStatusBarHelper.setStatusBarDarkMode(this)
            }
        }

        // refresh
        smartRl.setOnRefreshListener {
            loadData()
        }

        tvInstructions.setOnClickListener {
            ARouterUtil.getARouter().build("/web/WebViewActivity").run {
                withSerializable("web_param", WebParam("https://pages.example/clause/treasure.html", sHaveTitle = true, sTitle = getString(R.string.dolphin_show)))
                navigation(this@IntegralTreasureDetailsActivity)
            }
        }
        // The tabs follow whatever adapter onData later sets on the pager.
        tabLayout.setupWithViewPager(viewPager)
    }

    internal fun loadData() {
        // Observes with the activity as owner; only Success and Failure are handled, and any other
        // state is ignored.
        memberVm.loadTreasureGoodsDetails(goodsId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    smartRl.finishRefresh()
                    it.data?.let { mData ->
                        onData(mData)
                    }
                }
                ResourceState.Failure -> {
                    smartRl.finishRefresh()
                    // On failure the betting bar is hidden and the error view replaces the
                    // content.
                    llBetting.visibility = View.GONE
                    slOrders.state = StatusLayout.STATE_ERROR
                }
                else -> {
                }
            }

        })
    }


    private fun onData(data: TreasureGoodsDetailsBean, timeOut: Boolean = false) {
        // True only when the item turns drawn with this load; for example, a first load that is
        // already drawn gives null != 1, so it is true and the pager jumps to the second tab.
        val isHasChangeAward = details?.isLottery != 1 && data.isLottery == 1
        details = data
        slOrders.state = StatusLayout.STATE_CONTENT
        llBetting.visibility = View.VISIBLE
        banner.initData(data.coverImg?.split(",") ?: mutableListOf(), true)
        // 如果开始时间大于服务器的时间相当于未开始
        if ((data.startTime ?: 0L) > (data.serverTime ?: 0L)) {
            btnBet.text = "即将开始"
            btnBet.isEnabled = false
            startTimer(data.serverTime, data.startTime, "距离开始：")
        } else if ((data.serverTime ?: 0L) >= (data.endTime ?: 0L) || data.isLottery == 1) {
            //已开奖
            timer?.cancel()
            // Drawn when the server time has reached the end time or isLottery is 1; the countdown
            // stops, and the button stays enabled only for a winner, whose click opens
            // MyIndianaActivity.
            tvStatus.text = "已开奖"
            btnBet.text = if (data.isAward == true) "已中奖" else "未中奖"
            btnBet.isEnabled = data.isAward == true
            tvStatus.setTextColor(resources.getColor(R.color.c6))
        } else {
            // Points left after one bet. With a balance of 50 and a unit cost of 80, diff is -30,
            // so with stock left the button asks for 30 more points and is disabled; any stock of
            // 0 or less shows the out-of-stock text whatever the points.
            val diff = (data.integralBalance ?: 0) - (data.unitPoint ?: 0)
            btnBet.text = if (diff >= 0 && (data.stock ?: 0) > 0) "立即投注" else if ((data.stock ?: 0) <= 0) "库存不足" else "还差${kotlin.math.abs(diff)}积分可投注"

            btnBet.isEnabled = diff >= 0 && (data.stock ?: 0) > 0
            startTimer(data.serverTime, data.endTime, "距离开奖：")
        }
        // 点击提交
        btnBet.onClick {
            // The listener is replaced on every onData, so a click always acts on the latest data.
            if (data.isAward == true) {
                MyIndianaActivity.lunch(context = this)
            } else {
                EventCollectUtil.onEventCount(this, "indiana_bet_click")
                // Opens betting for a result with BET_REQUEST_CODE, so onActivityResult reloads
                // the details afterwards.
                IntegralTreasureBettingActivity.lunch(this, data, BET_REQUEST_CODE)
            }
        }
        // 详情数据

        tvUnitPrice.text = "1注=${data.unitPoint}积分"
        tvName.text = data.goodsName
        // Null counts and balance are shown as 0.
        tvNowBet.text = "当前已投注：" + (data.betNum ?: 0)
        tvTotalCount.text = "奖池总注数：" + (data.totalBetNum ?: 0)
        tvMarketPrice.text = "市场价：" + data.marketPrice?.toPrice()
        tvBalance.text = "可用积分：" + (data.integralBalance ?: 0)

        // 下方三个页面数据
        if (viewPager.adapter == null) {
            // The three pages are created only when the pager has no adapter yet; later loads
            // update the same fragments in place.
            detailsFragment = TreasureGoodsDetailsFragment(data.goodsDetail)
            userFragment = TreasureGoodsUserFragment(goodsId)
            recordFragment = TreasureGoodsRecordFragment(goodsId)
            viewPager.adapter = LazyFragmentAdapter(supportFragmentManager, mutableListOf(detailsFragment!!, userFragment!!, recordFragment!!))
        } else {
            detailsFragment?.setData(data.goodsDetail)
            userFragment?.reload()
            recordFragment?.reload()
        }
        if (isHasChangeAward) {
            // Switches to the second page when the item has just become drawn.
            viewPager.currentItem = 1
        }
    }

    private fun startTimer(serverTime: Long?, endTime: Long?, prefix: String) {
        // Milliseconds left. With server time 1000 and end 61000 the result is 60000; onTimer
        // shows it immediately, before the first tick arrives.
        val diffTime = (endTime ?: 0L) - (serverTime ?: 0L)
        this.onTimer(diffTime, prefix)
        timer?.cancel()
        // Ticks every second; on finish the screen shows loading and reloads, and the new data
        // decides the next state and timer.
        timer = object : CountDownTimer(diffTime, 1000L) {
            override fun onFinish() {
                slOrders.state = StatusLayout.STATE_LOADING
                loadData()
            }

            override fun onTick(millisUntilFinished: Long) {
                onTimer(millisUntilFinished, prefix)
            }
        }
        timer?.start()
    }

    fun onTimer(millisUntilFinished: Long, prefix: String = "距离开奖：") {
        val diffTime = millisUntilFinished.toDuration(DurationUnit.MILLISECONDS)
        // Breaks the remaining time into days, hours, minutes and seconds; 90061000 ms gives
        // 1天1时1分1秒.
        val text = "$prefix${diffTime.toInt(DurationUnit.DAYS)}天${diffTime.toInt(DurationUnit.HOURS) % 24}时${diffTime.toInt(DurationUnit.MINUTES) % 60}分${diffTime.toInt(DurationUnit.SECONDS) % 60}秒"
        tvStatus.text = text
        tvStatus.setTextColor(resources.getColor(R.color.color_ffa208))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // BET_REQUEST_CODE matches the one passed when opening the betting screen, so the details
        // reload after betting.
        if (BET_REQUEST_CODE == requestCode) {
            // Reloads for any result code from the betting screen, including a cancel.
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending onFinish from calling loadData after the activity is
        // destroyed.
        timer?.cancel()
        timer = null
    }

}
