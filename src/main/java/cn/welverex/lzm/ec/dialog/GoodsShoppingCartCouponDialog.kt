/*
 * Shows one shop's coupons in a bottom sheet and lets the user claim them one at a time. show
 * stores the shop name and id, and onStart loads the coupons through EcIndexVm. On success they
 * are bound into the list; a missing id, a failed request or an empty list shows a "no coupons"
 * toast instead. Tapping a coupon runs receiveCoupon, which asks the view model to claim it and,
 * on success, marks it as got and refreshes its card.
 */
package cn.welverex.lzm.ec.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.FoodShopDiscountView
import cn.welverex.lzm.ec.ui.weidge.ShopDiscountListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class GoodsShoppingCartCouponDialog : BottomSheetDialogFragment() {
  /**
   * Created with this fragment as the owner, so the view model lives as long as the dialog does.
   */
  private val ecIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }
  private val loadingDialog by lazy { LoadingDialog(requireContext(), "领券中，请稍等...") }
  private var shopName: String? = null
  private var shopId: Int? = null
  private var getCoupon: Boolean = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.ec_dialog_goods_shopping_cart_coupon, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<QMUIAlphaImageButton>(R.id.ibClose).setOnClickListener {
      dismissAllowingStateLoss()
    }
  }

  override fun onStart() {
    super.onStart()
    try {
      dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Runs on every start, after show has set shopId; a null id goes straight to the "no coupons"
    // toast.
    loadShopCoupons(shopId)
  }

  private fun loadShopCoupons(shopId: Int?) {
    shopId?.also { id ->
      ecIndexVm.getShopCoupons(id).observe(this, Observer { resource ->
        when (resource.state) {
          ResourceState.Success -> onShopCoupons(true, resource.data)
          ResourceState.Failure -> onShopCoupons(false, null)
          else -> {}
        }
      })
    } ?: onShopCoupons(false, null)
  }

  private fun onShopCoupons(success: Boolean, coupons: List<Coupon>?) {
    if (!success || coupons.isNullOrEmpty()) {
      toast(requireContext(), "无优惠券")
      return
    }
    requireView().findViewById<ShopDiscountListView>(R.id.discountList).bind(coupons, shopName ?: "") { coupon, view ->
      receiveCoupon(coupon, view)
    }
  }

  /**
   * Kept as a lambda so it can be handed to each card. The fragment is the lifecycle owner for the
   * claim observer.
   */
  private val receiveCoupon: (Coupon, FoodShopDiscountView) -> Unit = { coupon, view ->
    ecIndexVm.getCoupon(coupon.couponId).observe(this, Observer {
      when (it.state) {
        ResourceState.Success -> {
          // The loading dialog is closed for every state this observer receives, success or not.
          loadingDialog.close()
          getCoupon = true
          coupon.isGet = 1
          view.setCouponStatus()
        }
        else -> loadingDialog.close()
      }
    })

  }

  fun show(manager: FragmentManager, tag: String?, shopName: String, shopId: Int) {
    this.shopName = shopName
    this.shopId = shopId
    super.show(manager, tag)
  }
}
