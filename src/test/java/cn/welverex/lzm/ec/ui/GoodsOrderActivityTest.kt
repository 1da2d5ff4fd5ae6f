package cn.welverex.lzm.ec.ui


import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsOrderActivityTest {

    private fun detail(goodsId: Int, num: Int) = OrderDetail().apply { this.goodsId = goodsId; skuId = goodsId * 10 + 1; goodsNum = num; shopId = 301 }

    @Test
    fun aGoodsNoLongerSoldIsDroppedFromTheCartOnCheckout() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        ShopCartItemDb.addShoppingCart(GoodsInfo().apply { shopId = 301; goodsId = 1999; skuId = 19991; shopType = 2; stock = 5 }, 1, "云里汇优选")
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        GoodsOrderActivity.lunch(host, arrayListOf(detail(1999, 1)))
        waitUntil("the invalid item dropped") { ShopCartItemDb.getFoodShopCartItem(301, 1999) == null }
        stopBackend(server)
    }
}
