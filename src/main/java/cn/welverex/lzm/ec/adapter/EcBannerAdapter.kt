/*
 * Feeds a list of BannerInfoEntity items to the banner library's adapter, building each page as a
 * plain ImageView inside a BannerViewHolder and binding it by image URL and position.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

import com.youth.banner.adapter.BannerAdapter

class EcBannerAdapter(bannerDatas: List<BannerInfoEntity>, var context: Context,private val radius : Int = 0)
    : BannerAdapter<BannerInfoEntity,BannerViewHolder>(bannerDatas) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // A new ImageView is made for each holder, and radius, which defaults to 0, is passed on
        // unchanged.
        return BannerViewHolder(ImageView(context),radius = radius)
    }

    override fun onBindView(holder: BannerViewHolder, data: BannerInfoEntity, position: Int, size: Int) {
        holder.bind(data.imageUrl,position)
    }
}
