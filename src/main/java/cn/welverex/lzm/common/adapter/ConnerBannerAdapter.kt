/*
 * Banner adapter for BannerInfoEntity items that always passes the caller's corner radius, so a
 * nonzero radius loads through the rounded path. Holders are not clickable and are given no path
 * list.
 */
package cn.welverex.lzm.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import com.youth.banner.adapter.BannerAdapter

class ConnerBannerAdapter(private val context: Context, bannerDatas: List<BannerInfoEntity>, private val radius: Int): BannerAdapter<BannerInfoEntity, BannerViewHolder>(bannerDatas) {
    override fun onBindView(holder: BannerViewHolder, data: BannerInfoEntity, position: Int, size: Int) {
        holder.bind(data.imageUrl, position)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // The ImageView uses the constructor context, not parent.context.
        return BannerViewHolder(ImageView(context), radius = radius)
    }

}
