/*
 * Banner adapter for plain image URLs with square corners. Every holder receives the same list, so
 * with clickAble a tap browses all the images, starting at the tapped position.
 */
package cn.welverex.lzm.common.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.youth.banner.adapter.BannerAdapter

class CommonStringBannerAdapter(private val bannerDatas: MutableList<String>, private val clickAble: Boolean = false): BannerAdapter<String, BannerViewHolder>(bannerDatas) {
    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        holder.bind(data, position)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(ImageView(parent.context), bannerDatas, clickAble)
    }
}
