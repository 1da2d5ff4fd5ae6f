/*
 * Lists coupons as FoodShopDiscountView rows that all share the one status value given to the
 * adapter. Each view holder binds a coupon with its description and that status. It also installs
 * a receive callback that acts only for unused coupons and opens the place where the coupon can be
 * spent: the app home for platform-wide coupons, otherwise the food shop or goods shop the coupon
 * names.
 */
package cn.welverex.lzm.ec.ui.fragment

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.FoodShopActivity
import cn.welverex.lzm.ec.ui.GoodsShopActivity
import cn.welverex.lzm.ec.ui.weidge.FoodShopDiscountView

internal class MyCouponAdapter(
    private val dataList: List<Coupon>,
    private val status: Int
) : RecyclerView.Adapter<MyCouponAdapter.MyCouponViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCouponAdapter.MyCouponViewHolder {

        // The adapter's status is handed to every holder, so all rows behave as the same coupon
        // state.
        return MyCouponViewHolder(FoodShopDiscountView(parent.context),status)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: MyCouponAdapter.MyCouponViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class MyCouponViewHolder(
        private val discountView: FoodShopDiscountView, private val status: Int
    ) : RecyclerView.ViewHolder(discountView) {

        init {
            // The callback uses the coupon it is given as an argument rather than a captured one,
            // so it still matches the row after the holder is rebound to another coupon.
            discountView.receiveCoupon = { coupon, _ ->
                if(status == Coupon.STATE_NOT_USED){//可使用的代金券
                         if (coupon.applyRange == Coupon.RANGE_PLATFORM){//全商场可使用
                             // back to the app home page
                             val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                             // CLEAR_TOP clears the activities above an existing home screen
                             // instance, and goHome is passed along as a true boolean extra.
                             postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                             postcard.withBoolean("goHome", true)
                             postcard.navigation(itemView.context)
                         }else{
                             // Only JUMP_HALL and JUMP_MALL open a screen; any other jumpType does
                             // nothing.
                             when(coupon.jumpType){//单个店铺
                                 Coupon.JUMP_HALL ->{
                                     FoodShopActivity.lunch(itemView.context,coupon.shopId)
                                 }
                                 Coupon.JUMP_MALL ->{
                                     GoodsShopActivity.lunch(itemView.context,coupon.shopId)
                                 }
                             }
                         }
                }
            }
        }

        fun bind(coupon: Coupon) {
            val couponDesc = coupon.couponDesc
            discountView.bind(coupon,couponDesc)
            // The status is set on every bind, after the coupon data has been applied.
            discountView.setMyCouponStatus(status)
        }
    }

}
