/*
 * Shows one banner image in an ImageView that fills its parent and is centre-cropped. bind records
 * the path and position, then loads the image either with a plain Coil request (radius 0) or
 * through loadRound, and both paths use the banner placeholder while loading and on error. When
 * clickAble is set, a tap opens ImageBrowseActivity with the whole path list, starting at the last
 * bound index.
 */
package cn.welverex.lzm.common.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.loadRound
import coil.Coil
import coil.request.ImageRequest

class BannerViewHolder(var view: ImageView, pathList: List<String>? = null, clickAble: Boolean = false, private val radius: Int = 0) : RecyclerView.ViewHolder(view) {

    private var path: String? = null
    /**
     * Changed on every bind, so the click listener, which is set only once in init, always opens
     * the position currently shown.
     */
    private var index: Int = 0

    init {
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.view.scaleType = ImageView.ScaleType.CENTER_CROP

        if (clickAble) {
            this.view.setOnClickListener {
                (this.view.context as? Activity)?.let {
                    if (pathList.isNullOrEmpty()) return@setOnClickListener
                    ImageBrowseActivity.launch(it, this.view, pathList, index)
                }
            }
        }
    }

    fun bind(path: String, position: Int) {
        this.path = path
        this.index = position
        if (radius == 0) {
            view.let {
                Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context).apply {
                    data(path)
                    target(it)
                    placeholder(R.mipmap.placeholder_banner)
                    error(R.mipmap.placeholder_banner)
                }.build())
            }
        } else {
            view.loadRound(path, radius) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }
}
