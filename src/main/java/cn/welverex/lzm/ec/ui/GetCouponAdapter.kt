/*
 * Binds each Coupon to a FoodShopDiscountView row and handles the row's receive action. A coupon
 * whose isGet is 0 is claimed through EcIndexVm; when the claim succeeds the coupon is marked
 * claimed, its row redrawn if it still shows that coupon, and a tip shown for 1.5 seconds. A
 * claimed coupon instead navigates: platform-wide coupons return to the home page, others open the
 * shop activity matching jumpType. Every holder shares the same view model and lifecycle owner.
 */
package cn.welverex.lzm.ec.ui

import android.content.Intent
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.FoodShopDiscountView

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

internal class GetCouponAdapter(
    private val dataList: List<Coupon>,
    private val ecIndexVm: EcIndexVm,
    private val owner: LifecycleOwner
) : RecyclerView.Adapter<GetCouponAdapter.GetCouponViewHolder>() {

    /**
     * Rows are built in code rather than inflated, and viewType is ignored since there is one row
     * kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GetCouponViewHolder {
        val context = parent.context
        val foodShopCouponView = FoodShopDiscountView(context)
        return GetCouponViewHolder(foodShopCouponView, ecIndexVm, owner)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GetCouponViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class GetCouponViewHolder(
        private val discountView: FoodShopDiscountView,
        private val ecIndexVm: EcIndexVm,
        private val owner: LifecycleOwner
    ) : RecyclerView.ViewHolder(discountView) {

        init {
            // Set once per holder; the callback receives the coupon from the view, not
            // boundCoupon. isGet values other than 0 and 1 do nothing.
            discountView.receiveCoupon = { coupon, _ ->
                when (coupon.isGet) {
                    0 -> {
                        getCoupon(coupon)
                    }
                    1 -> {
                        if (coupon.applyRange == Coupon.RANGE_PLATFORM) {
                            // Back to the app's home page
                            val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                            // CLEAR_TOP pops activities above an existing home instance rather
                            // than stacking a new one.
                            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            postcard.withBoolean("goHome", true)
                            postcard.navigation(itemView.context)
                        } else {
                            val couponShopId = coupon.shopId
                            // A jumpType other than JUMP_HALL or JUMP_MALL leaves the tap without
                            // effect.
                            when (coupon.jumpType) {
                                Coupon.JUMP_HALL -> {
                                    FoodShopActivity.lunch(itemView.context, couponShopId)
                                }
                                Coupon.JUMP_MALL -> {
                                    GoodsShopActivity.lunch(itemView.context, couponShopId)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Tracks the coupon shown now; holders are recycled, so a claim finishing late must not
         * redraw a row that has moved on to another coupon.
         */
        private var boundCoupon: Coupon? = null

        fun bind(coupon: Coupon) {
            boundCoupon = coupon
            discountView.bind(coupon, coupon.couponDesc)
            // Runs on every bind, including the rebind after a successful claim.
            discountView.getCouponStatus()
        }

        private fun getCoupon(coupon: Coupon) {
            // Observed with the row's owner and removed once the claim succeeds. Only Success is
            // handled.
            val couponLiveData = ecIndexVm.getCoupon(coupon.couponId)
            // Each tap gets its own LiveData from the view model; states other than Success leave
            // the observer attached until the owner is destroyed.
            couponLiveData.observe(owner, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        couponLiveData.removeObservers(owner)
                        // Updated on the shared list item, so the row shows as claimed whenever it
                        // is rebound later, even if the identity check below skips the redraw.
                        coupon.isGet = 1
                        if (boundCoupon === coupon) {
                            this.bind(coupon)
                        }
                        val tipDialog = QMUITipDialog.Builder(itemView.context)
                            .setTipWord(itemView.context.getString(R.string.get_success))
                            .setIconType(0).create()
                        tipDialog.show()
                        // Dismissed after 1500 ms on the row's view queue.
                        itemView.postDelayed({
                            tipDialog.dismiss()
                        }, 1500)
                    }
                }
            })
        }
    }
}
