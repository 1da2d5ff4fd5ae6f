/*
 * Tests FormVm's template load and form submit against a local backend whose replies are set per
 * path. Each call returns LiveData of Resource, and the await extension observes it until it
 * reaches a final state. A POST handler keeps the request body so the test can check the fields
 * the view model sends. A path set to fail checks that the backend's message comes through on the
 * Failure resource.
 */
package cn.welverex.lzm.connector.form

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormVmTest {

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
     * Keeps the latest value from a forever observer, and waitUntil blocks until the state is
     * Success or Failure, so any earlier states are passed over.
     */
    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        waitUntil("the reply") { last?.state == ResourceState.Success || last?.state == ResourceState.Failure }
        // last cannot be null here, because the wait only ends once it holds one of the two final
        // states.
        return last!!
    }

    @Test
    fun loadsATemplateAndSubmitsAForm() {
        server.put("/business/form/v1/templates/7", """{"templateKey":7,"templateRev":1,"templateId":70,
            "templateName":"装修申请","categoryName":"物业","fields":[{"fieldElementCode":1,"fieldElementId":1,
            "fieldName":"姓名","fieldTip":"请输入姓名","fieldId":"f1","isHidden":0,"isRequired":1,"oindex":1}]}""")
        var submitted: JsonElement? = null
        // The handler's return value becomes the reply data; the request body is kept for the
        // checks below.
        server.on("POST", "/business/form/v1/records") { request ->
            submitted = request.body
            JsonObject().apply { addProperty("recordId", 501) }
        }
        val vm = FormVm()

        val template = vm.loadFormTemplate(7).await().data!!
        assertEquals("装修申请", template.templateName)
        assertEquals("姓名", template.fields.single().fieldName)

        val content = """[{"fieldId":"f1","value":"张三"}]"""
        val result = vm.loadFormSubmit(FormSubmitEntity(template.templateId, template.templateKey, content)).await()
        // Gson reads an untyped JSON number as a Double, so 501 arrives as 501.0.
        assertEquals(501.0, result.data!!["recordId"])
        val body = submitted!!.asJsonObject
        // The entity's templateId 70 and templateKey 7 go out under the same names, and the
        // content string is sent unchanged as recordContent.
        assertEquals(70, body["templateId"].asInt)
        assertEquals(7, body["templateKey"].asInt)
        assertEquals(content, body["recordContent"].asString)

        // This path now answers with code 40400 and this message, which the Resource carries as
        // its message.
        server.fail("/business/form/v1/templates/8", 40400, "表单不存在")
        val missing = vm.loadFormTemplate(8).await()
        assertEquals(ResourceState.Failure, missing.state)
        assertEquals("表单不存在", missing.message)
    }
}
