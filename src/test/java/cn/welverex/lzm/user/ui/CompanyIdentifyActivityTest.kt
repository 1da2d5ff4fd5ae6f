/*
 * Checks the my-companies screen. It lists the user's companies from the stub backend, caches them
 * in the local database, and moves the default mark when another approved company is chosen. The
 * screen is opened through ARouter, built from the intent that call started, and its rows are read
 * through their view holders once the third row is bound. Making row 1 the default must clear row
 * 0's mark both on screen and in the backend's stored isDefault flags.
 */
package cn.welverex.lzm.user.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompanyIdentifyActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun myCompaniesAreListedAndCachedAndAnApprovedOneBecomesTheDefault() {
        ITokenProviderHelper.saveToken("token-13800000000")
        ARouterUtil.navigation("/user/CompanyIdentifyActivity")
        val screen = Robolectric.buildActivity(CompanyIdentifyActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCompany)
        // Dereferences the holder with !!, so it is only called after the wait below has bound
        // positions up to 2.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        // Waiting for position 2 means all three rows are bound before row() is used on any of
        // them.
        waitUntil("the companies") { list.findViewHolderForAdapterPosition(2) != null }

        // the default one, an approved one, a pending one
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.tvDefault).visibility)
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.tvSetDefault).visibility)
        // A pending company offers no set-default action.
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.tvSetDefault).visibility)
        // Caching is checked separately from the list display, so it gets its own wait.
        waitUntil("the cached companies") { UserDbUtil.loadCompanies().size == 3 }

        row(1).findViewById<View>(R.id.tvSetDefault).performClick()
        // The switch goes through the backend, so the new mark is waited for rather than read at
        // once.
        waitUntil("the switch") { row(1).findViewById<View>(R.id.tvDefault).visibility == View.VISIBLE }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.tvDefault).visibility)
        val onServer = server.data("/business/v2/user/auth/companys").asJsonArray
        // Read in the same order as the rows, [0, 1, 0] means only the second company is now the
        // default.
        assertEquals(listOf(0, 1, 0), onServer.map { it.asJsonObject["isDefault"].asInt })
    }
}
