/*
 * Binds service record entities to list rows. Each row shows the name, status, content and
 * formatted creation time, loads the record's image with Coil, and opens the service detail screen
 * on tap.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.ServiceRecordEntity

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Description：服务记录列表适配器
 */
class ProServiceRecordAdapter(context: Context?, datas: List<ServiceRecordEntity>?)
    : CommonAdapter<ServiceRecordEntity>(context, R.layout.item_property_service_record, datas) {
    override fun convert(holder: ViewHolder, t: ServiceRecordEntity, position: Int) {
        holder.setText(R.id.service_name_tv, t.serviceName)
                .setText(R.id.deal_with_status_tv, t.nodeDes)
                .setText(R.id.repair_content_tv, t.content)
                .setText(R.id.repair_time_tv, TimeUtil.getTimeFormat(t.createdAt))

        val image = holder.getView<ImageView>(R.id.repair_iv)
        // TextUtils.isEmpty treats null and an empty string alike, so the image view is gone in
        // both cases.
        image.visibility = if (!TextUtils.isEmpty(t.image)) View.VISIBLE else View.GONE
        val loader: ImageLoader = Coil.imageLoader(image.context)
        val request = ImageRequest.Builder(image.context).data(t.image).target(image)
        // The same placeholder is shown while the image loads and when the load fails.
        request.placeholder(R.drawable.bg_placeholder)
        request.error(R.drawable.bg_placeholder)
        loader.enqueue(request.build())

        // Setting the listener on each bind replaces the one from the row's previous item. A
        // recycled row therefore opens the detail for its current serviceId, passed under the key
        // SIGE_SERVICE_RECORD_ID.
        holder.convertView.setOnClickListener {
            ARouterUtil.navigation(mContext, "/property/ServiceDetailActivity", "SIGE_SERVICE_RECORD_ID", t.serviceId)
        }
    }

}
