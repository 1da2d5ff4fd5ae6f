/*
 * Shows an order's items so the user can rate each one, optionally attach photos, and publish the
 * reviews, either anonymously or not. loadData fetches the order detail, and loadTagData then
 * fetches tag data for the shop. Both calls use the "integral" view-model endpoints when the
 * startType extra equals "integral", and the plain endpoints otherwise. showData waits until both
 * detail and tag are set, then turns each order line into an EvaluationBean for the adapter. When
 * the order carries a valid points rule, a progress header replaces the title and tracks
 * currentIntegral. The anonymity checkbox switches itself on while the user has not touched it,
 * and commitContent sends the adapter's items and closes the page on success.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.photo.MultipleStatusUploadBitmapAty
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EvaluationAdapter
import cn.welverex.lzm.ec.data.bean.EvaluationBean
import cn.welverex.lzm.ec.data.bean.EvaluationTagBean
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.getImageList
import cn.welverex.lzm.ec.data.bean.getIntegral
import cn.welverex.lzm.ec.data.bean.getItemPoint
import cn.welverex.lzm.ec.data.bean.isValid
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.android.synthetic.main.ec_activity_evaluation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route(path = "/ec/EvaluationAty")
class EvaluationAty : MultipleStatusUploadBitmapAty() {

    override fun getLayoutRes(): Int {
        return R.layout.ec_activity_evaluation
    }

    /**
     * Scoped to this activity, so every load and submit call shares one view-model instance.
     */
    private val ecIndexVm by lazy { ViewModelProviders.of(this)[EcIndexVm::class.java] }
    /**
     * Stays null until the detail request succeeds; the points rule, shop id and order lines are
     * all read from it.
     */
    private var detail: FullOrderDetail? = null
    /**
     * Set by either tag request; showData builds nothing until this and detail are both non-null.
     */
    private var tag: EvaluationTagBean? = null
    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, "正在发布，请稍候...") }
    private var topBar: QMUITopBarWrapper? = null
    /**
     * Read once on first use; a missing extra gives -1, which is still sent to the view model.
     */
    private val orderId by lazy {
        intent?.getIntExtra("order_id", -1) ?: -1
    }
    /**
     * Only the exact value "integral" selects the "Bus" load and submit endpoints; anything else,
     * including a missing extra, selects the plain ones.
     */
    private val startType by lazy {
        intent?.getStringExtra("startType") ?: ""
    }
    internal val gson by lazy {
        Gson()
    }
    /**
     * Re-read from SpAccessor on every access, so the submit call sends the name stored at that
     * moment.
     */
    private val nickname: String
        get() {
            return SpAccessor.getUserName()
        }

    /**
     * Returns 0 when there is no detail or no rule. Otherwise it sums the points of at most
     * maxScoredItems rated items, taking the highest first, and caps the total at rule.maxPoints.
     */
    private val currentIntegral: Int
        get() {
            return detail?.evaluationEventRule?.let { rule ->
                //最多可计分的商品件数
                val maxScoredItems = rule.maxPoints / getItemPoint(rule)
                // Integer division truncates maxScoredItems. Example: maxPoints 10 and an item
                // point of 4 give 2. Items rated with integrals 4, 3 and 4 sort to 4, 4, 3, the
                // first two are kept, and the sum is 8, which stays under the cap of 10.
                adapter.dataList
                    .filter { it.praise != null }
                    .sortedByDescending { getIntegral(it, rule) }
                    .let { l ->
                        if (l.size > maxScoredItems) l.subList(0, maxScoredItems) else l
                    }
                    .map { getIntegral(it, rule) }.sum().run {
                        // return@let makes the capped value the result of the outer let, so the
                        // elvis default of 0 applies only when the rule is absent.
                        return@let rule.maxPoints.let { maxPoints ->
                            if (this > maxPoints) {
                                maxPoints
                            } else {
                                this
                            }
                        }
                    }
            } ?: 0
        }

    private val unSelectDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(this, R.mipmap.ec_icon_goods_un_select)
    }

    private val selectDrawable by lazy {
        toDrawable(R.drawable.ec_svg_goods_selected, this, R.color.c1)
    }

    /**
     * The checkbox's selected flag is the single source of truth for anonymity; the submit call
     * turns it into 1 or 0.
     */
    private val isAnonymous: Boolean
        get() {
            return tvAnonymous.isSelected
        }

    /**
     * The activated flag records that anonymity is no longer automatic: either the user tapped the
     * box, or praise() switched it on. While it is unset, praise() may toggle the box.
     */
    private val isAutoAnonymous: Boolean
        get() {
            return !tvAnonymous.isActivated
        }

    /**
     * Keeps the selected state and the start icon in step. The unselected drawable is nullable, in
     * which case no icon is drawn.
     */
    private fun setAnonymous(selected: Boolean) {
        tvAnonymous.isSelected = selected
        tvAnonymous.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (selected) selectDrawable else unSelectDrawable,
            null,
            null,
            null
        )
    }

    /**
     * Built hidden. showIntegral fills it with the points message and shows it only when the rule
     * is valid.
     */
    internal val tvPrompt: TextView by lazy {
        TextView(this).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            it.setTextColor(ContextCompat.getColor(this, R.color.c5))
            it.gravity = Gravity.CENTER
            val horizontal = dp2px(this, 52)
            val vertical = dp2px(this, 12)
            it.setPadding(horizontal, vertical, horizontal, vertical)
            it.visibility = View.GONE
        }
    }
    private val integralText: TextView by lazy {
        TextView(this).also {

            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setPadding(0, 0, 0, dp2px(this, 4))
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            it.setTextColor(ContextCompat.getColor(this, R.color.c4))
        }
    }
    /**
     * Held as a Lazy rather than a delegated property so integralChangeListener can check
     * isInitialized and skip work until showIntegral has built the bar.
     */
    private val integralProgress: Lazy<ProgressBar> = lazy {
        ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Replaces the LinearLayout params assigned just above, so the bar ends up 125dp wide
            // and 3dp high.
            it.layoutParams = ViewGroup.LayoutParams(dp2px(this, 125), dp2px(this, 3))
            it.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            // The horizontal style's progress drawable is a LayerDrawable. Its progress layer is
            // swapped for a rounded c1 shape clipped from the start edge, so the filled width
            // grows with progress / max.
            val ll = it.progressDrawable as LayerDrawable
            val createdGSD = GradientDrawable()
            createdGSD.cornerRadius = dp2px(this, 2).toFloat()
            createdGSD.setColor(ContextCompat.getColor(this, R.color.c1))
            val scaleDrawable = ClipDrawable(createdGSD, Gravity.START, ClipDrawable.HORIZONTAL)
            ll.setDrawableByLayerId(android.R.id.progress, scaleDrawable)
        }
    }

    /**
     * Text stacked above the bar, centred. showIntegral puts this in the top bar's centre slot in
     * place of the title.
     */
    private val integralView: LinearLayout by lazy {
        LinearLayout(this).also {
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.addView(integralText)
            it.addView(integralProgress.value)
        }
    }

    /**
     * Does nothing until the progress bar exists. Each call reads currentIntegral once and writes
     * it to both the bar and the label, which reads as current over max, e.g. 8/10; the max is 0
     * when there is no rule.
     */
    internal val integralChangeListener: () -> Unit = {
        if (integralProgress.isInitialized()) {
            val currentIntegral = currentIntegral
            integralProgress.value.progress = currentIntegral
            integralText.text =
                StringBuilder().append("评价得积分 ").append(currentIntegral).append("/")
                    .append(detail?.evaluationEventRule?.maxPoints ?: 0).toString()
        }
    }

    /**
     * Built by EvaluationAtyAdapterInit with this activity.
     */
    private val adapter: EvaluationAdapter by lazy(EvaluationAtyAdapterInit(this))

    /**
     * Both branches differ only in the endpoint. On success the detail is stored, the tag load
     * starts, and showData is called; on the first load tag is still null, so nothing is drawn
     * until the tag response arrives. Non-terminal states are ignored.
     */
    override fun loadData() {
        if ("integral" == startType) {
            ecIndexVm.getDetailMall(orderId).observe(this, Observer { response ->
                when (response.state) {
                    ResourceState.Success -> {
                        detail = response.data
                        loadTagData()
                        showData()
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.getDetail(orderId).observe(this, Observer { response ->
                when (response.state) {
                    ResourceState.Success -> {
                        detail = response.data
                        loadTagData()
                        showData()
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Needs detail to be set first for the shop id; a null detail sends 0. A failure shows the
     * error page even though the detail has loaded.
     */
    private fun loadTagData() {
        val isIntegral = "integral" == startType
        if (isIntegral) {
            ecIndexVm.loadEvaluationsTagsBus(detail?.shopId ?: 0).observe(this, Observer { resp ->
                when (resp.state) {
                    ResourceState.Success -> {
                        tag = resp.data
                        showData()
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.loadEvaluationsTags(detail?.shopId ?: 0).observe(this, Observer { resp ->
                when (resp.state) {
                    ResourceState.Success -> {
                        tag = resp.data
                        showData()
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Builds the custom top bar: a centred title, a back button, and a hidden right text view. It
     * then makes the status bar translucent with light-mode icons and wires the anonymity box and
     * the submit button.
     */
    override fun initView() {
        EventCollectUtil.onEventCount(this, "order_evaluation_page")
        // 状态栏处理
        val titleBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleId = R.string.order_to_evaluate
        val titleColor = R.color.c9
        val leftBackIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val leftBackColor = cn.welverex.lzm.common.R.color.c1

        val topTvTitle = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(titleId)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, with an ellipsis on a single line, so it
            // cannot crowd the side views.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        titleBarLayout.setCenterView(topTvTitle)


        val topImageButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
                .apply { this.addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(leftBackIcon)
            // This listener finishes at once. The one handed to the wrapper below routes back
            // through onBackPressed, which asks before discarding input.
            setOnClickListener { this@EvaluationAty.finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBarLayout.addLeftView(topImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Empty, hidden and with a no-op click handler. It is only kept so the wrapper receives a
        // right view.
        val topRightTvRule = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@EvaluationAty, leftBackColor))
            text = ""
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(context, 20),
                0,
                QMUIDisplayHelper.dp2px(context, 15),
                0
            )
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val topRightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply { this.addRule(RelativeLayout.CENTER_VERTICAL) }

        titleBarLayout.addRightView(topRightTvRule, cn.welverex.lzm.common.R.id.top_bar_right_text, topRightParams)

        // Any failure while colouring the bar is printed and ignored, so the rest of the layout
        // setup still runs.
        try {
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, titleColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, titleColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addStatusBarTopPadding(titleBarLayout)
        // Called again without a colour after the padding is added; this call and the light-mode
        // call come after the coloured attempt above.
        QMUIStatusBarHelper.translucent(this)// 沉浸
        QMUIStatusBarHelper.setStatusBarLightMode(this)// 深色着色仅修改状态栏字体
        topBar = QMUITopBarWrapper(
            topImageButton,
            topTvTitle,
            topRightTvRule,
            titleBarLayout
        )
        topBar?.resetLeftImageOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Starts unselected and not activated, so automatic anonymity is in effect until the user
        // taps the box.
        setAnonymous(false)
        tvAnonymous.setOnClickListener {
            // Marking the box activated before toggling stops praise() from changing anonymity
            // again after any manual choice.
            tvAnonymous.isActivated = true
            setAnonymous(!isAnonymous)
        }
        // Submission is handled by SubmitClickListener, which is given this activity.
        tvSubmit.setOnClickListener(SubmitClickListener(this))
    }

    /**
     * Handles three cases. With both detail and tag set, it builds one item per order line, all
     * sharing the same tag, then shows the content. With exactly one set, it does nothing and
     * waits for the other response. With neither set, it shows the empty state.
     */
    private fun showData() {
        if (tag != null && detail != null) {
            val list: List<EvaluationBean> = detail?.orderDetails?.map { orderDetail ->
                EvaluationBean(
                    orderDetail.goodsId,
                    orderDetail.detailId,
                    orderDetail.skuId,
                    orderDetail.coverImg,
                    orderDetail.goodsName,
                    orderDetail.goodsSpecsDesc,
                    tag = tag!!
                )
            } ?: emptyList()
            rootView.showContent()
            // Runs before refreshData, so the first header value is computed from the adapter's
            // previous list.
            showIntegral()
            adapter.refreshData(list, detail?.evaluationEventRule)
            return
        }

        if (tag == null && detail == null) {
            rootView.showEmpty()
        }
    }

    /**
     * The header appears only when isValid() is true for the rule. It then sets the bar's max to
     * maxPoints, syncs the current value, and swaps the title for the points view; otherwise only
     * the prompt is hidden.
     */
    private fun showIntegral() {
        if (detail?.evaluationEventRule?.isValid() == true && detail?.evaluationEventRule != null) {
            tvPrompt.visibility = View.VISIBLE
            tvPrompt.text = StringBuilder().append("你的评价和建议是我们努力的动力~动动手指，")
                .append("点赞+文字+照片评价商品可获得")
                .append(detail?.evaluationEventRule?.maxPoints ?: 0)
                .append("积分")
                .toString()
            detail?.evaluationEventRule?.let {
                integralProgress.value.max = it.maxPoints
                integralChangeListener()
                topBar?.replaceCenterView(integralView)
            }
        } else {
            tvPrompt.visibility = View.GONE
        }
    }

    /**
     * Kept so onDestroy can cancel an upload still running when the page closes.
     */
    internal var uploadImageJob: Job? = null

    override fun onDestroy() {
        super.onDestroy()
        uploadImageJob?.cancel()
    }

    /**
     * Asks before leaving only if any item has a rating. With no points rule, or 0 max points, the
     * dialog warns about discarded input; otherwise it names the points the user would give up.
     * Confirming calls super.onBackPressed directly, so the check is not repeated.
     */
    override fun onBackPressed() {
        if (hasInput()) {
            val points = detail?.evaluationEventRule?.maxPoints ?: 0
            val content: String
            val negativeButtonText: String
            val positiveButtonText: String
            if (points == 0) {
                content = "已输入评价内容将会丢弃，是否退出编辑？"
                negativeButtonText = "取消"
                positiveButtonText = "确认"
            } else {
                content = "发表评价有机会得${points}积分，确认放弃？"
                negativeButtonText = "不放弃"
                positiveButtonText = "直接离开"
            }
            TipManager.showDialog(
                this, "提示", content, negativeButtonText,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                positiveButtonText,
                DialogInterface.OnClickListener { _, _ ->
                    super.onBackPressed()
                })
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns the first item that has a picture with a non-empty path and also a picture not yet
     * uploaded, or null when none qualifies. The two checks run over the whole list separately, so
     * they need not match the same picture.
     */
    internal fun findUploadOne(): EvaluationBean? {
        return adapter.dataList
            .find {
                val imgList: List<PickMediaUtil.PictureBean>? = it.getImageList()
                if (imgList.isNullOrEmpty()) {
                    return@find false
                }
                return@find imgList.map { imgInfo -> imgInfo.path }.any { imgFilePath -> imgFilePath.isNotEmpty() } &&
                    imgList.any { imgInfo -> !imgInfo.uploaded }
            }
    }


    /**
     * Bridges the callback-based uploader into a suspend call. A null or empty list resumes with
     * (true, "") from a Main-dispatcher coroutine. Otherwise every path is wrapped in a FileInfo
     * under the same folder path. The result is true only when compression did not fail and the
     * upload succeeded, with the returned URLs joined by commas, e.g. ["a", "b"] gives "a,b".
     */
    internal suspend fun uploadImage(urlList: List<String>?): Pair<Boolean, String> {
        return suspendCoroutine { continuation ->
            if (urlList.isNullOrEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    continuation.resume(Pair(true, ""))
                }
            } else {
                val imageInfoList = urlList.map { url ->
                    FileInfo(url, "ec/transaction/orders/evaluation", true)
                }
                OssUploader.upload(this, imageInfoList) { compressFailed, success, _, _, _, _, _, _, urls ->
                    continuation.resume(Pair(!compressFailed && success, urls.joinToString(",")))
                }
            }
        }
    }

    /**
     * Sends the order id, nickname, anonymity as 1 or 0, the rule and every adapter item, whether
     * rated or not. Success closes the loading dialog and finishes; failure only closes the
     * dialog, so the user can retry. Other states are ignored.
     */
    internal fun commitContent() {
        val isIntegral = "integral" == startType
        if (isIntegral) {
            ecIndexVm.submitEvaluationsBus(
                orderId, nickname, if (isAnonymous) 1 else 0, detail?.evaluationEventRule, adapter.dataList
            ).observe(this, Observer { resp ->
                when (resp.state) {
                    ResourceState.Success -> {
                        loadingDialog.close()
                        finish()
                    }
                    ResourceState.Failure -> {
                        loadingDialog.close()
                    }
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.submitEvaluations(
                orderId, nickname, if (isAnonymous) 1 else 0, detail?.evaluationEventRule, adapter.dataList
            ).observe(this, Observer { resp ->
                when (resp.state) {
                    ResourceState.Success -> {
                        loadingDialog.close()
                        finish()
                    }
                    ResourceState.Failure -> {
                        loadingDialog.close()
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * An item counts as input once its praise is non-null, in either direction; text or photos
     * alone do not count.
     */
    internal fun hasInput(): Boolean {
        return adapter.dataList.any { it.praise != null }
    }

    /**
     * While anonymity is automatic, it follows whether any item is rated false. Once that turns it
     * on, the box is marked activated and stays on even if the rating is later changed back.
     */
    internal fun praise(position: Int) {
        if (isAutoAnonymous) {
            // 出现不赞的评价时自动勾选匿名
            val haveNoPraise = adapter.dataList.any { it.praise == false }
            setAnonymous(haveNoPraise)
            if (isAnonymous) {
                tvAnonymous.isActivated = true
            }
        }

        // The "refresh" payload lets the adapter do a partial rebind of just this row.
        adapter.notifyItemChanged(position, "refresh")
    }

    /**
     * Adds 10dp below each row, and below the last row the measured height of the bottom button
     * plus 10dp, so the final item can scroll clear of the button.
     */
    internal class EvaluationItemDecoration(context: Context, bottomButton: View) : RecyclerView.ItemDecoration() {
        /**
         * unDisplayViewSize is read once at construction, so later changes to the button's size
         * are not picked up.
         */
        private val bottom: Int = unDisplayViewSize(bottomButton)[1] + dp2px(context, 10)
        private val height: Int = dp2px(context, 10)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == (parent.adapter?.itemCount ?: 0) - 1) {
                outRect.set(0, 0, 0, bottom)
            } else {
                outRect.set(0, 0, 0, height)
            }
        }
    }

    companion object {
        /**
         * Routes to this page with the same "order_id" and "startType" extra keys that orderId and
         * startType read.
         */
        fun lunch(context: Context, orderId: Int, startOrderType: String) {
            ARouterUtil.getARouter().build("/ec/EvaluationAty")
                .withInt("order_id", orderId)
                .withString("startType", startOrderType)
                .navigation(context)
        }
    }

}
