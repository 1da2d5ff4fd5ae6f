/*
 * Renders one fixed-width headline card for a DiscoveryEntity. init() builds the layout and click
 * handlers once. bind() stores the entity and fills the title label, cover, status, counts and
 * like control from it. The two click listeners read that stored entity to route to the feed
 * detail screen for type 0 or the activity detail screen otherwise. Every cover load shares one
 * listener that swaps in a placeholder banner, and clicks do nothing until bind() has run.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.UgcStringUtil
import coil.load
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout

class HeadlineItemView : ConstraintLayout {

    /**
     * Set by bind(); while it is null, both click listeners do nothing.
     */
    private var entity: DiscoveryEntity? = null

    private var reportEvent = false

    /**
     * Built lazily on first bind because it needs the view's context; this one span instance is
     * reused for every title the view shows.
     */
    private val activityLabelSpan: RoundBackgroundColorSpan by lazy {
        RoundBackgroundColorSpan(ContextCompat.getColor(context, R.color.E33853),
                ContextCompat.getColor(context, R.color.c11))
    }

    private val newsLabelSpan: RoundBackgroundColorSpan by lazy {
        RoundBackgroundColorSpan(ContextCompat.getColor(context, R.color.c1),
                ContextCompat.getColor(context, R.color.c11))
    }

    constructor(context: Context) : super(context) {
        init()
    }


    /**
     * Property initializers run before the secondary constructor's body, so corner,
     * transformations and listener already exist when init() and bind() use them.
     */
    private val corner = dp2px(context, 8).toFloat();

    /**
     * Rounds only the top-left and top-right corners by 8dp; the bottom corners stay square.
     */
    private val transformations = RoundedCornersTransformation(corner, corner, 0f, 0f)

    private fun init() {

        // Fixed 232dp width with wrap-content height, set by the view itself rather than by its
        // parent.
        layoutParams = LayoutParams(dp2px(context, 232), LayoutParams.WRAP_CONTENT)
        setBackgroundResource(R.drawable.ugc_headline_item_border)
        setPadding(0, 0, 0, dp2px(context, 11))

        // Inflating with attachToRoot true puts the item layout's views directly under this
        // ConstraintLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.ugc_layout_headline_column_item, this, true)

        // Type 0 opens the feed detail with id, falling back to discoveryId when id is 0. Any
        // other type opens the activity detail with id, falling back to actId when id is 0.
        setOnClickListener {
            entity?.let {
                if (it.type == 0) {
                    val id = if (it.id == 0) it.discoveryId else it.id
                    ARouterUtil.navigation(context, "/discovery/FeedDetailActivity", "feedId", id, "coverImg", it.coverImg)
                } else {
                    val id = if (it.id != 0) it.id else it.actId
                    ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", id)
                }
            }
        }

        // Same routing as the card click, plus a flag asking the detail screen to scroll to the
        // comments.
        findViewById<QMUIAlphaLinearLayout>(R.id.llCommentNum).setOnClickListener {
            entity?.let {
                if (it.type == 0) {
                    val id = if (it.id == 0) it.discoveryId else it.id
                    ARouterUtil.navigation(context, "/discovery/FeedDetailActivity", "feedId", id, "coverImg", it.coverImg, "ugc_scroll_to_comments", true)
                } else {
                    val id = if (it.id != 0) it.id else it.actId
                    ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", id, "ugc_scroll_to_comments", true)
                }
            }
        }

    }

    /**
     * A failed cover, or a cancelled one that is still the bound item's cover, falls back to the
     * placeholder banner. The placeholder load has no listener, so a failing placeholder cannot
     * loop.
     */
    private val listener = object : ImageRequest.Listener {
        override fun onCancel(request: ImageRequest) {
            if (request.data == entity?.coverImg) placeholder()
        }

        override fun onError(request: ImageRequest, throwable: Throwable) {
            placeholder()
        }
    }

    fun bind(t: DiscoveryEntity, position: Int, ugcVm: UgcVm, owner: LifecycleOwner) {
        entity = t
        // Types 1 and 2 get the activity label and no like control. Every other type, unknown
        // values included, gets the news label and a like control bound as a news like.
        if (t.type == 2 || t.type == 1) {

            findViewById<TextView>(R.id.tvTitle).text = SpannableString(context.getString(R.string.activity) + ' ' + t.title)
                    .apply {
                        // The span covers characters 0 to 2, the start of the label text that
                        // precedes the space and the title.
                        setSpan(activityLabelSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
            findViewById<LikeView>(R.id.viewLike).visibility = View.GONE

        } else {
            findViewById<TextView>(R.id.tvTitle).text = SpannableString(context.getString(R.string.news) + ' ' + t.title)
                    .apply {
                        setSpan(newsLabelSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

            findViewById<LikeView>(R.id.viewLike).visibility = View.VISIBLE
            findViewById<LikeView>(R.id.viewLike).bind(t, UgcVm.LIKE_TYPE_NEWS, ugcVm, owner)

        }

        // Only type 0 hides the status label.
        findViewById<TextView>(R.id.tvActStatus).visibility = if (t.type == 0) View.GONE else View.VISIBLE

        findViewById<ImageView>(R.id.imageView).let { imageView ->
            imageView.load(t.coverImg) {
                transformations(transformations)
                listener(this@HeadlineItemView.listener)
            }
        }

        // There is no else branch, so a status matching none of the five constants leaves the
        // label's text as it was.
        when (t.status) {
            Flow.ACT_STATUS_INVALID -> findViewById<TextView>(R.id.tvActStatus).text = "无效"
            Flow.ACT_STATUS_NOT_START -> findViewById<TextView>(R.id.tvActStatus).text = "未开始"
            Flow.ACT_STATUS_PROCESSING -> findViewById<TextView>(R.id.tvActStatus).text = "进行中"
            Flow.ACT_STATUS_ENDED -> findViewById<TextView>(R.id.tvActStatus).text = "已结束"
            Flow.ACT_STATUS_SIGNING -> findViewById<TextView>(R.id.tvActStatus).text = "报名中"

        }

        // The count comes from commentNum for type 0, from count for types 1 and 2, and is 0 for
        // anything else; getVisitString then formats it.
        val comment = when (t.type) {
            0 -> t.commentNum
            1, 2 -> t.count
            else -> {
                0
            }
        }

        findViewById<TextView>(R.id.tvCommentNum).text = UgcStringUtil.getVisitString(comment)
        // Shown only for type 2 with attendNum above 0. For other types the text is still set when
        // attendNum is positive, but the view stays hidden; type 1 with attendNum 5 is one
        // example.
        findViewById<TextView>(R.id.tvOnlookersNum).visibility = if (t.type == 2) View.VISIBLE else View.GONE
        if (t.attendNum > 0)
            findViewById<TextView>(R.id.tvOnlookersNum).text = "已报名 ${t.attendNum}人"
        else
            findViewById<TextView>(R.id.tvOnlookersNum).visibility = View.GONE

        findViewById<TextView>(R.id.tvViewNUm).text = UgcStringUtil.getVisitString(t.viewNum)

    }

    /**
     * Loads the placeholder banner with the same top-corner rounding as the cover.
     */
    private fun placeholder() {
        findViewById<ImageView>(R.id.imageView).let { imageView ->

            imageView.load(R.mipmap.placeholder_banner) {
                transformations(transformations)
            }
        }

    }

}
