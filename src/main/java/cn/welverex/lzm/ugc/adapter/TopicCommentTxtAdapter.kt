/*
 * Binds article cards for a topic's comment strip. Each card shows the content, a shortened
 * nickname, an avatar, a background colour that cycles by position, and a like control wired to
 * the shared UgcVm under lifecycleOwner. Tapping the card opens the post detail using articleId.
 * Tapping the avatar opens the author's page using userId. ItemDecoration spaces the cards 2 dp
 * apart.
 */
package cn.welverex.lzm.ugc.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Article
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.LikeView

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class TopicCommentTxtAdapter(
    var context: Context, data: MutableList<Article>,
    var ugcVm: UgcVm, var lifecycleOwner: LifecycleOwner,
) :
    CommonAdapter<Article>(context, R.layout.ugc_item_topic_comment_txt, data) {

    /**
     * The six background colours are applied in rotation by position.
     */
    private val bgColors =
        arrayOf("#EBF4FE", "#FFF6E5", "#FAE5E5", "#F1EAFF", "#E0FAEA", "#D7F5F7")
    override fun convert(holder: ViewHolder, t: Article, position: Int) {
        holder.setText(R.id.tvTopicComment, t.content)
        // Names over three characters keep only the first three plus an ellipsis, so "abcd" shows
        // as "abc...".
        if (t.nickname.length > 3) {
            holder.setText(R.id.tvName, t.nickname.substring(0, 3) + "...")
        } else {
            holder.setText(R.id.tvName, t.nickname)
        }
        holder.getView<ImageView>(R.id.ivAvatar).loadHeadImg(
            t.avatar
        )
        // Position 7 gives 7 % 6 = 1, the second colour, so neighbouring cards differ and the
        // pattern repeats every six cards.
        val i = position % bgColors.size
        holder.getView<ConstraintLayout>(R.id.clRoot).setBackgroundColor(Color.parseColor(bgColors[i]))
        // The like view is rebound on every convert so that a reused holder is tied to this
        // article.
        holder.getView<LikeView>(R.id.viewLike).bind(
            t, UgcVm.LIKE_TYPE_FLOW, ugcVm, lifecycleOwner
        )

        holder.itemView.setOnClickListener(View.OnClickListener {
           ARouterUtil.navigation(context,"/discovery/PostDetailActivity","post_id",t.articleId)
        })

        holder.setOnClickListener(R.id.ivAvatar, View.OnClickListener {
            ARouterUtil.navigation(context,"/discovery/UgcUserCenterActivity","ugc_user_id",t.userId)
        })
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the right side gets a gap, 2 dp after each card.
            outRect.right = QMUIDisplayHelper.dpToPx(2)
        }
    }
}
