/*
 * Banner adapter for BannerInfoEntity items that binds each item's imageUrl and position into a
 * BannerViewHolder. Its holders receive no path list and are not clickable, so taps do nothing.
 */
package cn.welverex.lzm.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import com.youth.banner.adapter.BannerAdapter

class CommonBannerAdapter(bannerDatas: List<BannerInfoEntity>, var context: Context, private val radius: Int = 0): BannerAdapter<BannerInfoEntity, BannerViewHolder>(bannerDatas) {
    override fun onBindView(holder: BannerViewHolder, data: BannerInfoEntity, position: Int, size: Int) {
        holder.bind(data.imageUrl, position)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // Builds the ImageView from the stored context rather than the parent's, and passes the
        // adapter's corner radius.
        return BannerViewHolder(ImageView(context), radius = radius)
    }
}
