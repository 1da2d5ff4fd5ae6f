/*
 * Hosts the router-built form fragment in a plain activity and checks it through the
 * FormInputResult interface it implements. openForm loads the template through FormVm first, so
 * the fragment is handed a ready template. check() turns the asynchronous checkAfterUpload
 * callback into a return value. One test uses a stored template with a required company field; the
 * other puts a template with two address rows on the backend to see that each row keeps its own
 * detail.
 */
package cn.welverex.lzm.ts.ui.fragment

import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormVm
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.await
import cn.welverex.lzm.ts.layOut
import cn.welverex.lzm.ts.logIn
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormFragmentTest {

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

    private fun FormInputResult.check(): String? {
        // A sentinel distinct from null, because null is the callback's answer when the check
        // passes; waitUntil keeps polling until the callback replaces it.
        var answer: String? = "no answer"
        checkAfterUpload { answer = it }
        waitUntil("the input check") { answer != "no answer" }
        return answer
    }

    /** Built the way parking's ApplyCardAty builds it: a template in /ts/FormFragment. */
    private fun openForm(templateKey: Int): Fragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        // The template is awaited before the fragment is built, and data!! throws if none came
        // back.
        val template = ViewModelProvider(host).get(FormVm::class.java).loadFormTemplate(templateKey).await().data!!
        val fragment = ARouterUtil.getARouter().build("/ts/FormFragment")
            .withSerializable("form_entity", template)
            .withBoolean("form_over_scroll_mode", false)
            .withInt("form_background_color", R.color.translucent)
            .withBoolean("form_check_input_toast_with_title", true)
            .navigation(host) as Fragment
        // commitNow adds the fragment synchronously, so its view exists when openForm returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "FormFragment").commitNow()
        return fragment
    }

    @Test
    fun theCardApplicationFormNamesTheMissingRequiredFieldAndGivesBackWhatWasTyped() {
        val fragment = openForm(104303)
        val form = fragment.requireView().findViewById<RecyclerView>(R.id.rvForm)
        form.layOut()
        assertEquals(3, form.adapter!!.itemCount)
        // form_over_scroll_mode set to false shows up as OVER_SCROLL_NEVER on the list.
        assertEquals(RecyclerView.OVER_SCROLL_NEVER, form.overScrollMode)
        val company = form.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("*所在公司", company.findViewById<TextView>(R.id.tvTitle).text.toString())

        val result = fragment as FormInputResult
        assertTrue(result.isInputEmpty)
        // With form_check_input_toast_with_title set, the message names the missing field by its
        // title, without the asterisk.
        assertEquals("所在公司未填写完整", result.check())

        company.findViewById<EditText>(R.id.etValue).apply { requestFocus(); setText("云里汇科技有限公司") }
        assertFalse(result.isInputEmpty)
        assertTrue(result.hasInput())
        // A null from check() means the filled form passes.
        assertEquals(null, result.check())
        assertEquals("云里汇科技有限公司", result.formResult().fields[0].value)
    }

    @Test
    fun eachFamilyAddressRowKeepsTheDetailTypedIntoIt() {
        // The shared start of a field object, left without a closing brace so that each row below
        // appends its own element id, name, field id and order; fieldValue asks for a detail
        // input.
        val address = """{"fieldElementCode": 114, "fieldTip": "请选择", "fieldValue": "{\"needDetail\":true}", "isHidden": 0, "isRequired": 0"""
        server.put("/business/form/v1/templates/9", """{"templateKey": 9, "templateName": "家庭住址", "fields": [
            $address, "fieldElementId": 1, "fieldName": "现住址", "fieldId": "home", "oindex": 1},
            $address, "fieldElementId": 2, "fieldName": "户籍地址", "fieldId": "origin", "oindex": 2}]}""")
        val fragment = openForm(9)
        val form = fragment.requireView().findViewById<RecyclerView>(R.id.rvForm)
        form.layOut()
        // Only row 0 gets text, so any sharing of the detail between rows would show up as text in
        // fields[1].
        form.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etValue).setText("A栋101")

        val fields = (fragment as FormInputResult).formResult().fields
        assertEquals("A栋101", fields[0].addressDetail)
        assertEquals("", fields[1].addressDetail)
    }
}
