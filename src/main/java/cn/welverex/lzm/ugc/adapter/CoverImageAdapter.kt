/*
 * Pages cover images in a ViewPager, where each page is an ImageView loaded through Coil that
 * opens the image browser on tap. updateDataSet replaces the URLs and derives one display height
 * per URL from its lzmWH query parameter, scaled to screen width and capped at 420dp. It then
 * notifies the pager so all pages are rebuilt. The adapter itself never reads imageHeights.
 */
package cn.welverex.lzm.ugc.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.ugc.R

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.util.QMUIDisplayHelper

class CoverImageAdapter(private val viewPager: ViewPager, var context: Context) : PagerAdapter() {
    var imageUrls: ArrayList<String> = arrayListOf()
    var imageHeights: ArrayList<Int> = arrayListOf()

    fun updateDataSet(newUrls: List<String>) {
        imageUrls.clear()
        imageUrls.addAll(newUrls)

        imageHeights.clear()

        // "lzmWH" holds the original image size as "width*height"
        imageUrls.forEach {
            // Example: lzmWH=1080*1920 on a 720px-wide screen gives a ratio of 1.5 and a height of
            // 1280px, which is then capped at 420dp if larger.
            val lzmWH = Uri.parse(it).getQueryParameter("lzmWH")?.split("*")
            if (lzmWH?.size ?: 0 == 2) {
                val imageRatio = (lzmWH!![0].toFloat()) / (QMUIDisplayHelper.getScreenWidth(context))
                // A ratio of zero or below falls back to the raw height instead of dividing by it.
                val imageHeight = if (imageRatio > 0) (lzmWH[1].toFloat() / imageRatio).toInt() else lzmWH[1].toInt()
                if (imageHeight > QMUIDisplayHelper.dpToPx(420)) {
                    imageHeights.add(QMUIDisplayHelper.dpToPx(420))
                } else {
                    imageHeights.add(imageHeight)
                }
            } else {
                // URLs without a width*height pair get height 0, which keeps imageHeights
                // index-aligned with imageUrls.
                imageHeights.add(0)
            }
        }

        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    /**
     * Pages are rebuilt whenever the data set changes.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The layout is inflated without a parent, and its root must be an ImageView because the
        // cast below relies on it.
        var view = LayoutInflater.from(context).inflate(R.layout.ugc_item_cover_image, null)
        val imageView: ImageView = view as ImageView
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        val url = imageUrls[position]
        val loader: ImageLoader = Coil.imageLoader(imageView.context)
        loader.enqueue(ImageRequest.Builder(imageView.context).data(url).target(imageView).build())


        view.setOnClickListener {
            // The browser receives the whole URL list plus this page's position. The context must
            // be an Activity or the cast throws.
            ImageBrowseActivity.launch(context as Activity, it, imageUrls, position)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
