/*
 * Opens the courier home screen through its router path and checks its two entries. The send entry
 * must start ExpressPostActivity, and the tracking entry must start ExpressListActivity with index
 * 0. Each click is read back from the application's queue of started intents, which Robolectric
 * records without launching them.
 */
package cn.welverex.lzm.express.ui

import android.view.View

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.express.R
import cn.welverex.lzm.testing.routeFromThisApplication

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpressActivityTest {

    @Test
    fun theCourierHomeOpensSendingAndTheOrderList() {
        routeFromThisApplication()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        ARouterUtil.navigation("/express/ExpressActivity")
        val home = Robolectric.buildActivity(ExpressActivity::class.java, app.nextStartedActivity).setup().get()

        home.findViewById<View>(R.id.llExpressPost).performClick()
        assertEquals(ExpressPostActivity::class.java.name, app.nextStartedActivity.component!!.className)

        home.findViewById<View>(R.id.llExpressRrack).performClick()
        val list = app.nextStartedActivity
        assertEquals(ExpressListActivity::class.java.name, list.component!!.className)
        // -1 is the default, so a missing extra fails instead of passing as 0.
        assertEquals(0, list.getIntExtra("index", -1))
    }
}
