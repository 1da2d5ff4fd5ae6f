/*
 * Binds one DiscoveryEntity to a headline list row. It shows a labelled title, a cover image
 * loaded through Coil, a status text, and sign-up, comment and view counts. The last bound entity
 * is kept in a field, and the click listeners set once in init read that field at tap time, so
 * taps route only after bind has run. Type 0 opens the feed detail screen and every other type
 * opens the activity detail screen. The comment icon opens the same screen with an extra flag to
 * scroll to comments.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.HeadlineAdapter2
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.LikeView
import cn.welverex.lzm.ugc.view.RoundBackgroundColorSpan

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

class HeadlineViewHolder(context: Context, ugcVm: UgcVm, owner: LifecycleOwner, itemView: View, reportEvent: Boolean) :
    HeadlineAdapter2.HeadlineBaseViewHolder(context, itemView, ugcVm, owner, reportEvent) {

    /**
     * Each view is looked up on first access only; the lookups that init touches resolve during
     * construction.
     */
    private val tvWantSignUp by lazy { itemView.findViewById<TextView>(R.id.tvWantSignUp) }
    private val llDateInfo by lazy { itemView.findViewById<LinearLayout>(R.id.llDateInfo) }
    private val tvActionInfo by lazy { itemView.findViewById<TextView>(R.id.tvActionInfo) }
    private val viewTraceFlag by lazy { itemView.findViewById<View>(R.id.viewTraceFlag) }
    private val ivComment by lazy { itemView.findViewById<ImageView>(R.id.ivComment) }
    private val tvActTitle by lazy { itemView.findViewById<TextView>(R.id.tvActTitle) }
    private val viewLike by lazy { itemView.findViewById<LikeView>(R.id.viewLike) }
    private val tvActStatus by lazy { itemView.findViewById<TextView>(R.id.tvActStatus) }
    private val ivAct by lazy { itemView.findViewById<ImageView>(R.id.ivAct) }
    private val tvOnlookersNum by lazy { itemView.findViewById<TextView>(R.id.tvOnlookersNum) }
    private val tvCommentNum by lazy { itemView.findViewById<TextView>(R.id.tvCommentNum) }
    private val tvViewedNum by lazy { itemView.findViewById<TextView>(R.id.tvViewedNum) }
    /**
     * Drawn behind the two leading characters of activity and type 1 titles. It is built once per
     * holder and reused on every bind.
     */
    private val activityLabelSpan by lazy {
        RoundBackgroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.E33853
            ),
            ContextCompat.getColor(context, R.color.c11)
        )
    }
    /**
     * Same as the activity span, but with a different background colour, for titles of all other
     * types.
     */
    private val newsLabelSpan by lazy {
        RoundBackgroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.c1
            ),
            ContextCompat.getColor(context, R.color.c11)
        )
    }
    /**
     * Null until the first bind, so the click handlers do nothing before then; each bind replaces
     * it.
     */
    private var entity: DiscoveryEntity? = null

    init {
        itemView.setOnClickListener {
            val t = entity
            if (t != null) {
                // The id falls back to discoveryId when it is 0, so id=0 with discoveryId=57 opens
                // feed 57, while a nonzero id always wins.
                if (t.type == 0) {
                    var feedId = t.id
                    if (feedId == 0) {
                        feedId = t.discoveryId
                    }
                    ARouterUtil.navigation(
                        context, "/discovery/FeedDetailActivity",
                        "feedId",
                        feedId,
                        "coverImg",
                        t.coverImg
                    )
                } else {
                    // For non-zero types, actId is used only when id is 0, e.g. id=0 and actId=9
                    // navigates with actId 9.
                    var actId = t.id
                    if (actId == 0) {
                        actId = t.actId
                    }
                    ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", actId)
                }
            }
        }
        // Routes exactly like the row click, adding ugc_scroll_to_comments=true to the navigation
        // extras.
        ivComment.setOnClickListener {
            val t = entity
            if (t != null) {
                if (t.type == 0) {
                    var feedId = t.id
                    if (feedId == 0) {
                        feedId = t.discoveryId
                    }
                    ARouterUtil.navigation(
                        context, "/discovery/FeedDetailActivity",
                        "feedId",
                        feedId,
                        "coverImg",
                        t.coverImg,
                        "ugc_scroll_to_comments",
                        true
                    )
                } else {
                    var actId = t.id
                    if (actId == 0) {
                        actId = t.actId
                    }
                    ARouterUtil.navigation(
                        context,
                        "/discovery/ActAttendDetailActivity",
                        "actId",
                        actId,
                        "ugc_scroll_to_comments",
                        true
                    )
                }
            }
        }
        // These four views are hidden once here and bind never changes them, so a recycled holder
        // keeps them hidden.
        tvWantSignUp.visibility = View.GONE
        llDateInfo.visibility = View.GONE
        tvActionInfo.visibility = View.GONE
        viewTraceFlag.visibility = View.GONE
    }

    override fun bind(t: DiscoveryEntity, pos: Int) {
        entity = t

        // news or activity
        if (t.type == 2 || t.type == 1) {
            // Activity wording is used for types 1 and 2, and the like control is hidden for them.
            tvActTitle.text = SpannableString(context.getString(R.string.activity) + " " + t.title).apply {
                // The span covers indices 0 until 2 of the label text that comes before the space.
                setSpan(activityLabelSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            viewLike.apply {
                visibility = View.GONE
            }
        } else {
            // Any type other than 1 or 2, including 0, gets the news label and a visible LikeView
            // bound as a news like.
            tvActTitle.text = SpannableString(context.getString(R.string.news) + " " + t.title).apply {
                setSpan(newsLabelSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            viewLike.apply {
                visibility = View.VISIBLE
                bind(t, UgcVm.LIKE_TYPE_NEWS, ugcVm, owner)
            }
        }

        // The status is shown for every nonzero type.
        tvActStatus.visibility = if (t.type != 0) View.VISIBLE else View.GONE
        val imageLoader: ImageLoader = Coil.imageLoader(ivAct.context)
        // The banner placeholder shows while loading and also when the load fails; each bind
        // enqueues a fresh request aimed at ivAct.
        val request = ImageRequest.Builder(ivAct.context)
            .data(t.coverImg)
            .target(ivAct)
            .apply {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            .build()
        imageLoader.enqueue(request)
        when (t.status) {
            Flow.ACT_STATUS_INVALID -> tvActStatus.text = "无效"
            Flow.ACT_STATUS_NOT_START -> tvActStatus.text = "未开始"
            Flow.ACT_STATUS_PROCESSING -> tvActStatus.text = "进行中"
            Flow.ACT_STATUS_ENDED -> tvActStatus.text = "已结束"
            Flow.ACT_STATUS_SIGNING -> tvActStatus.text = "报名中"
        }

        // Only type 2 shows the sign-up count. With attendNum 12 and type 1, the text is set but
        // the view stays hidden.
        if (t.attendNum > 0) {
            tvOnlookersNum.visibility = if (t.type == 2) View.VISIBLE else View.GONE
            tvOnlookersNum.text = "已报名 ${t.attendNum}人"
        } else {
            tvOnlookersNum.visibility = View.GONE
        }

        // Type 0 reads commentNum and types 1 and 2 read count. Any other type keeps these
        // defaults, so the view is shown with 0.
        var commentNum = 0
        var hasComment = true
        when (t.type) {
            0 -> {
                hasComment = t.commentNum > 0
                commentNum = t.commentNum
            }
            1, 2 -> {
                hasComment = t.count > 0
                commentNum = t.count
            }
        }

        tvCommentNum.visibility = if (hasComment) View.VISIBLE else View.GONE
        tvCommentNum.text = UgcStringUtil.getVisitString(commentNum)

        // The view count appears only when viewNum is positive; 0 or less hides it.
        if (t.viewNum > 0) {
            tvViewedNum.visibility = View.VISIBLE
            tvViewedNum.text = UgcStringUtil.getVisitString(t.viewNum)
        } else {
            tvViewedNum.visibility = View.GONE
        }
    }
}
