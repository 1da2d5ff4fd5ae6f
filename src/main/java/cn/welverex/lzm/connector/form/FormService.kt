package cn.welverex.lzm.connector.form

import cn.welverex.lzm.common.data.NetResp
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 自定义表单接口
 */
interface FormService {

    /**
     * 提交表单，body 为 [FormSubmitEntity]（templateId、templateKey、recordContent）；
     * 提交后的记录出现在表单记录列表 business/form/v1/records 中
     */
    @POST("business/form/v1/records")
    fun loadFormSubmit(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 加载表单模板
     */
    @GET("business/form/v1/templates/{templateKey}")
    fun loadFormTemplate(@Path("templateKey") templateKey: Int): Call<NetResp<FormTemplateDetailEntity>>
}
