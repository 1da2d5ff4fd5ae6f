/*
 * Drives the integral goods detail screen under Robolectric against a stub backend, opened through
 * its router path as a goods card of the mall opens it. The first test waits for the loaded goods
 * to fill the screen and then follows its exits in turn. The reviews row starts the evaluation
 * list with the goods id, and the share icon adds the ShareDialog fragment. The buy button opens
 * the IntegralDialog, whose confirm posts an order preview and starts the redeem screen. The
 * second test sets skuFlag 1 in the stub's goods record, then writes the loaded entity to a Parcel
 * and reads it back field by field.
 */
package cn.welverex.lzm.member.ui.mall

import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.ec.dialog.IntegralDialog
import cn.welverex.lzm.ec.ui.EvaluationListAty
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralGoodsDetailEntity
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.throttledClick
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralGoodsDetailActivityTest {

    @Test
    fun showsTheGoodsOpensReviewsAndShareAndBuysThroughTheSpecDialog() {
        // The stub backend serves goods 102, which both tests open, and its log records the
        // requests the screen makes.
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        // as a goods card of the mall opens it
        ARouterUtil.getARouter().build("/member/IntegralGoodsDetailActivity")
            .withInt("goods_Id", 102).withString("goods_from", "mall").navigation(app)
        // Robolectric only records started activities instead of launching them, so the screen is
        // taken from what the navigation started.
        val screen = next(IntegralGoodsDetailActivity::class.java)
        val exchange = screen.findViewById<TextView>(R.id.tvExchange)
        // The test takes the button's label "立即购买" as the sign that the goods response has
        // arrived; the asserts below read fields filled from that same response.
        waitUntil("the goods") { exchange.text.toString() == "立即购买" }
        assertEquals("咖啡兑换券", screen.findViewById<TextView>(R.id.tvGoodsName).text.toString())
        // The test expects the same 2360 balance here that the mall home test reads.
        assertEquals("可用积分 2360", screen.findViewById<TextView>(R.id.tvAvailableIntegral).text.toString())

        val reviews = screen.findViewById<View>(R.id.userEvaluation)
        assertEquals(View.VISIBLE, reviews.visibility)
        assertEquals("好评96%", screen.findViewById<TextView>(R.id.tvGoodPercent).text.toString())
        reviews.throttledClick()
        // The started intent is popped from the shadow application, so a later check of the next
        // started activity does not see it again.
        val reviewList = shadowOf(app).nextStartedActivity
        assertEquals(EvaluationListAty::class.java.name, reviewList.component!!.className)
        // The list receives the goods id under "goodsId", although the detail screen was routed
        // with "goods_Id"; the default 0 would show a missing extra.
        assertEquals(102, reviewList.getIntExtra("goodsId", 0))
        // setup() takes the list through create, start and resume, so it sends its own review
        // requests before the wait below.
        val reviewScreen = Robolectric.buildActivity(EvaluationListAty::class.java, reviewList).setup().get()
        // the goods' three reviews and the list's footer; 全部 and the two tags they carry
        waitUntil("the goods' reviews") {
            reviewScreen.findViewById<RecyclerView>(R.id.recyclerView).count() == 4 && reviewScreen.findViewById<RecyclerView>(R.id.rvTags).count() == 3
        }

        // The share icon adds a fragment tagged "ShareDialog", so the wait looks in the fragment
        // manager rather than at any view.
        screen.findViewById<View>(R.id.ivShare).performClick()
        waitUntil("the share sheet") { screen.supportFragmentManager.findFragmentByTag("ShareDialog") is ShareDialog }

        // The wait is on the confirm button's visibility, because the dialog's view exists only
        // after the fragment has been added and laid out.
        exchange.performClick()
        waitUntil("the spec dialog") {
            (screen.supportFragmentManager.findFragmentByTag("IntegralDialog") as? IntegralDialog)
                ?.view?.findViewById<View>(R.id.btnConfirm)?.visibility == View.VISIBLE
        }
        (screen.supportFragmentManager.findFragmentByTag("IntegralDialog") as IntegralDialog)
            .requireView().findViewById<View>(R.id.btnConfirm).performClick()
        // The wait accepts any started intent; the log check that follows shows the order preview
        // was posted on the way.
        waitUntil("the redeem screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(server.log.contains("POST /business/v1/ops/orders/preview"))
        val redeem = shadowOf(app).nextStartedActivity
        assertEquals(GoodsExchangeActivity::class.java.name, redeem.component!!.className)
        assertEquals(102, redeem.getIntExtra("goodsId", 0))
        // 150 is the points price expected for goods 102 from the stub, and 1 is the quantity
        // confirmed without touching the dialog's count.
        assertEquals(150, redeem.getIntExtra("pointsPrice", 0))
        assertEquals(1, redeem.getIntExtra("num", 0))
        stopBackend(server)
    }

    @Test
    fun theLoadedGoodsComeBackWholeFromAParcel() {
        val server = startBackend()
        // The stub's JSON is changed in place before the screen requests it, so skuFlag 1 reaches
        // the loaded entity.
        server.data("/business/v2/ops/mall/goods/102")!!.asJsonObject.addProperty("skuFlag", 1)
        ARouterUtil.getARouter().build("/member/IntegralGoodsDetailActivity")
            .withInt("goods_Id", 102).withString("goods_from", "mall").navigation(RuntimeEnvironment.getApplication())
        val screen = next(IntegralGoodsDetailActivity::class.java)
        waitUntil("the goods") { screen.findViewById<TextView>(R.id.tvExchange).text.toString() == "立即购买" }
        // The entity is read straight from the activity after loading; the !! fails the test if it
        // is still null.
        val goods = screen.mGoodsDetailEntity!!

        val parcel = Parcel.obtain()
        // writeParcelable writes the class name before the fields, so the read needs a class
        // loader that can find IntegralGoodsDetailEntity.
        parcel.writeParcelable(goods, 0)
        // Reading must start where writing started; without rewinding, the read would begin past
        // the written data.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<IntegralGoodsDetailEntity>(IntegralGoodsDetailEntity::class.java.classLoader)!!
        parcel.recycle()
        assertEquals(goods.goodsName, back.goodsName)
        // Comparing with the literal 1 checks two things: that the changed stub value was loaded,
        // and that the parcel kept it.
        assertEquals(1, back.skuFlag)
        // evalInfo must come back non-null, so the nested object is written into the parcel along
        // with its parent.
        assertEquals(goods.evalInfo!!.evalScore, back.evalInfo!!.evalScore)
        assertEquals(goods.goodsDetail, back.goodsDetail)
        assertEquals(goods.dataTime, back.dataTime)
        stopBackend(server)
    }
}
