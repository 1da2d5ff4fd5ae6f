package cn.welverex.lzm.common.widget

import android.app.Activity
import android.widget.ImageView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.loadPath

/**
 * 把一组图片地址显示到固定的几个 ImageView 上（见 [ImageListView]）。
 */
interface ImageController {

    /** 点击图片时用来打开大图浏览的页面，为 null 时点击不响应 */
    val activity: Activity?

    /** 依次显示图片的 ImageView */
    val imageViewList: MutableList<ImageView>

    /**
     * 把 imgUrls 依次显示到 [imageViewList]，图片比 ImageView 多时只显示前面几张。
     * @param click 是否可以点击图片查看大图（大图浏览包含全部 imgUrls）
     */
    fun showContent(imgUrls: List<String>, click: Boolean) {
        imageViewList.forEachIndexed { index, imageView ->
            val url = imgUrls.getOrNull(index)
            imageView.loadPath(url)
            if (click && url != null) {
                imageView.setOnClickListener { v ->
                    activity?.let { ImageBrowseActivity.launch(it, v, imgUrls, index) }
                }
            } else {
                imageView.setOnClickListener(null)
                imageView.isClickable = false
            }
        }
    }
}
