/*
 * Retrofit interface for the face image record. Both calls target the same path: GET returns the
 * record, and PUT sends a string map as the JSON body and gets back an untyped map.
 */
package cn.welverex.lzm.face1.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.face1.const_.ApiUrl
import cn.welverex.lzm.face1.data.bean.FaceImgRecordBean

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface FaceService {

    /**
     * 获取自己的人脸识别记录
     */
    @GET(ApiUrl.FACE_IMAGE_RECORD)
    fun loadFaceImgRecord(): Call<NetResp<FaceImgRecordBean>>

    /**
     * 修改自己的人脸识别记录
     */
    @PUT(ApiUrl.FACE_IMAGE_RECORD)
    fun putFaceImg(@Body body: Map<String, String>): Call<NetResp<Map<String, Any>>>
}
