/*
 * Shows a list of property service records in a RecyclerView and opens a detail screen when a row
 * is tapped. onCreateViewHolder inflates one row layout, and onBindViewHolder hands the record at
 * that position to the holder's bind. bind stores the record and fills the type, status, content,
 * time and image views. The click listener is set once per holder and reads whichever record was
 * bound last, so a tap on a recycled row uses the record it currently shows.
 */
package cn.welverex.lzm.property.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.property.KeyValueUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.PropertyItemBean

import coil.Coil
import coil.request.ImageRequest

/**
 * The list is read directly on every count and bind, so changes to it reach the screen only after
 * the adapter is notified.
 */
internal class YlhServiceRecordAdapter(context: Context, private val dataList: List<PropertyItemBean>) : RecyclerView.Adapter<YlhServiceRecordAdapter.YlhServiceRecordViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    class YlhServiceRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Each view is found on first use and then cached for the life of the holder, so rebinding
        // a recycled row does not search the view tree again.
        private val tvType by lazy { itemView.findViewById<TextView>(R.id.tv_property_type) }
        private val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tv_property_status) }
        private val tvContent by lazy { itemView.findViewById<TextView>(R.id.tv_property_content) }
        private val tvTime by lazy { itemView.findViewById<TextView>(R.id.tv_property_time) }
        private val imageView by lazy { itemView.findViewById<ImageView>(R.id.iv_property_image) }

        // This stays null until the first bind, and a tap before then does nothing.
        private var item: PropertyItemBean? = null

        init {
            // Opens the detail page of the bound record
            itemView.setOnClickListener {
                // Copying the mutable property into a local lets the null check smart-cast it.
                val bean = item
                if (bean != null) {
                    itemView.context?.apply {
                        // The record's serviceId is sent under the key "propertyId".
                        ARouterUtil.aRouter.build("/property/YlhPropertyDetailActivity")
                            .withInt("propertyId", bean.serviceId)
                            .navigation(this)
                    }
                }
            }
        }

        fun bind(item: PropertyItemBean) {
            this.item = item

            tvType.text = KeyValueUtil.getStrType(item.type)
            tvStatus.text = KeyValueUtil.getStrStatus(item.status)
            tvContent.text = item.content
            tvTime.text = TimeUtil.formatDate(item.createdAt)

            val imagePath = item.firstImage
            // The image view is hidden when the record's first image path is null or empty.
            ViewUtil.showView(imageView, !TextUtils.isEmpty(imagePath))

            imageView.run {
                val imageLoader = Coil.imageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(imagePath)
                    .target(imageView)
                    .run {
                        placeholder(R.mipmap.placeholder_banner)
                        error(R.mipmap.placeholder_banner)

                        build()
                    }

                imageLoader.enqueue(request)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YlhServiceRecordViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout parameters.
        val itemView = inflater.inflate(R.layout.adapter_ylh_service_record, parent, false)
        return YlhServiceRecordViewHolder(itemView)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: YlhServiceRecordViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
