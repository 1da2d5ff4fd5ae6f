package cn.welverex.lzm.scaffold.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.scaffold.data.bean.Tabbars

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 启动相关接口
 */
interface MainService {

    /**
     * 广告位图片，[type] 为广告位类型（启动广告见 MainVm.LAUNCH_AD_TYPE）
     */
    @GET("business/v1/mkt/advertisements/list")
    fun getAdPicture(@Query("type") type: Int): Call<NetResp<List<BannerInfoEntity>>>

    /**
     * 主页底部 Tabbar 配置
     */
    @GET("business/v1/config/tabbars")
    fun getTabData(): Call<NetResp<Tabbars>>
}
