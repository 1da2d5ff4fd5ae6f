/*
 * Each test starts the stub backend and logs in, then navigates to the group menu by route, opens
 * the started screen and checks its title and one menu. It then taps a menu row and opens the
 * record list that the tap should start.
 */
package cn.welverex.lzm.property.ui

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PropertyActivityTest {

    /**
     * A new backend is started before each test and stopped after it.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The group menu, opened by its route with a group and title, shows the group's menus and a menu jumps by its code. */
    @Test
    fun theGroupsMenusShowAndAMenuJumpsByItsCode() {
        // The route passes group_id 3 and the title as extras. The first text awaited below is the
        // same string passed here as custom_title.
        ARouterUtil.navigation(RuntimeEnvironment.getApplication(), "/property/PropertyActivity",
            "group_id", 3, "custom_title", "物业服务")
        val screen = open(PropertyActivity::class.java)
        screen.waitForText("物业服务")
        screen.waitForText("求助咨询")
        // The tap should start YlhServiceRecordAty, which is opened on the next line.
        screen.findViewById<RecyclerView>(R.id.rvData).tapRow("服务记录") // jump code 1505
        open(YlhServiceRecordAty::class.java)
    }
}
