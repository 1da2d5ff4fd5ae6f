/*
 * Event carrying a goods-count change, tagged with its origin constant and optional view and
 * coordinates.
 */
package cn.welverex.lzm.ec.data

import android.view.View

class ChangeGoodsNumEvt(val from: Int,val shopId: Int, val goodsId: Int, val skuId: Int,
val addView: View? = null,val x: Int? = null,val y: Int? = null) {
    companion object {
        const val FROM_ACTIVITY = 0
        const val FROM_CHART_DIALOG = 1
    }


}
