/*
 * Holds one banner ImageView for a RecyclerView, stretching it to MATCH_PARENT with center crop.
 * bind records the path and position, then loads the image either with plain Coil or through
 * loadRound when a radius is set, using the banner placeholder for both loading and error. When
 * clickAble is true, a tap opens ImageBrowseActivity with the whole pathList, starting at the last
 * bound index.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.loadRound

import coil.Coil
import coil.request.ImageRequest

class BannerViewHolder(
    view: ImageView,
    pathList: List<String>? = null,
    clickAble: Boolean = false,
    private val radius: Int = 0
) : RecyclerView.ViewHolder(view) {

    var view: ImageView = view
    private var path: String? = null
    /**
     * Updated on every bind; the click listener reads it at tap time, so it reflects the most
     * recently bound position.
     */
    private var index: Int = 0

    init {
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.view.scaleType = ImageView.ScaleType.CENTER_CROP
        if (clickAble) {
            this.view.setOnClickListener {
                val activity = this.view.context as? Activity
                if (activity != null){
                    // A tap does nothing if the context is not an Activity or the path list is
                    // null or empty.
                    if (pathList.isNullOrEmpty()) return@setOnClickListener
                    ImageBrowseActivity.launch(activity, this.view, pathList, index)
                }
            }
        }
    }


    fun bind(path: String, position: Int) {
        this.path = path
        index = position
        // A radius of 0 means no rounding, so the plain Coil request is used; any other value goes
        // through loadRound.
        if (radius == 0) {
            Coil.imageLoader(view.context).enqueue(
                ImageRequest.Builder(view.context)
                    .data(path)
                    .target(view)
                    .apply {
                        placeholder(R.mipmap.placeholder_banner)
                        error(R.mipmap.placeholder_banner)
                    }
                    .build()
            )
        } else {
            view.loadRound(path, radius) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }

    }
}
