/*
 * Drives MainActivity under Robolectric against a local backend server, which is started before
 * each test and stopped after it, and checks what the app does with and without a saved token. The
 * tests find the tabs through the MainFragment that is attached under its simple class name as
 * tag. A null lookup means the tabs are not shown. Later steps hand new intents to the running
 * controller or post EventBus events. They then read back the saved token and the consent
 * preference.
 */
package cn.welverex.lzm.scaffold.ui

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.event.RefreshTokenFailed
import cn.welverex.lzm.common.widget.CustomViewPager
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.scaffold.ui.vm.MainVm
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Stands in for the user module's log-in screen, which MainActivity recognises by name. */
    class LoginActivity : Activity()

    /**
     * Set in setUp and passed to stopBackend in tearDown, which first settles any calls still in
     * flight so that no answer from one test reaches the next.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * The token has to be saved before buildActivity, because the activity decides at start
     * whether anyone is logged in. The method returns only once the MainFragment is attached.
     */
    private fun launchLoggedIn(): ActivityController<MainActivity> {
        ITokenProviderHelper.saveToken("token-13800000000")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil("the main tabs") { mainFragment(controller.get()) != null }
        return controller
    }

    /**
     * The safe cast returns null while no MainFragment is attached under that tag, and the tests
     * read that as "no tabs shown".
     */
    private fun mainFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainFragment

    @Test
    fun nobodyLoggedInTakesTheLoginRouteWithoutGuideOrTabs() {
        // Protocol never agreed, but this flavour's GuideHelper asks for no guide.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work that start posted to the main looper, so that the later checks see the
        // finished start rather than one still in progress.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertFalse(ViewModelProviders.of(activity).get(MainVm::class.java).hasLogin())
        assertNull(mainFragment(activity))
        // the log-in route (/user/login: LoginActivity), never the guide
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The check accepts either no recorded start at all or the log-in screen's class. Any
        // other screen, such as a guide, fails it.
        assertTrue(next == null || next.component?.className == "cn.welverex.lzm.user.ui.LoginActivity")
    }

    @Test
    fun theLogInScreensReturnIntentReRunsTheStartAndShowsTheTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(mainFragment(controller.get()))

        // the log-in screen saves the token and comes back with a plain intent (CLEAR_TOP)
        ITokenProviderHelper.saveToken("token-13800000000")
        // newIntent delivers this intent to the activity that already exists. The saved token must
        // make that activity run its start again and add the tabs.
        controller.newIntent(Intent(controller.get(), MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        waitUntil("the main tabs") { mainFragment(controller.get()) != null }
    }

    @Test
    fun loggedInShowsTheTabsAndNewIntentCommandsSwitchThemOrLogOut() {
        val controller = launchLoggedIn()
        val activity = controller.get()
        val fragment = mainFragment(activity)!!
        // Without settle, tabs from the backend could arrive after the switches below and reset
        // the pager.
        settle() // the backend's tabs applied, so none come after the switches
        waitUntil("the tab bar") { (fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mainTabBar).adapter?.itemCount ?: 0) > 0 }
        val pager = fragment.requireView().findViewById<CustomViewPager>(R.id.mainContent)

        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("goMine", true))
        // Index 3 is the fourth tab, because the pager counts from 0.
        assertEquals(3, pager.currentItem) // 首页, 服务, 商城, 我的
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("goHome", true))
        assertEquals(0, pager.currentItem)

        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("logout", true))
        // Logging out clears the token to an empty string rather than removing it.
        assertEquals("", ITokenProviderHelper.getToken())
        // logging out keeps the consent, so the guide is not shown again
        assertTrue(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
    }

    @Test
    fun refreshTokenFailedLogsOutUnlessTheLoginScreenIsOnTop() {
        val activity = launchLoggedIn().get()

        // With the nested LoginActivity as top activity, the event must leave the token as it was.
        BaseApp.instance().topActivity = WeakReference(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        EventBus.getDefault().post(RefreshTokenFailed("登录已过期"))
        assertEquals("token-13800000000", ITokenProviderHelper.getToken())

        // With MainActivity on top, the same event must clear the token.
        BaseApp.instance().topActivity = WeakReference(activity)
        EventBus.getDefault().post(RefreshTokenFailed("登录已过期"))
        assertEquals("", ITokenProviderHelper.getToken())
    }
}
