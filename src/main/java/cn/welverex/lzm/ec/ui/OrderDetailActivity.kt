/*
 * Adds a pop-up QR code of the order id to the order detail screen. setup runs the base setup,
 * then builds the dialog from its own layout, sizes its window and makes the viQrCode row open it.
 * bindData decides whether that row is shown, delegates to the base class, fills the shop name and
 * renders the QR bitmap off the main thread. dialogWidth is set in setup and used as the bitmap
 * size in bindData, so setup must run first. onDestroy dismisses the dialog.
 */
package cn.welverex.lzm.ec.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.FullOrderDetail

import com.alibaba.android.arouter.facade.annotation.Route

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Route(path = "/ec/OrderDetailActivity")
class OrderDetailActivity : BaseOrderDetailActivity() {

    /**
     * Created once in setup, reused on every tap of the row, and dismissed in onDestroy.
     */
    private var qrCodeDialog: Dialog? = null

    private var tvOrderShopName: TextView? = null  //商户名

    internal var ivOrderDetailQrcode: ImageView? = null
    // 弹窗宽度
    internal var dialogWidth: Int = 0

    override fun setup() {
        super.setup()
        qrCodeDialog = Dialog(this, R.style.PublicCommonDialogStyle)
        val view = LayoutInflater.from(this).inflate(R.layout.ec_dialog_order_detail_qrcode, null)
        ivOrderDetailQrcode = view.findViewById(R.id.ivOrderDetailQrcode)
        tvOrderShopName = view.findViewById(R.id.tvOrderShopName)
        qrCodeDialog!!.setContentView(view)

        val window = qrCodeDialog!!.window!!
        val params = window.attributes
        // Integer maths truncates: a 1080px screen gives 6480 / 7 = 925px wide, and the height
        // becomes 925 × 1.3 = 1202.5, truncated to 1202px.
        dialogWidth = getScreenWidth(this) * 6 / 7
        // 宽度设置为屏幕的6/7
        params.width = dialogWidth
        //高度按照比例设置
        params.height = (dialogWidth * 1.3).toInt()

        // The edited attributes are written back to the window so that the new size takes effect.
        qrCodeDialog!!.window!!.attributes = params
        qrCodeDialog?.setCanceledOnTouchOutside(true)

        findViewById<LinearLayout>(R.id.viQrCode).setOnClickListener {
            qrCodeDialog!!.show()
        }
    }

    override fun bindData(orderDetail: FullOrderDetail?, type: String) {
        // The row shows only for a non-null order with orderStatus 3 whose refund is either absent
        // or has refundStatus 3. The integral check below then hides it for that type whatever
        // this result was.
        ViewUtil.showView(findViewById<LinearLayout>(R.id.viQrCode), orderDetail != null && orderDetail.orderStatus == 3 && (orderDetail.refund == null || (orderDetail.refund != null && orderDetail.refund?.refundStatus == 3)))
        if("integral" == type) {
            ViewUtil.showView(findViewById<LinearLayout>(R.id.viQrCode), false)
        }
        super.bindData(orderDetail, type)
        tvOrderShopName!!.text = orderDetail?.shopName
        // A null orderDetail yields the string "null" here, which is still encoded below.
        val code: String = orderDetail?.orderId.toString()

        // The QR code is generated on the IO dispatcher at dialogWidth × dialogWidth and applied
        // on Main. The isFinishing check skips updating the image if the activity is closing by
        // the time the bitmap is ready.
        GlobalScope.launch(Dispatchers.Main){
            val wImg = async(Dispatchers.IO) { CodeCreator.createQRCode(code, dialogWidth, dialogWidth, null) }
            val codeBitMap = wImg.await()
            if(isFinishing) {
                return@launch
            }
            if(ivOrderDetailQrcode != null) {
                ivOrderDetailQrcode!!.setImageBitmap(codeBitMap)
            }
        }
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog's window from staying attached to the
     * destroyed activity.
     */
    override fun onDestroy() {
        qrCodeDialog?.dismiss()
        super.onDestroy()
    }


    companion object {

        fun lunch(context: Context, orderId: Int, isLunchPay: Boolean, type :String) {
            ARouterUtil.getARouter()
                    .build("/ec/OrderDetailActivity")
                    .withInt("orderId", orderId)
                    .withBoolean("isLunchPay", isLunchPay)
                    .withString("type", type)
                    .navigation(context)
        }
    }
}
