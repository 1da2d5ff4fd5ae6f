/*
 * Binds nearby service entries into list rows that show a name, business hours, an address and a
 * call button. A tap on the row opens the detail screen through the router and passes the entry's
 * service id. A tap on the call icon first asks for confirmation in a dialog, then places a call
 * to the entry's phone number.
 */
package cn.welverex.lzm.pservice.adapter

import android.content.Context
import android.content.DialogInterface
import android.view.View
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceDetailEntity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import android.widget.ImageView
import android.widget.TextView

class PeripheralServiceAdapter(context: Context, data: MutableList<PeripheralServiceDetailEntity>)
    : CommonAdapter<PeripheralServiceDetailEntity>(context, R.layout.item_peripheral_service_layout,
                                                   data) {
    override fun convert(holder: ViewHolder, t: PeripheralServiceDetailEntity, position: Int) {
        holder.setText(R.id.tvTitle, t.locationName)
                .setText(R.id.tvTime, t.businessTime)
                .setText(R.id.tvAddress, t.county + t.detailedAddress)
        holder.convertView.setOnClickListener {
            ARouterUtil.navigation(mContext, "/pservice/PeripheralServiceDetailActivity",
                                   "service_id", t.serviceId
            )
        }
        // INVISIBLE rather than GONE, so a row without business hours still keeps the space of the
        // time view in its layout.
        holder.getView<TextView>(R.id.tvTime).visibility = if (t.businessTime.isNullOrEmpty()
        ) View.INVISIBLE else View.VISIBLE
        val callIv = holder.getView<ImageView>(R.id.ivCall)
        callIv.setSvgImage(R.drawable.svg_lzm_icon_qj_call)
        // Removed from the layout when the entry has no phone number; the click handler checks the
        // number again before it opens the dialog.
        callIv.visibility = if (t.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
        callIv.setOnClickListener {
            if (t.phone.isNullOrEmpty()) {
                return@setOnClickListener
            }
            TipManager.showDialog(mContext, "呼叫", t.phone, "立即拨号",
                                  DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                                      TipManager.callPhone(mContext, t.phone)
                                  })
        }
    }
}
