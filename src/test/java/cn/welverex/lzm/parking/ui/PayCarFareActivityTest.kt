/*
 * Exercises the parking fee home as the home menu's jump type 2201 opens it, with a stub backend
 * and a saved token, and with the plate store emptied before each test. The first test reads the
 * first card and the banner, then types a plate and pays. The fee lookup starts PayFreeCarActivity
 * with the payment info and plate, and the plate joins the shown history. The second test saves
 * six plates, of which five are kept, checks the latest three and sends the chosen plate to
 * recharge. The third sets a location and follows the banner to the fuel web page.
 */
package cn.welverex.lzm.parking.ui

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.PaymentInfo
import cn.welverex.lzm.parking.dao.CarPlateDbUtil
import cn.welverex.lzm.parking.dialog.SelectProvinceDialog
import cn.welverex.lzm.parking.nextStarted
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.tap
import cn.welverex.lzm.parking.press
import cn.welverex.lzm.parking.view.PlateNumberView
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

@RunWith(RobolectricTestRunner::class)
class PayCarFareActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        ITokenProviderHelper.saveToken("token-13800000000")
        // Clearing the plates keeps the history empty unless a test saves plates itself; the first
        // test relies on this when it expects llHistory to be GONE.
        CarPlateDbUtil.clearNumbers()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The parking home, as the home menu's "停车缴费" (jump type 2201) opens it. */
    private fun home(): PayCarFareActivity {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 2201, null)
        return open(PayCarFareActivity::class.java)
    }

    @Test
    fun aPlateTypedOnThePlateKeyboardIsKeptAndItsFeeLookedUp() {
        val screen = home()
        waitUntil("my first card") { screen.findViewById<View>(R.id.clCardInfo).visibility == View.VISIBLE }
        // The card's plate is shown with a space after the province and letter.
        assertEquals("粤B 12345", screen.findViewById<TextView>(R.id.tvPlate).text.toString())
        waitUntil("the fuel banner") { screen.findViewById<View>(R.id.ivAdvertisement).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llHistory).visibility)

        val keyboard = screen.findViewById<SelectProvinceDialog>(R.id.dialogSelectProvince)
        screen.findViewById<TextView>(R.id.tvProvince).performClick()
        listOf("粤", "B", "6", "6", "8", "8", "9").forEach { keyboard.press(it) }
        // getPlateNumber returns the plate without the space.
        assertEquals("粤B66889", screen.findViewById<PlateNumberView>(R.id.inputView).getPlateNumber())

        screen.findViewById<View>(R.id.btnPay).tap()
        val payment = nextStarted()
        assertEquals(PayFreeCarActivity::class.java.name, payment.component?.className)
        // 1500 is the payAmount the stub returns for the fee lookup.
        assertEquals(1500, (payment.getSerializableExtra("paymentInfo") as PaymentInfo).payAmount)
        assertEquals("粤B66889", (payment.getSerializableExtra("plate") as CarPlateNumber).showStr)
        // After the lookup the typed plate is in the history, so the row shows and its first
        // button holds that plate.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llHistory).visibility)
        assertEquals("粤B 66889", screen.findViewById<TextView>(R.id.btnPlate0).text.toString())
    }

    @Test
    fun theHistoryKeepsFivePlatesShowsTheLatestThreeAndRechargesTheChosenOne() {
        // Six plates are saved with the values 1000 to 1005; the size check shows that only five
        // are kept.
        listOf("粤A11111", "粤A22222", "粤A33333", "粤A44444", "粤A55555", "粤B12345")
            .forEachIndexed { i, plate -> CarPlateDbUtil.save(CarPlateNumber(null, null, plate, 1000L + i)) }
        assertEquals(5, CarPlateDbUtil.getAllNumber().size)

        val screen = home()
        // The buttons show the plates saved with 1005, 1004 and 1003, latest first.
        assertEquals(listOf("粤B 12345", "粤A 55555", "粤A 44444"),
            listOf(R.id.btnPlate0, R.id.btnPlate1, R.id.btnPlate2).map { screen.findViewById<TextView>(it).text.toString() })

        // Tapping the first history plate picks 粤B12345; the recharge intent carries it as a plain
        // string without the space, together with card 301.
        screen.findViewById<View>(R.id.btnPlate0).tap()
        screen.findViewById<View>(R.id.btnRecharge).tap()
        val rules = nextStarted()
        assertEquals(PayVipCarActivity::class.java.name, rules.component?.className)
        assertEquals("粤B12345", rules.getStringExtra("plate"))
        assertEquals(301, (rules.getSerializableExtra("cardInfo") as ParkingCardInfo).cardId)
    }

    @Test
    fun theFuelBannerOpensTheFuelPageForWhereThePhoneIs() {
        // Location permissions are granted before the screen opens, so its location read is
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = home()
        val locations = screen.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The shadow LocationManager reports this fixed network location as the last known one.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { longitude = 113.95; latitude = 22.54 })
        waitUntil("the fuel banner") { screen.findViewById<View>(R.id.ivAdvertisement).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.ivAdvertisement).tap()
        val page = nextStarted()
        assertEquals("cn.welverex.lzm.web.ui.WebViewActivity", page.component?.className)
        // The fuel page's address is taken from the url field of the WebParam that the intent
        // carries.
        assertEquals("https://h5.example/ejiayou/index.html", (page.getSerializableExtra("web_param") as WebParam).url)
    }
}
