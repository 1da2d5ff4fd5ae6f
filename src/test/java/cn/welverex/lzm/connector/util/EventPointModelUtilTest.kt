/*
 * Drives WeatherVm and EventPointModelUtil against a local stub backend that is started before
 * each test and stopped after it, so each test can replace routes with server.on. Route handlers
 * do not run on the test thread. For that reason the requests are collected in a
 * CopyOnWriteArrayList and the tests poll with waitUntil instead of asserting at once. The second
 * test also moves the main looper's clock forward, so that delayed retries get a chance to run.
 */
package cn.welverex.lzm.connector.util

import android.os.Looper
import android.widget.TextView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonElement
import com.google.gson.JsonParser

import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventPointModelUtilTest {

    /**
     * Assigned in setUp before each test and passed to stopBackend in tearDown.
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

    @Test
    fun weatherLoadsAndEventPointsAreReported() {
        val weather = WeatherVm().loadWeather()
        var done = false
        // observeForever needs no lifecycle owner; the flag turns true only when a Success state
        // arrives, so loading or error states keep the poll waiting.
        weather.observeForever { done = it.state == ResourceState.Success }
        waitUntil("the weather") { done }
        assertEquals("晴", weather.value!!.data!!.weatherName)
        assertEquals("25", weather.value!!.data!!.temperature)

        val reports = CopyOnWriteArrayList<JsonElement>()
        // Replaces the report route: it records each request body and answers with an empty JSON
        // object.
        server.on("POST", "/business/v1/ops/event/points") { request -> reports.add(request.body); JsonParser.parseString("{}") }
        EventPointModelUtil.loadEventPointReportNew(3039, "pushIsOpen", true)
        EventPointModelUtil.loadEventPointReport(3050)
        // Both reports go to the same route and may arrive in either order, so the 3039 body is
        // looked up by its ruleType instead of by position.
        waitUntil("two reports") { reports.size == 2 }
        val first = reports.first { it.asJsonObject["ruleType"].asInt == 3039 }.asJsonObject
        // The key and value passed to loadEventPointReportNew end up inside the body's params
        // object.
        assertEquals(true, first["params"].asJsonObject["pushIsOpen"].asBoolean)
    }

    @Test
    fun pointsToastShowsTheServersTextOrRetriesThreeTimes() {
        val calls = CopyOnWriteArrayList<String>()
        server.on("POST", "/business/v1/ops/integral/rules/3001") { calls.add("3001")
            JsonParser.parseString("""{"isShow":1,"toastContent":"签到成功 +5 积分"}""") }
        EventPointModelUtil.loadIntegralAdd(3001)
        waitUntil("the points toast") { ShadowToast.getLatestToast() != null }
        assertEquals("签到成功 +5 积分",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvContent).text.toString())

        // Clears the earlier toast so the final assertNull sees only toasts from the 3002 call.
        ShadowToast.reset()
        server.on("POST", "/business/v1/ops/integral/rules/3002") { calls.add("3002")
            JsonParser.parseString("""{"isShow":0}""") }
        EventPointModelUtil.loadIntegralAdd(3002)
        waitUntil("four requests") {
            // Each poll moves the main looper forward by 200 ms, so any retry scheduled there
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            calls.count { it == "3002" } == 4
        }
        // Ten rounds of 500 ms move the looper about five more seconds, to show that no fifth
        // request follows: one first call plus three retries makes 4.
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertEquals(4, calls.count { it == "3002" })
        // A response with isShow 0 must leave no toast behind.
        assertNull(ShadowToast.getLatestToast())
    }
}
