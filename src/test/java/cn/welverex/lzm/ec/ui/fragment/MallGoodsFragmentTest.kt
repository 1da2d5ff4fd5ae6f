package cn.welverex.lzm.ec.ui.fragment

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.GoodsSpecificationsDialog
import cn.welverex.lzm.ec.ui.MallIndexActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MallGoodsFragmentTest {

    @Test
    fun aGroupsGoodsListAddsASingleSpecItemToTheCartAndOpensTheSpecDialogForTheOthers() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val activity = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        lateinit var goods: RecyclerView
        waitUntil("the first group's goods") {
            val page = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MallGoodsFragment>().firstOrNull { it.groupId == 21 } ?: return@waitUntil false
            goods = page.view?.findViewById(R.id.rv_goods) ?: return@waitUntil false
            // three goods and the list's footer
            goods.adapter?.itemCount == 4
        }
        goods.measure(0, 0); goods.layout(0, 0, 1080, 4000)
        goods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvCart).performClick()
        assertEquals(1, ShopCartItemDb.getShopCartItem(301, 1001, 0)!!.goodsNum)

        goods.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvCart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(GoodsSpecificationsDialog::class.java.simpleName))
        stopBackend(server)
    }
}
