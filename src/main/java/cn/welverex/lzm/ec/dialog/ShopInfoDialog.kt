/*
 * Shows a shop's details and coupons in a bottom sheet and lets the user claim a coupon. Callers
 * must use the show overload that takes shopInfo and shopId, because onStart dismisses the sheet
 * when shopInfo is null. onStart fills the header from shopInfo and then asks EcIndexVm for the
 * shop's coupons. That result hides or shows the discount group and binds the list, whose item
 * clicks go to receiveCoupon. A successful claim sets getCoupon, which onStop passes to listener.
 */
package cn.welverex.lzm.ec.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.FoodShopDiscountView
import cn.welverex.lzm.ec.ui.weidge.ShopDiscountListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class ShopInfoDialog : BottomSheetDialogFragment() {

    /**
     * Held only in fields, not in fragment arguments, so a recreated instance starts with null
     * here and onStart dismisses it.
     */
    internal var shopInfo: ShopInfo? = null
    private var shopId: Int? = null
    internal val ecIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }
    /**
     * Invoked on each onStop with getCoupon. The flag is never reset, so once a claim has
     * succeeded every later stop reports true.
     */
    var listener: ((getCoupon: Boolean) -> Unit)? = null
    internal var getCoupon = false
    internal val loadingDialog by lazy { LoadingDialog(requireContext(),"领券中，请稍等...") }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.ec_dialog_food_shop_info, container, false)
        val ibClose = v.findViewById<QMUIAlphaImageButton>(R.id.ibClose)
        val tvCall = v.findViewById<TextView>(R.id.tvCall)
        ibClose.setOnClickListener { dismissAllowingStateLoss() }
        // Does nothing while shopInfo is unset; otherwise asks for confirmation before dialing
        // contact.
        tvCall.setOnClickListener {
            val info = shopInfo

            info?.apply {
                TipManager.showDialog(requireContext(), "呼叫", contact, "立即拨号", DialogInterface.OnClickListener {
                    _, _ ->
                    TipManager.callPhone(requireContext(), contact)
                })
            }
        }
        return v
    }

    override fun onStart() {
        super.onStart()

        // Let the bottom sheet container show the layout's own background
        try {
            val window = dialog?.window
            val view: View? = window?.findViewById(R.id.design_bottom_sheet)
            view?.run { background = ColorDrawable(Color.TRANSPARENT) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Closes the sheet when show was called without shop data, so no coupon request is made.
        if (shopInfo == null) {
            TipManager.showToast(requireContext(), "数据出错")
            dismissAllowingStateLoss()
            return
        }

        shopInfo?.let {
            requireView().findViewById<ImageView>(R.id.ivLogo).loadRound(it.logoImg, 8)
            requireView().findViewById<TextView>(R.id.tvName).text = it.shopName
            requireView().findViewById<TextView>(R.id.tvTime).text = it.openingDuring
            requireView().findViewById<TextView>(R.id.tvNotice).text = it.announcement
            // Both the notice title and the notice body are hidden, so an empty announcement
            // leaves no blank heading behind.
            if (it.announcement.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoticeTitle).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvNotice).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tvCall).text = it.contact
        }
        // A null shopId hides the discount section without making a request.
        loadShopCoupons(shopId)
    }

    override fun onStop() {
        super.onStop()
        // Report whether a coupon was received while the dialog was shown
        listener?.invoke(getCoupon)
    }

    private fun loadShopCoupons(shopId: Int?) {
        if (shopId == null) {
            onShopCoupons(false, null)
            return
        }
        // Observed with the fragment as lifecycle owner. Loading and other states leave the
        // discount group as laid out until Success or Failure arrives.
        ecIndexVm.getShopCoupons(shopId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onShopCoupons(true, it.data)
                ResourceState.Failure -> onShopCoupons(false, null)
                else -> {
                }
            }
        })
    }

    private fun onShopCoupons(success: Boolean, coupons: List<Coupon>?) {
        // A failed request, a null list and an empty list all hide the whole discount group.
        if (!success || coupons.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.groupDiscount).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.groupDiscount).visibility = View.VISIBLE
            val shopName = shopInfo?.shopName ?: ""
            requireView().findViewById<ShopDiscountListView>(R.id.discountList).bind(coupons, shopName) { coupon, view ->
                receiveCoupon(coupon, view)
            }
        }
    }

    /**
     * Each click starts a new getCoupon observation. Loading shows the progress dialog, and both
     * Success and Failure close it. On success the coupon is marked with setIsGet(1) and its item
     * view refreshes its status.
     */
    private val receiveCoupon: (Coupon, FoodShopDiscountView) -> Unit = { coupon, mView ->
        ecIndexVm.getCoupon(coupon.couponId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog.close()
                    getCoupon = true
                    coupon.setIsGet(1)
                    mView.setCouponStatus()
                }
                ResourceState.Failure -> {
                    loadingDialog.close()
                }
                ResourceState.Loading -> {loadingDialog.show()}
            }

        })

    }

    /**
     * Stores the data before super.show so that it is in place when onStart runs for the added
     * sheet.
     */
    fun show(manager: FragmentManager, tag: String?, shopInfo: ShopInfo?, shopId: Int) {
        this.shopInfo = shopInfo
        this.shopId = shopId
        super.show(manager, tag)

    }


}
