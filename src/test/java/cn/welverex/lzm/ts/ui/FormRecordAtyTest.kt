/*
 * Opens the submission list for form 1 as the logged-in user, checks its single row, and then
 * follows that row's detail link to the record's field list. Each screen is read only after
 * waitUntil sees its adapter hold the backend's data. The lists are laid out by hand so that view
 * holders exist to be searched.
 */
package cn.welverex.lzm.ts.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.findText
import cn.welverex.lzm.ts.logIn
import cn.welverex.lzm.ts.started
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FormRecordAtyTest {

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

    @Test
    fun mySubmissionsListAndOneOpensItsFields() {
        FormRecordAty.lunch(RuntimeEnvironment.getApplication(), "1")
        val screen = started(FormRecordAty::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the submissions") { list.visibility == View.VISIBLE && list.adapter?.itemCount == 1 }
        // measure(0, 0) passes UNSPECIFIED specs, and the 1080 by 3000 layout then creates view
        // holders, so row 0 can be fetched.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("园区服务", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The row's field texts are waited for on their own, after the title is already shown.
        waitUntil("the first fields") { row.findText("部门季度例会") != null }

        row.findViewById<View>(R.id.tvDetail).performClick()
        val detail = started(FormRecordDetailAty::class.java)
        lateinit var fields: RecyclerView
        // The detail screen keeps its list inside the fragment in flContent; the lambda captures
        // that list once its adapter holds the record's three fields.
        waitUntil("the detail") {
            detail.supportFragmentManager.findFragmentById(R.id.flContent)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.also { fields = it }?.adapter?.itemCount == 3
        }
        fields.measure(0, 0); fields.layout(0, 0, 1080, 3000)
        assertNotNull(fields.findText("一号会议室"))
    }
}
