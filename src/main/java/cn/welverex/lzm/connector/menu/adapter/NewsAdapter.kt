/*
 * Binds each ParkNews row with its title, its like, comment and view counts as text, a formatted
 * publish time and a Coil-loaded cover image, then routes a row click to code 1801 with the item's
 * discoveryId. The adapter keeps its own newsList reference only to tell which row is last.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.route.RouterJumpUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class NewsAdapter(val context: Context, private val newsList: List<ParkNews>)
    : CommonAdapter<ParkNews>(context, R.layout.connector_item_news_item, newsList) {

    override fun convert(holder: ViewHolder, news: ParkNews, position: Int) {
        // With five items only position 4 hides its divider; the visibility is set on every bind
        // because a recycled row that was last before must show the divider again.
        val dividerView = holder.getView<View>(R.id.divider_view)
        holder.setText(R.id.title_tv, news.title)
                .setText(R.id.like_tv, "${news.likeNum}")
                .setText(R.id.comment_tv, "${news.commentNum}")
                .setText(R.id.viewer_tv, "${news.viewNum}")
                .setText(R.id.time_tv, TimeUtil.getTimeFormat(news.publishTime))
        // 最后一项不显示分割线
        ViewUtil.visibility(dividerView, position != newsList.size - 1)

        val image = holder.getView<ImageView>(R.id.image_iv)
        val loader: ImageLoader = Coil.imageLoader(image.context)
        loader.enqueue(ImageRequest.Builder(image.context).data(news.coverImg).target(image).build())

        // A new listener is set on each bind, so a recycled row captures its current item rather
        // than the one it showed earlier.
        holder.convertView.setOnClickListener {
            RouterJumpUtil.onJump(context, 1801, JumpEntity(1801, news.discoveryId))
        }
    }
}
