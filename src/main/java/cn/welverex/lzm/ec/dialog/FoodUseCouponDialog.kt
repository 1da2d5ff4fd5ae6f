/*
 * Shows a bottom sheet of coupons where the user picks one or declines them all. show stores the
 * preselected coupon, the list and the shop name before the fragment is shown. onStart then flags
 * the preselected entry and binds the list. Both ways out clear that flag, report the choice (or
 * null) through listener, and dismiss the sheet.
 */
package cn.welverex.lzm.ec.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.const_.INVALID_DATA
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.weidge.ShopDiscountListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 菜品优惠券选择弹窗
 */
class FoodUseCouponDialog : BottomSheetDialogFragment() {
  private val coupons = mutableListOf<Coupon>()
  private var defaultCoupon: Coupon? = null
  private var shopName: String = ""
  /**
   * 监听参数 Coupon not null 为指定 else 为不使用优惠券
   */
  var listener: ((Coupon?) -> Unit)? = null
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.ec_dialog_food_get_coupon, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }
    requireView().findViewById<QMUIAlphaTextView>(R.id.btnNothing).setOnClickListener {
      lastCoupon?.isGet = 0
      listener?.invoke(null)
      dismissAllowingStateLoss()
    }
  }

  /**
   * Finds the preselected coupon in the list by couponId, not by reference. With no default it
   * compares against INVALID_DATA, so it is null unless some coupon carries that id.
   */
  private val lastCoupon: Coupon?
    get() {
      return coupons.firstOrNull { it.couponId == (defaultCoupon?.couponId ?: INVALID_DATA) }
    }

  override fun onStart() {
    super.onStart()
    try {
      dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // The preselected coupon is flagged before binding, so the list is built with isGet already
    // set; every exit resets it to 0 before reporting.
    lastCoupon?.isGet = 1
    requireView().findViewById<ShopDiscountListView>(R.id.discountList).bind(coupons, shopName, true) { coupon, _ ->
      lastCoupon?.isGet = 0
      listener?.invoke(coupon)
      dismissAllowingStateLoss()
    }
  }

  fun show(manager: FragmentManager, tag: String?, defaultCoupon: Coupon?, coupons: List<Coupon>, shopName: String) {
    this.defaultCoupon = defaultCoupon
    // Only the list is copied: the Coupon objects are shared with the caller, so the isGet changes
    // made here reach the caller's objects too.
    this.coupons.clear()
    this.coupons.addAll(coupons)
    this.shopName = shopName
    super.show(manager, tag)
  }
}
