/*
 * Shows the detail page of one property service record. It reads the record id from the launching
 * Intent, asks PropertyVm for the record, and fills header fields, a key-value list, a progress
 * timeline and an image grid from the result. Both RecyclerView adapters render from lists owned
 * by the activity, so each reload clears and refills those lists and then notifies the adapters.
 * Rating goes through StarAppraiseDialog, and a successful score submission triggers a fresh
 * detail load, which re-evaluates whether the rating entry stays visible. initViews must assign
 * both adapters and the dialog before any result arrives, because the result handlers dereference
 * them through !! and lateinit.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.common.widget.MultiImageView
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.DealWithNodeEntity
import cn.welverex.lzm.property.data.KeyValueEntity
import cn.welverex.lzm.property.data.ServiceRecordDetailEntity
import cn.welverex.lzm.property.ui.dialog.StarAppraiseDialog
import cn.welverex.lzm.property.ui.vm.PropertyVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_service_detail.*
import cn.welverex.lzm.common.R as CommonR

/**
 * Registered with ARouter under this path; callers pass the record id under SERVICE_RECORD_ID.
 */
@Route(path = "/property/ServiceDetailActivity")
class ServiceDetailActivity : BaseActivity() {

    /**
     * Last successfully loaded record, null until the first detail response. The image click
     * handler reads it again at tap time, so it uses the latest image string.
     */
    private var mEntity: ServiceRecordDetailEntity? = null

    lateinit var propertyVm: PropertyVm
    private var mNodeAdapter: CommonAdapter<*>? = null
    private var mKeyValueAdapter: CommonAdapter<*>? = null
    /**
     * Backing lists shared with the adapters. They are mutated in place and never reassigned,
     * because each CommonAdapter holds this exact list instance.
     */
    private val mNodeEntityList = ArrayList<DealWithNodeEntity>()
    private val mKeyValueEntityList = ArrayList<KeyValueEntity>()
    /**
     * Record id from the Intent, left at 0 when the extra is absent. It is reused for both detail
     * loading and score submission.
     */
    internal var mServiceId: Int = 0
    private lateinit var mStarAppraiseDialog: StarAppraiseDialog

    /**
     * The layout must be inflated before initViews, which reaches synthetic view properties such
     * as toolBar.
     */
    override fun setup() {
        setContentView(R.layout.activity_service_detail)
        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)
        initViews()
    }

    protected fun initViews() {
        // title bar: centered title, back button and a hidden right text
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_service_detail)
        titleView.visibility = View.VISIBLE
        // Capping the width at half the screen keeps a long title from running under the side
        // buttons; longer text is cut to one line with an ending ellipsis.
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
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightTextView.text = ""
        // The right text slot is added empty and hidden, with a no-op click listener, so
        // QMUITopBarWrapper still receives all three parts of the bar.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, CommonR.id.top_bar_right_text, rightParams)
        // Color lookup and status bar tinting are wrapped, so a failure here only prints the trace
        // and setup carries on.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)
        // Loading starts here, before the adapters below are created. The detail handler relies on
        // both adapters being assigned by the time a result is delivered.
        if (intent != null) {
            mServiceId = intent.getIntExtra(SERVICE_RECORD_ID, 0)
            loadPropertyServiceRecordDetail();
        }
        mKeyValueAdapter = object : CommonAdapter<KeyValueEntity>(this@ServiceDetailActivity, R.layout.item_service_record_key_value, mKeyValueEntityList) {
            override fun convert(holder: ViewHolder, keyValueEntity: KeyValueEntity, position: Int) {
                val cutLineView = holder.getView<View>(R.id.cut_line_view)
                // Every row but the last shows a divider. With three rows, positions 0 and 1 show
                // it and position 2 hides it; INVISIBLE keeps the row height unchanged.
                if (position != mKeyValueEntityList.size - 1) {
                    cutLineView.visibility = View.VISIBLE
                } else {
                    cutLineView.visibility = View.INVISIBLE
                }
                holder.setText(R.id.tv_key, if (!TextUtils.isEmpty(keyValueEntity.key)) keyValueEntity.key else "")
                        .setText(R.id.tv_value, if (!TextUtils.isEmpty(keyValueEntity.value)) keyValueEntity.value else "")
                        .setText(R.id.tv_end, if (!TextUtils.isEmpty(keyValueEntity.value)) keyValueEntity.nodeDes else "")

            }
        }
        val layoutManager = LinearLayoutManager(this@ServiceDetailActivity)
        rcv_deal_with_des.layoutManager = layoutManager
        rcv_deal_with_des.adapter = mKeyValueAdapter

        mNodeAdapter = object : CommonAdapter<DealWithNodeEntity>(this@ServiceDetailActivity, R.layout.item_deal_with_progress, mNodeEntityList) {
            override fun convert(holder: ViewHolder, entity: DealWithNodeEntity, position: Int) {
                holder.setText(R.id.deal_with_time_tv, TimeUtil.formatDateMS(entity.createDate))
                        .setText(R.id.deal_with_date_tv, TimeUtil.formatDateMD(entity.createDate))
                        .setText(R.id.deal_with_progress_tv, entity.trackName)
                        .setText(R.id.deal_with_progress_des_tv, entity.nodeInfo)

                val verticalLineView = holder.getView<View>(R.id.vertical_line_view)
                val topDotView = holder.getView<View>(R.id.top_dot_view)
                val supportLineView = holder.getView<View>(R.id.support_line_view)
                val layoutParams = verticalLineView.layoutParams as ViewGroup.MarginLayoutParams
                // Styles the timeline by position. The branches are checked in order, so a
                // one-item list takes the first branch and its line is hidden, rather than being
                // styled as the last node.
                when {
                    position == 0 -> {
                        supportLineView.visibility = View.GONE
                        if (mNodeEntityList.size > 1) {
                            // When more nodes follow, the first node's connector starts 7dp down,
                            // so it begins below the top instead of running above the dot.
                            layoutParams.setMargins(0, QMUIDisplayHelper.dpToPx(7), 0, 0)
                            verticalLineView.layoutParams = layoutParams
                        } else {
                            verticalLineView.visibility = View.GONE
                        }
                        topDotView.background = mContext.resources.getDrawable(R.drawable.bg_main_color_circle)
                    }
                    position != mNodeEntityList.size - 1 -> {
                        supportLineView.visibility = View.VISIBLE
                        // Margins are reset explicitly because recycled holders keep whatever
                        // layout params were set for the position they showed before.
                        layoutParams.setMargins(0, 0, 0, 0)
                        verticalLineView.layoutParams = layoutParams
                        topDotView.background = mContext.resources.getDrawable(R.drawable.bg_gray_circle)
                    }
                    else -> {
                        supportLineView.visibility = View.VISIBLE
                        layoutParams.setMargins(0, 0, 0, 0)
                        // The last node's connector shrinks to 1dp by 1dp, so almost no line
                        // trails past the final dot.
                        layoutParams.width = QMUIDisplayHelper.dpToPx(1)
                        layoutParams.height = QMUIDisplayHelper.dpToPx(1)
                        verticalLineView.layoutParams = layoutParams
                        topDotView.background = mContext.resources.getDrawable(R.drawable.bg_gray_circle)
                    }
                }

                val timeTV = holder.getView<TextView>(R.id.deal_with_time_tv)
                val dayTV = holder.getView<TextView>(R.id.deal_with_date_tv)
                val progressTV = holder.getView<TextView>(R.id.deal_with_progress_tv)
                val progressDestTV = holder.getView<TextView>(R.id.deal_with_progress_des_tv)
                // Only the first node uses color c1 and the main-color badge; every other node is
                // drawn with c5 and the gray badge.
                if (position == 0) {
                    timeTV.setTextColor(mContext.resources.getColor(R.color.c1))
                    dayTV.setTextColor(mContext.resources.getColor(R.color.c1))
                    progressTV.background = mContext.getDrawable(R.drawable.bg_main_color_11dp)
                    progressDestTV.setTextColor(mContext.resources.getColor(R.color.c1))
                } else {
                    timeTV.setTextColor(mContext.resources.getColor(R.color.c5))
                    dayTV.setTextColor(mContext.resources.getColor(R.color.c5))
                    progressTV.background = mContext.getDrawable(R.drawable.bg_gray_11dp)
                    progressDestTV.setTextColor(mContext.resources.getColor(R.color.c5))
                }
            }
        }
        val layoutManagerNode = LinearLayoutManager(this@ServiceDetailActivity)
        deal_with_progress_rcv.layoutManager = layoutManagerNode
        deal_with_progress_rcv.adapter = mNodeAdapter

        // The dialog is built once and reused for every rating attempt.
        mStarAppraiseDialog = StarAppraiseDialog(this).apply {
            setOnStarAppraiseListener(object : StarAppraiseDialog.OnStarAppraiseListener {
                override fun onStarAppraise(score: Int, content: String) {
                    val map = HashMap<String, Any>()
                    // Score is always sent. Content is added only when the user typed something,
                    // so an empty comment leaves that key out of the request body.
                    map["score"] = score
                    if (!TextUtils.isEmpty(content)) {
                        map["content"] = content
                    }
                    propertyVm.loadPropertyServiceScore(mServiceId, BodyBuilder.build(map))
                            .observe(this@ServiceDetailActivity,
                                    Observer {
                                        // Only Success is acted on. Loading and error states are
                                        // ignored, which leaves the dialog open.
                                        when (it.state) {
                                            ResourceState.Success -> {
                                                onSigePropertyServiceScore(true, it.message)
                                            }
                                            else -> {
                                            }
                                        }
                                    })
                }

            })
        }

        // The bar only displays a score; a tap opens the rating dialog instead of changing the
        // stars directly.
        lzm_rating_bar.setCanOperate(false)
        lzm_rating_bar.setOnClickListener(object : LzmRatingBar.OnClickListener {
            override fun onClick() {
                mStarAppraiseDialog.show()
            }
        })
        container_good_opinion.setOnClickListener {
            mStarAppraiseDialog.show()
        }
    }

    /**
     * Applies the parts of the loaded record that drive the rating entry and the image grid, and
     * does nothing while no record has been loaded.
     */
    private fun onImgOpinion() {
        if (mEntity != null) {
            val entity: ServiceRecordDetailEntity = mEntity!!
            // A canScored value of exactly 1 is the only one that shows the rating entry.
            if (entity.canScored == 1) {
                container_good_opinion.visibility = View.VISIBLE
            } else {
                container_good_opinion.visibility = View.GONE
            }
            // The comma-separated image string becomes the grid list, so "a.jpg,b.jpg" gives two
            // cells. When image is empty, ll_img keeps its current visibility.
            if (!TextUtils.isEmpty(entity.image)) {
                ll_img.visibility = View.VISIBLE
                val imgList = entity.image.split(",")
                nine_img_view.setList(imgList)
                nine_img_view.setOnItemClickListener(object : MultiImageView.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The browser gets the list from ImageBrowseActivity.splitImageUrl on the
                        // current record, and the tapped position as its start index.
                        ImageBrowseActivity.launch(
                                this@ServiceDetailActivity,
                                view,
                                ImageBrowseActivity.splitImageUrl(mEntity?.image),
                                position
                        )
                    }
                })
            }
        }
    }

    /**
     * Each call subscribes a new observer bound to this activity's lifecycle. Only Success
     * responses reach the handler, and they always pass success as true.
     */
    private fun loadPropertyServiceRecordDetail() {
        propertyVm.loadPropertyServiceRecordDetail(mServiceId)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            onSigePropertyServiceRecordDetail(true,it.data, it.message)
                        }
                    }
                })
    }


    fun onSigePropertyServiceRecordDetail(success: Boolean,
                                          serviceRecordDetailEntity: ServiceRecordDetailEntity?, msg: String?) {
        // A failed response or a null entity leaves the screen untouched.
        if (success && serviceRecordDetailEntity != null) {
            mEntity = serviceRecordDetailEntity
            // Header fields update only when non-empty. An empty serviceName keeps whatever
            // tv_value1 already showed, while an empty category hides its whole row.
            if (!TextUtils.isEmpty(serviceRecordDetailEntity.serviceName)) {
                tv_value1.text = serviceRecordDetailEntity.serviceName
            }
            if (!TextUtils.isEmpty(serviceRecordDetailEntity.serviceCategory)) {
                container_service_type.visibility = View.VISIBLE
                tv_value2.text = serviceRecordDetailEntity.serviceCategory
            } else {
                container_service_type.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(serviceRecordDetailEntity.nodeDes)) {
                tv_end.text = serviceRecordDetailEntity.nodeDes
            }
            // The progress section is only ever made visible here and is never hidden again.
            if (serviceRecordDetailEntity.nodes != null && serviceRecordDetailEntity.nodes.isNotEmpty()) {
                ll_deal_with_progress.visibility = View.VISIBLE
            }
            // The lists are cleared and refilled in place, so the adapters, which hold these exact
            // instances, show the new rows after notifyDataSetChanged.
            mKeyValueEntityList.clear()
            mKeyValueEntityList.addAll(serviceRecordDetailEntity.details)
            mKeyValueAdapter!!.notifyDataSetChanged()
            mNodeEntityList.clear()
            mNodeEntityList.addAll(serviceRecordDetailEntity.nodes)
            mNodeAdapter!!.notifyDataSetChanged()
            // This runs after mEntity is set, because onImgOpinion reads the record from that
            // field.
            onImgOpinion()
        }
    }

    /**
     * After a successful rating, the detail is reloaded so canScored is read again and the rating
     * entry can hide. The dialog is then closed and a thank-you toast is shown.
     */
    internal fun onSigePropertyServiceScore(success: Boolean, msg: String?) {
        if (success) {
            loadPropertyServiceRecordDetail()
            mStarAppraiseDialog.dismiss()
            toast("感谢您的评价!")
        }
    }

    companion object {
        /**
         * Intent extra key under which initViews reads the service record id.
         */
        const val SERVICE_RECORD_ID = "SIGE_SERVICE_RECORD_ID"
    }

}
