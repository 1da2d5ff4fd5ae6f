/*
 * Shows a goods description as HTML in an HtmlWebView, keeping the text in the fragment arguments
 * so that it survives recreation. setup() calls initView(), which loads the stored description
 * into the page, and setData() later replaces the description and reloads the page. The nested
 * ImageAdapter shows an optional text row and then one row per image path. It loads each image
 * with Coil, sizes the row to the parent width at the image's aspect ratio, and opens
 * ImageBrowseActivity at that image when tapped.
 */
package cn.welverex.lzm.member.ui.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.webview.HtmlWebView
import cn.welverex.lzm.member.R

import coil.Coil
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.ImageViewTarget

class TreasureGoodsDetailsFragment(description: String?) : BaseFragment() {

    constructor() : this(null)

    // Kept in the arguments, so a page that is restored after the activity is recreated shows the
    // same description.
    init {
        arguments = bundleOf("description" to description)
    }

    /**
     * Reads and writes go straight through the arguments bundle, which the init block always sets,
     * so requireArguments() does not throw here.
     */
    var description: String?
        get() = requireArguments().getString("description")
        set(value) = requireArguments().putString("description", value)

    private val layoutId: Int
        get() = R.layout.member_fragment_treasure_goods_details

    override fun setup() {
        initView()
    }

    fun setData(description: String?) {
        // Updates only while attached. The load below dereferences view with !!, so callers must
        // wait until the view has been created.
        if (isAdded && !isDetached) {
            this.description = description
            // An empty or null description is still stored, but the page that is already loaded
            // stays as it is.
            if (!this.description.isNullOrEmpty()) view!!.findViewById<HtmlWebView>(R.id.htmlWebView).loadHtml(this.description)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(layoutId, container, false)

    private fun initView() {
        if (!description.isNullOrEmpty()) view!!.findViewById<HtmlWebView>(R.id.htmlWebView).loadHtml(description)
    }

    class TextViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
    class ImageViewHolder(val view: ImageView) : RecyclerView.ViewHolder(view)

    /**
     * A non-empty description fills row 0 and shifts the image rows down by one. For example,
     * three paths give four rows, and row 2 shows pathList[1].
     */
    class ImageAdapter(private val activity: Activity, val description: String?, private val pathList: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var disposable: Disposable? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val view = TextView(parent.context)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

                view.setPadding(dp2px(parent.context, 25), dp2px(parent.context, 15), dp2px(parent.context, 25), dp2px(parent.context, 15))
                view.textSize = 14f
                view.setTextColor(parent.resources.getColor(R.color.c5))
                TextViewHolder(view)
            } else {
                val view = ImageView(parent.context)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                view.scaleType = ImageView.ScaleType.FIT_XY
                view.adjustViewBounds = true
                ImageViewHolder(view)
            }
        }

        // A non-empty description takes the first row as text; the rest are images
        override fun getItemViewType(position: Int): Int = if (!description.isNullOrEmpty() && position == 0) 1 else 0

        override fun getItemCount(): Int = if (!description.isNullOrEmpty()) pathList.size + 1 else pathList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TextViewHolder) {
                holder.view.text = description
            } else if (holder is ImageViewHolder) {
                val realPosition = if (!description.isNullOrEmpty()) position - 1 else position
                val path = pathList[realPosition]

                (holder.view.tag as? Disposable)?.dispose()

                val view = holder.view
                val loader = Coil.imageLoader(view.context)
                val builder = ImageRequest.Builder(view.context)
                        .data(path)
                        .target(view)
                builder.placeholder(R.mipmap.placeholder_banner)
                builder.error(R.mipmap.placeholder_banner)

                // This target is set after the plain one above and takes its place, so the view is
                // resized when the image arrives.
                builder.target(object : ImageViewTarget(holder.view) {
                    override fun onSuccess(result: Drawable) {
                        super.onSuccess(result)
                        val parent = holder.view.parent as? View
                        val maxWidth = parent?.width ?: -1
                        val layoutParams = holder.view.layoutParams
                        // Scales the height to the parent width by the image's aspect ratio. A
                        // parent 1080 px wide and a 600x900 image give 1080 * 1.5 = 1620 px. If
                        // the parent has not been measured or the drawable has no intrinsic size,
                        // the row falls back to full width and wrapped height.
                        if (maxWidth > 0 && result.intrinsicWidth > 0 && result.intrinsicHeight > 0) {
                            val maxHeight = (maxWidth * (result.intrinsicHeight.toFloat() / result.intrinsicWidth)).toInt()
                            layoutParams.width = maxWidth
                            layoutParams.height = maxHeight
                            holder.view.layoutParams = layoutParams
                            holder.view.setImageDrawable(result)
                        } else {
                            holder.view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            holder.view.setImageDrawable(result)
                        }
                    }
                })
                val disposable = loader.enqueue(builder.build())
                holder.view.tag = disposable
                // The browser gets the whole path list and an index without the text-row offset,
                // so it opens at the tapped image.
                holder.view.setOnClickListener { ImageBrowseActivity.launch(activity, holder.view, pathList, realPosition) }
            }
        }
    }
}
