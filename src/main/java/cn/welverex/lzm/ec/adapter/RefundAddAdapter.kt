/*
 * Shows a refund request's picked images in an AdapterView and appends an "add" cell after them
 * until maxImgs images are held. The items list is changed by addItem, addItemList, refreshData
 * and by delete taps on a cell, and each change calls notifyDataSetChanged so that getCount and
 * getItemViewType are worked out again. getView builds one of two layouts per position. The add
 * cell runs addImgListener, while an image cell opens ImageBrowseActivity or removes its image.
 * Images load through the shared Coil loader, either from a local File or from the path string.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.ec.R

import coil.ImageLoader
import coil.request.ImageRequest

import java.io.File

class RefundAddAdapter @JvmOverloads constructor(items: MutableList<FeedBackImg>, count: Int = 3) : BaseAdapter() {

    companion object {
        private const val VIEW_TYPE_IMG = 0
        private const val VIEW_TYPE_ADD = 1
    }

    /**
     * Set once in init and never set back to null, which is why every method dereferences it with
     * !!.
     */
    var items: MutableList<FeedBackImg>? = null
    /**
     * Once items.size reaches this value, the add cell is no longer counted or shown.
     */
    private var maxImgs = 0
    /**
     * Must be set before the add cell is built in getView, because the listener is attached at
     * inflation.
     */
    var addImgListener: View.OnClickListener? = null
    var addImageBgRes = R.layout.ec_item_refund_add
    var selectImageBgRes = R.layout.ec_item_refund_img

    init {
        init(items,count)
    }

    /**
     * Runs from the init block, after the property initializers, so the two layout fields hold
     * their defaults again at the end of construction.
     */
    private fun init(items: MutableList<FeedBackImg>, count: Int) {
        this.items = items
        addImageBgRes = R.layout.ec_item_refund_add
        selectImageBgRes = R.layout.ec_item_refund_img
        maxImgs = count
    }

    fun addItem(item: FeedBackImg) {
        // A null or empty path is dropped, which keeps image cells from having nothing to load.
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

    /**
     * An empty list returns without clearing the current items or notifying.
     */
    fun refreshData(list: List<FeedBackImg>) {
        if (list.isEmpty()) {
            return
        }
        // When the caller passes the adapter's own list, clearing it first would also empty the
        // source before addAll, so it only notifies.
        if (list !== items) {
            items!!.clear()
            items!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // With maxImgs 3, two images give 3 cells (two images and the add cell), and three images
        // also give 3 cells with no add cell.
        return if (items!!.size >= maxImgs) items!!.size else items!!.size + 1
    }

    override fun getItem(position: Int): FeedBackImg? {
        // The position just past the last image is the add cell, so it has no item.
        if (position == items!!.size) {
            return null
        }
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (items!!.size >= maxImgs) {
            return VIEW_TYPE_IMG
        }
        // Below the limit, only the last position, which equals items.size, is the add cell.
        return if (position == items!!.size) VIEW_TYPE_ADD else VIEW_TYPE_IMG
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_ADD) {
            // 添加图片按钮
            view = LayoutInflater.from(parent.context).inflate(addImageBgRes, parent, false)
            view.setOnClickListener(addImgListener)
        } else {
            view = LayoutInflater.from(parent.context).inflate(selectImageBgRes, parent, false)
            // A fresh holder is built on every call and never stored as a tag.
            val viewHolder = ViewHolder(view!!)
            viewHolder.ivFeedbackImg.scaleType = ImageView.ScaleType.CENTER_CROP
            viewHolder.ivFeedbackImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val activity = v.context as Activity
                    // The view's context must be an Activity. The browser gets every path, plus
                    // the tapped position as its starting image.
                    ImageBrowseActivity.launch(activity, v, items!!.map { it.imgPath }, position, false)
                }

            })

            viewHolder.viFeedbackDel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Removes by the position captured when the cell was built. The notify
                    // rebuilds every cell with current positions, and the add cell comes back once
                    // the count drops below the limit.
                    items!!.removeAt(position)
                    notifyDataSetChanged()
                }

            })

            val ivFeedbackImg = viewHolder.ivFeedbackImg
            // Non-null here, since getItem returns null only for the add position, which never
            // reaches this branch.
            val imgPath = getItem(position)!!.imgPath
            val coilLoader: ImageLoader = UiUtils.coilLoader
            val placeholderBanner = cn.welverex.lzm.common.R.mipmap.placeholder_banner
            // A null or empty path shows the placeholder directly instead of going through Coil.
            if (imgPath.isNullOrEmpty()) {
                try {
                    ivFeedbackImg.setImageResource(placeholderBanner)
                } catch (e: Exception) {
                }
            } else if (FileUtl.isLocalPath(imgPath)) {
                // Local paths are wrapped in File so that Coil reads them from disk, and any other
                // path is handed over as a string.
                coilLoader.enqueue(
                    ImageRequest.Builder(ivFeedbackImg.context).data(File(imgPath)).target(ivFeedbackImg).build()
                )
            } else {
                coilLoader.enqueue(
                    ImageRequest.Builder(ivFeedbackImg.context).data(imgPath).target(ivFeedbackImg).build()
                )
            }
        }

        return view!!
    }

    class ViewHolder(view: View) {
        var ivFeedbackImg: ImageView = view.findViewById(R.id.iv_feedback_img)
        var viFeedbackDel: View = view.findViewById(R.id.vi_feedback_del)
    }
}
