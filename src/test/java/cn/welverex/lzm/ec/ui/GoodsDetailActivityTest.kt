/*
 * Checks the goods detail screen against the local test backend. It opens goods 1001 and waits for
 * its name. It checks the shop's goods count and that the controls do not overlap, then adds one
 * piece to an emptied Room cart and follows the cart button to the shopping cart. The cart is
 * cleared first, so both cart counts hold exactly what this test added.
 */
package cn.welverex.lzm.ec.ui

import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.weidge.GoodsDetailShopInfoView
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {

    @Test
    fun theDetailShowsTheGoodsAndAddToCartPutsOnePieceInTheLocalCart() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        // the mall's goods rows, the cart and the orders open the detail this way
        GoodsDetailActivity.lunch(app, 1001)
        val activity = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the goods detail") { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "无线蓝牙耳机" }
        // The shop info view shows how many goods the shop sells, five in the backend data.
        assertEquals("共5个商品", activity.findViewById<GoodsDetailShopInfoView>(R.id.viewShopInfo).findViewById<TextView>(R.id.tvNum).text.toString())
        // close and share over the banner, the cart bar below it
        assertApart(activity.findViewById(R.id.ivClose), activity.findViewById(R.id.ivShare))
        assertApart(activity.findViewById(R.id.banner), activity.findViewById(R.id.viewCart))

        // Only goods id 1001 was passed at launch; the shop id 301 checked next comes from the
        // loaded detail.
        activity.findViewById<TextView>(R.id.tvAdd).performClick()
        assertEquals(1, ShopCartItemDb.getFoodShopCartItem(301, 1001)!!.goodsNum)
        // One piece in total confirms that nothing but this add is in the cart.
        assertEquals(1, ShopCartItemDb.findAllGoodsCount())

        // the cart button opens the shopping cart
        activity.findViewById<android.view.View>(R.id.clCart).tapAsUser()
        // The cart button must start GoodsShoppingCartAty.
        assertEquals(GoodsShoppingCartAty::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        stopBackend(server)
    }
}
