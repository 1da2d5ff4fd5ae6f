/*
 * Backs a grid of feedback images that ends with an add tile while fewer than maxImgs images are
 * held. items is the shared list: add, refresh and delete change it and then call
 * notifyDataSetChanged. getCount, getItemViewType and getItem compare its size with maxImgs to
 * decide whether the last slot is the add tile. getView wires the add tile to addImgListener and
 * each image tile to a browser launch, a delete click and a Coil load.
 */
package cn.welverex.lzm.connector.photo

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import coil.request.ImageRequest
import java.io.File

/**
 * @see FeedBackUploadBitmapActivity
 */
class FeedbackAddAdapter : BaseAdapter {

    var addImgListener: View.OnClickListener? = null
    /**
     * This is nullable, but both constructors set it through init, and the methods below
     * dereference it with !!.
     */
    var items: MutableList<FeedBackImg>? = null

    /**
     * Layout inflated for the add tile.
     */
    @LayoutRes
    var addImageBgRes: Int = 0
    /**
     * Layout inflated for image tiles. Change it with setSelectImageBgRes before the grid builds
     * its views.
     */
    @LayoutRes
    private var selectImageBgRes: Int = 0

    /**
     * Image limit; once size reaches it, the add tile is no longer counted.
     */
    private var maxImgs: Int = 0

    /**
     * Uses a limit of 3 images.
     */
    constructor(items: MutableList<FeedBackImg>) {
        init(items, 3)
    }

    constructor(items: MutableList<FeedBackImg>, count: Int) {
        init(items, count)
    }

    private fun init(items: MutableList<FeedBackImg>, count: Int) {
        this.items = items
        this.addImageBgRes = R.layout.connector_item_feedback_add
        this.selectImageBgRes = R.layout.connector_item_feedback_img
        this.maxImgs = count
    }

    fun setSelectImageBgRes(selectImageBgRes: Int) {
        this.selectImageBgRes = selectImageBgRes
    }

    fun addItem(item: FeedBackImg) {
        // Items whose imgPath is empty are dropped silently.
        if (TextUtils.isEmpty(item.imgPath)) {
            return
        }
        items!!.add(item)
        notifyDataSetChanged()
    }

    fun addItemList(list: List<FeedBackImg>) {
        if (list.isEmpty()) {
            return
        }
        items!!.addAll(list)
        notifyDataSetChanged()
    }

    fun refreshData(list: List<FeedBackImg>) {
        // An empty list is ignored, so refreshData can never clear the grid.
        if (list.isEmpty()) {
            return
        }
        // If the same list object is passed in, clearing it would also empty the source before
        // addAll, so it is only redrawn.
        if (list !== items) {
            items!!.clear()
            items!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) {

        var ivFeedbackImg: ImageView = view.findViewById(R.id.iv_feedback_img)
        var viFeedbackDel: View = view.findViewById(R.id.vi_feedback_del)
    }

    override fun getCount(): Int {
        // With maxImgs 3, two images give a count of 3, the third slot being the add tile. Three
        // or more images give a count equal to size, so no add tile is shown.
        val size = items!!.size
        return if (size >= maxImgs) {
            size
        } else size + 1
    }

    override fun getItem(position: Int): FeedBackImg? {
        // The slot just past the images is the add tile, so it has no item and returns null.
        return if (position == items!!.size) {
            null
        } else items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // At the limit, getCount equals size, so every position shown is an image.
        if (items!!.size >= maxImgs) {
            return VIEW_TYPE_IMG
        }
        return if (position == items!!.size) {
            VIEW_TYPE_ADD
        } else VIEW_TYPE_IMG
    }

    /**
     * convertView is ignored, so each call inflates a new layout. Tiles are 90 dp square, and the
     * image is inset 8 dp on every side.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        val sizePx = context.dp2px(90)
        val itemViewType = getItemViewType(position)
        val view: View
        if (itemViewType == VIEW_TYPE_ADD) {
            view = LayoutInflater.from(parent.context).inflate(this.addImageBgRes, parent, false)
            view.layoutParams = ViewGroup.LayoutParams(sizePx, sizePx)
            view.setOnClickListener(addImgListener)
        } else {
            view = LayoutInflater.from(parent.context).inflate(this.selectImageBgRes, parent, false)
            view.layoutParams = ViewGroup.LayoutParams(sizePx, sizePx)
            val holder = ViewHolder(view)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val marginPx = context.dp2px(8)
            holder.ivFeedbackImg.apply {
                params.apply {
                    rightMargin = marginPx
                    topMargin = marginPx
                    bottomMargin = marginPx
                    leftMargin = marginPx
                }
                layoutParams = params
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        val activity = v.context as Activity
                        // The browser gets every image path and opens at this tile's position.
                        val collection = items!!.map { it.imgPath }
                        ImageBrowseActivity.launch(activity, v, collection, position)
                    }

                })
            }
            holder.viFeedbackDel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This removes by the position captured when the view was built. The redraw
                    // rebinds positions and brings back the add tile once size falls below the
                    // limit.
                    items!!.removeAt(position)
                    this@FeedbackAddAdapter.notifyDataSetChanged()
                }
            })
            // Image tiles always have position below items.size, so getItem is non-null here.
            getItem(position)!!.imgPath.apply {
                val coilLoader = UiUtils.getCoilLoader()
                // An empty path shows the placeholder, and any exception from setting it is
                // swallowed.
                if (isNullOrEmpty()) {
                    try {
                        holder.ivFeedbackImg.setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
                    } catch (e: Exception) { }
                } else {
                    when {
                        // Local paths load as a File, and anything else goes to Coil as the raw
                        // string.
                        FileUtl.isLocalPath(this) -> {
                            val file = File(this)
                            val imageRequest = ImageRequest.Builder(holder.ivFeedbackImg.context)
                                    .data(file)
                                    .target(holder.ivFeedbackImg)
                                    .build()
                            coilLoader.enqueue(imageRequest)
                        }
                        else -> {
                            val imageRequest = ImageRequest.Builder(holder.ivFeedbackImg.context)
                                    .data(this)
                                    .target(holder.ivFeedbackImg)
                                    .build()
                            coilLoader.enqueue(imageRequest)
                        }
                    }
                }
            }
        }

        return view
    }

    companion object {

        private const val VIEW_TYPE_IMG = 0
        /**
         * Written as a var, but nothing in this class reassigns it.
         */
        private var VIEW_TYPE_ADD = 1
    }
}
