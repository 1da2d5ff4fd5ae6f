/*
 * Renders one news entry of a mixed feed list: `isForViewType` claims every `Flow` whose
 * `infoType` is `TYPE_NEWS`, and `convert` fills the `ugc_item_news` layout for it. When
 * `showTraceInfo` is set, trace date, month and action text are shown as well. Like state is
 * handed to `LikeView` together with the shared `UgcVm` and lifecycle owner. The cover loads
 * through Coil, and taps open `FeedDetailActivity` by route with the item's `jumpId`.
 */
package cn.welverex.lzm.ugc.adapter.flow.delegate

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.LikeView
import cn.welverex.lzm.ugc.view.RoundBackgroundColorSpan

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class NewsDelegate(private val context: Context,
                   var showTraceInfo: Boolean,
                   var ugcVm: UgcVm,
                   var lifecycleOwner: LifecycleOwner,
                   val notifyListener: (flow: Flow, position: Int) -> Unit) : ItemViewDelegate<Flow> {


    override fun getItemViewLayoutId(): Int = R.layout.ugc_item_news
    override fun convert(holder: ViewHolder, flow: Flow, position: Int) {
        // Both branches set the trace views because holders are recycled, so a holder last bound
        // with trace info would otherwise keep showing it.
        if (showTraceInfo) {
            holder.setVisible(R.id.viewTraceFlag, true)
            holder.setVisible(R.id.tvActionInfo, true)
            // The date row appears only for a non-null, non-empty `traceDate`, but its text is set
            // either way.
            holder.setVisible(R.id.llDateInfo, !flow.traceDate.isNullOrEmpty())
            holder.setText(R.id.tvDateInfo, flow.traceDate)
            holder.setText(R.id.tvTraceMonth, flow.traceMonth)
            holder.setText(R.id.tvActionInfo, flow.getActionInfo())
            holder.setVisible(R.id.viLine, true)
        } else {
            holder.setVisible(R.id.viewTraceFlag, false)
            holder.setVisible(R.id.llDateInfo, false)
            holder.setVisible(R.id.tvActionInfo, false)
        }

        holder.getView<LikeView>(R.id.viewLike).bind(flow, likeType = UgcVm.LIKE_TYPE_NEWS, ugcVm = ugcVm, lifecycleOwner = lifecycleOwner)
        //新闻标题
        holder.getView<TextView>(R.id.tvNewsTitle).apply {
            // The text is the localized news label, a space, then the title.
            val postTitle = this@NewsDelegate.context.getString(R.string.news) + " " + flow.title
            this.text = SpannableString(postTitle).apply {
                val background = this@NewsDelegate.context.resources.getColor(R.color.c1)
                val titleColor = this@NewsDelegate.context.resources.getColor(R.color.c11)
                // The span covers characters 0 up to 2 (end exclusive), so it colours the start of
                // the label and not the title. `SPAN_EXCLUSIVE_EXCLUSIVE` keeps it from growing
                // over text inserted at either edge.
                setSpan(RoundBackgroundColorSpan(background, titleColor),
                        0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }


        holder.getView<ImageView>(R.id.ivNews).apply {
            // Inside `apply` the nearer receiver is the `ImageView`, so `context` here is the
            // view's context, not the delegate's field.
            val loader: ImageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                    .data(flow.coverImg)
                    .target(this)
                    .placeholder(R.mipmap.placeholder_banner)
                    .error(R.mipmap.placeholder_banner)
                    .build()
            // Loading is asynchronous: the banner placeholder shows meanwhile, and the same
            // drawable is used if the request fails.
            loader.enqueue(request)
        }
        holder.setText(R.id.tvCommentNum, UgcStringUtil.getVisitString(flow.commentNum))
        holder.setText(R.id.tvViewedNum, UgcStringUtil.getVisitString(flow.viewNum))
        // Listeners are replaced on every bind and capture this item's `jumpId`, so a recycled
        // holder opens the current item.
        holder.setOnClickListener(R.id.clRoot) {
            ARouterUtil.navigation(context,
                    "/discovery/FeedDetailActivity",
                    "feedId", flow.jumpId
            )
        }

        // Same route as the card tap, plus `ugc_scroll_to_comments` = true.
        holder.setOnClickListener(R.id.ivComment) {
            ARouterUtil.navigation(context,
                    "/discovery/FeedDetailActivity",
                    "feedId", flow.jumpId,
                    "ugc_scroll_to_comments", true
            )
        }
    }

    override fun isForViewType(item: Flow?, position: Int): Boolean = item!!.infoType == Flow.TYPE_NEWS


}
