package cn.welverex.lzm.common.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.data.scan.ScanEntity

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * 公共接口
 */
interface CommonService {
    /**
     * OSS 服务信息（文件访问域名）
     */
    @GET("business/v1/oss/token")
    fun getOssToken(): Call<NetResp<OssToken>>

    /**
     * 扫码内容，[md5Key] 为二维码中的 key
     */
    @GET("business/v1/qrcode/{md5Key}")
    fun loadScan(@Path("md5Key") md5Key: String): Call<NetResp<ScanEntity>>

    /**
     * 上传文件，[key] 为保存的路径（如 business/usr/avatar/13800000000），
     * 上传后可通过 UrlManager.ossDomain + key 访问
     */
    @Multipart
    @POST("business/v1/oss/files")
    fun upload(@Part("key") key: RequestBody, @Part file: MultipartBody.Part): Call<NetResp<Any>>
}
