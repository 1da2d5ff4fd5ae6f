package cn.welverex.lzm.connector.menu.widget

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuRecyclerViewTest {

    /** The home page's part that shows the menus: IndexFragment loads them and hands them on. */
    class HomeScreen : AppCompatActivity() {
        lateinit var menus: MenuRecyclerView

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            menus = MenuRecyclerView(this)
            setContentView(menus)
            val indexVm = ViewModelProviders.of(this).get(IndexVm::class.java)
            indexVm.getIndexMenus(true, false).observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    menus.initData(indexVm, this, it.data!!["list"]!!)
                }
            })
        }
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 5000)
    }

    @Test
    fun rendersTheBackendsGroupsAndATapJumps() {
        val screen = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        waitUntil("the menu groups") {
            layout(screen.menus)
            screen.menus.adapter!!.itemCount == 2 && find(screen.menus, "访客邀约") != null
        }
        assertNotNull(find(screen.menus, "常用服务"))

        var item: View? = find(screen.menus, "访客邀约")
        while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
        item!!.performClick()

        val app: Application = RuntimeEnvironment.getApplication()
        waitUntil("the jump") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/oa/visitor.html", (started.getSerializableExtra("web_param") as WebParam).url)
    }
}
