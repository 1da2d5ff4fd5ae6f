/*
 * Checks the parking payment history screen against a backend that is started before each test and
 * stopped after it. The first test waits for the records, opens the first row and reads its detail
 * screen. The second test puts a host helper with the parking-invoice switch on into ARouter's
 * provider cache, so the top bar's right-hand button shows and starts InvoiceListActivity. A
 * finally block puts the cached provider back, so tests that share the cache still get their usual
 * entry.
 */
package cn.welverex.lzm.parking.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.parking.nextStarted
import cn.welverex.lzm.parking.ui.invoice.InvoiceListActivity
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import cn.welverex.yunlihui.connector.FeatureConfigServiceImpl
import cn.welverex.yunlihui.connector.YlhHostHelper

import com.alibaba.android.arouter.facade.template.IProvider

import java.lang.reflect.Proxy

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayDetailHistoryActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theRecordsListAndOneOpensItsDetail() {
        ARouterUtil.navigation("/parking/PayDetailHistoryActivity")
        val history = open(PayDetailHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rvPayHistory)
        // The test waits for both records the backend returns before it checks the bar or taps a
        // row.
        waitUntil("the records") { list.adapter?.itemCount == 2 }
        // this flavour issues no parking invoices: the "开票" button is hidden
        assertEquals(View.INVISIBLE, history.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).visibility)

        // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080 by 1920 makes the list
        // bind its rows; without it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = open(PayDetailActivity::class.java)
        assertEquals("粤B12345", detail.findViewById<TextView>(R.id.tvCarPlate).text.toString())
        assertEquals("PK202612010001", detail.findViewById<TextView>(R.id.tvOrderSn).text.toString())
        assertEquals("300.00", detail.findViewById<TextView>(R.id.tvRealPay).text.toString())
    }

    @Test
    fun aFlavourThatIssuesParkingInvoicesOpensTheOrdersToInvoice() {
        // this flavour's host helper, with the parking-invoice switch on: ARouter hands it out for "/host/IndexMenuViewHolderFactory"
        val real = YlhHostHelper()
        // A dynamic proxy for FeatureConfigService answers true to showParkingInvoice and sends
        // every other call to a new FeatureConfigServiceImpl; args is null for methods without
        // parameters, hence the empty array.
        val flags = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FeatureConfigService::class.java)) { _, m, args ->
            if (m.name == "showParkingInvoice") true else m.invoke(FeatureConfigServiceImpl(), *(args ?: emptyArray()))
        }
        // Wraps the real YlhHostHelper the same way, but featureConfigService hands out the
        // switched flags instead.
        val host = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HostHelper::class.java)) { _, m, args ->
            if (m.name == "featureConfigService") flags else m.invoke(real, *(args ?: emptyArray()))
        }
        // Reads ARouter's internal providers map, keyed by provider class, by reflection, so the
        // proxy can sit where the cached YlhHostHelper would.
        @Suppress("UNCHECKED_CAST")
        val providers = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")
            .apply { isAccessible = true }.get(null) as MutableMap<Class<*>, IProvider>
        // put returns the entry it replaced, or null if none was cached, and the finally block
        // uses that to restore the map.
        val before = providers.put(YlhHostHelper::class.java, host as IProvider)
        try {
            ARouterUtil.navigation("/parking/PayDetailHistoryActivity")
            val history = open(PayDetailHistoryActivity::class.java)
            val invoice = history.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text)
            assertEquals(View.VISIBLE, invoice.visibility)
            invoice.performClick()
            assertEquals(InvoiceListActivity::class.java.name, nextStarted().component?.className)
        } finally {
            if (before == null) providers.remove(YlhHostHelper::class.java) else providers[YlhHostHelper::class.java] = before
        }
    }
}
