/*
 * Shows a comma-separated image string as a grid of thumbnails, each a third of the parent width,
 * and opens the image browser at the tapped index. setImage fills the grid: it splits the string
 * into dataList, the list handed to the base adapter, and refreshes. Each bound cell stores its
 * position as its view tag, which onClick reads back.
 */
package cn.welverex.lzm.property.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.property.R

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Description：图片适配器
 */
class PropertyImageAdapter(context: Context, parentWidth: Int = getScreenWidth(context) - context.resources.getDimensionPixelSize(R.dimen.distance_12) * 2, private val dataList: MutableList<String> = ArrayList<String>()) : CommonAdapter<String>(context, R.layout.item_home_union_service, dataList), View.OnClickListener {
    private val columns = 3
    /**
     * Parent width in pixels. By default it is the screen width minus twice distance_12.
     */
    private val screenWidth: Int
    private var iv_images: String? = null

    init {
        screenWidth = parentWidth
    }

    fun setImage(image: String?) {
        this.iv_images = image
        dataList.clear()
        if (image != null) {
            // Splitting "a.jpg,b.jpg" yields two entries; a null image leaves the list empty.
            val list = image.split(",".toRegex()).toTypedArray()
            dataList.addAll(ArrayList(listOf(*list)))
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolder, bean: String?, position: Int) {
        val layoutParams = holder.convertView.layoutParams
        // Each cell takes a third of the width, so a parent width of 1080 px gives 360 px per
        // cell.
        layoutParams.width = screenWidth / columns
        holder.convertView.layoutParams = layoutParams
        holder.convertView.tag = position
        holder.convertView.setOnClickListener(this)
        val imageView = holder.getView<ImageView>(R.id.iv_home_business)
        val loader: ImageLoader = Coil.imageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context).data(bean).target(imageView)
        request.placeholder(R.mipmap.placeholder_banner)
        loader.enqueue(request.build())
    }


    override fun onClick(v: View) {
        val index = v.tag as Int
        // The browser receives the original comma string and the tapped index, not the split list.
        if (iv_images != null)
            ImageBrowseActivity.launch(v.context as Activity, iv_images, index)
    }
}
