/*
 * Covers the user's parking card list, opened through its router path with a stub backend and a
 * saved token. In the first test, renewing the first card starts PayVipCarActivity with that card.
 * Deleting the second card through its popup menu and a confirm dialog leaves one card, both on
 * screen and in the stub. Adding a card then opens CardAddActivity. In the second test the stub's
 * company authentications are emptied, so adding a card shows a prompt whose positive button
 * starts the company identification screen.
 */
package cn.welverex.lzm.parking.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.nextStarted
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.tap
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ParkingCardListActivityTest {

    /**
     * Set in setUp before each test and stopped in tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        ITokenProviderHelper.saveToken("token-13800000000")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * Both tests open the list this way: the route records the intent, and open checks it and
     * builds the activity.
     */
    private fun cards(): ParkingCardListActivity {
        ARouterUtil.navigation("/parking/ParkingCardListActivity")
        return open(ParkingCardListActivity::class.java)
    }

    /**
     * The list is measured and laid out at an exact size so that the row's holder exists; !! fails
     * if the row is not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun myCardsAreRenewedDeletedAndAddedForAnAuthenticatedCompany() {
        val screen = cards()
        val list = screen.findViewById<RecyclerView>(R.id.rvCardList)
        waitUntil("my cards") { list.adapter?.itemCount == 2 }

        row(list, 0).findViewById<View>(R.id.btnRenew).tap()
        val rules = nextStarted()
        assertEquals(PayVipCarActivity::class.java.name, rules.component?.className)
        // The renew intent carries the whole card as a serializable extra; 301 is the id of the
        // first card the stub serves.
        assertEquals(301, (rules.getSerializableExtra("cardInfo") as ParkingCardInfo).cardId)

        row(list, 1).findViewById<View>(R.id.iv_del).tap()
        // The delete icon opens a PopupWindow, so the menu list is read from the latest popup
        // recorded by the shadow application.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(cn.welverex.lzm.common.R.id.lv_content)
        // Row 0 of the menu is the delete entry; the alert it opens is confirmed with its positive
        // button.
        row(menu, 0).performClick() // 删除月卡
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the card deleted") { list.adapter?.itemCount == 1 }
        // The stub's card list also drops to one entry, so the delete reached the backend and not
        // just the screen.
        assertEquals(1, server.data("/business/v1/park/cards").asJsonObject["list"].asJsonArray.size())

        screen.findViewById<View>(R.id.tvApply).performClick()
        // open asserts that the started intent targets CardAddActivity.
        open(CardAddActivity::class.java)
    }

    @Test
    fun withoutAnAuthenticatedCompanyAddingACardAsksForCompanyAuthentication() {
        // An empty JSON array leaves the user with no authenticated company.
        server.put("/business/v2/user/auth/companys", "[]")
        val screen = cards()
        screen.findViewById<View>(R.id.tvApply).performClick()
        // The prompt appears only after the authentication request returns, so the test waits for
        // it.
        waitUntil("the authentication prompt") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val prompt: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("cn.welverex.lzm.user.ui.CompanyIdentifyActivity", nextStarted().component?.className)
    }
}
