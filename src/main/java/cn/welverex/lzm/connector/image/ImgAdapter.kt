/*
 * Binds a list of image paths or URLs to image views through the shared Coil loader and opens a
 * full-screen browser on tap. Empty entries get a placeholder, local paths load from a File and
 * other strings load as URLs. On the first tap the whole list is joined into one comma-separated
 * string cached in imgUrls. That string is split again so the browser gets every image plus the
 * tapped position.
 */
package cn.welverex.lzm.connector.image

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.util.EventCollectUtil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.File

class ImgAdapter @JvmOverloads constructor(
    context: Context,
    datas: List<String>,
    private val square: Boolean = false
) :
    CommonAdapter<String>(context, cn.welverex.lzm.common.R.layout.item_img, datas) {
    /**
     * Stays empty until the first click, then holds every item joined by commas and is reused on
     * later clicks.
     */
    private var imgUrls: String? = ""

    override fun convert(holder: ViewHolder, url: String?, position: Int) {
        // When square is false, each image gets corners of radius 4 on all sides; when it is true,
        // the image is loaded without any transformation.
        if (!square) {
            val imageView = holder.getView<ImageView>(cn.welverex.lzm.common.R.id.iv)
            val coilLoader = UiUtils.coilLoader
            if (url.isNullOrEmpty()) {
                try {
                    // Any exception from setting the placeholder is swallowed, leaving the view as
                    // it was.
                    imageView.setImageResource(R.mipmap.placeholder_banner)
                } catch (e: Exception) {
                    // a failed placeholder is ignored
                }
            } else if (FileUtl.isLocalPath(url)) {
                val builder = ImageRequest.Builder(imageView.context).data(File(url)).target(imageView)
                builder.transformations(RoundedCornersTransformation(4f, 4f, 4f, 4f))
                coilLoader.enqueue(builder.build())
            } else {
                val builder = ImageRequest.Builder(imageView.context).data(url).target(imageView)
                builder.transformations(RoundedCornersTransformation(4f, 4f, 4f, 4f))
                coilLoader.enqueue(builder.build())
            }
        } else {
            val imageView = holder.getView<ImageView>(cn.welverex.lzm.common.R.id.iv)
            val coilLoader = UiUtils.coilLoader
            if (url.isNullOrEmpty()) {
                try {
                    imageView.setImageResource(R.mipmap.placeholder_banner)
                } catch (e: Exception) {
                    // a failed placeholder is ignored
                }
            } else if (FileUtl.isLocalPath(url)) {
                coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(File(url)).target(imageView).build())
            } else {
                coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(url).target(imageView).build())
            }
        }
        holder.getView<View>(cn.welverex.lzm.common.R.id.iv).setOnClickListener { v ->
            EventCollectUtil.onEventCount(
                mContext,
                "goods_pass_view_photo"
            )
            // For example, items [a.jpg, b.jpg] give imgUrls the value a.jpg,b.jpg on the first
            // click, and that string is reused on every later click.
            if (TextUtils.isEmpty(imgUrls)) {
                val imgUrlArray = datas
                for (i in imgUrlArray.indices) {
                    if (i == 0) {
                        imgUrls = imgUrlArray[i]
                    } else {
                        imgUrls += "," + imgUrlArray[i]
                    }
                }
            }
            // The adapter's context must be an Activity, because it is cast to one for the browser
            // launch.
            ImageBrowseActivity.launch(
                mContext as Activity, v,
                ImageBrowseActivity.splitImageUrl(imgUrls), position
            )
        }
    }
}
