/*
 * Declares the Retrofit calls that feed the shop and goods screens: banners, goods groups, a
 * shop's detail and related shops, goods detail and spec lookups, a paged goods list, and the food
 * and mall home aggregations. Each returns an unsent Call whose body is wrapped in NetResp.
 */
package cn.welverex.lzm.ec.data.service

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.ec.data.bean.FoodIndexAggregation
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.MallIndexAggregation
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.ec.const_.ApiUrl
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 商品、店铺、首页聚合 api
 */
interface ShopGoodsService {

    @GET(ApiUrl.BANNER_URL)
    fun getBanner(@Query("type") type: Int): Call<NetResp<List<BannerInfoEntity>>>

    @GET(ApiUrl.GOODS_GROUP)
    fun loadGroup(@Query("type") type: Int, @Query("shopId") shopId: Int?): Call<NetResp<Map<String, Any>>>

    @GET(ApiUrl.SHOP_DETAIL)
    fun onLoadShopDetail(@Path("shopId") shopId: Int): Call<NetResp<ShopInfo>>

    @GET(ApiUrl.MORE_SHOP)
    fun getMoreShop(@Query("type") type: Int): Call<NetResp<List<ShopInfo>>>

    @GET(ApiUrl.GOODS_DETAIL)
    fun loadItemInfo(@Path("goodsId") goodsId: Int): Call<NetResp<GoodsDetail>>

    /**
     * values goes out as one query parameter, URL-encoded by Retrofit; loadGoodsOps takes the same
     * arguments and returns the same type from another URL.
     */
    @GET(ApiUrl.GOODS_FORMAT)
    fun loadGoodsFormat(@Path("goodsId") goodsId: Int, @Query("values") values: String): Call<NetResp<GoodsInfo>>

    @GET(ApiUrl.GOODS_FORMAT_OPS)
    fun loadGoodsOps(@Path("goodsId") goodsId: Int, @Query("values") values: String): Call<NetResp<GoodsInfo>>

    /**
     * Paged call: pageNum and pageSize go in the query, and the page comes back as a ListResponse
     * of GoodsInfo.
     */
    @GET(ApiUrl.GOODS_LIST_2)
    fun onLoadGoodsList(@Path("groupId") groupId: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<GoodsInfo>>>

    @GET(ApiUrl.FOOD_INDEX)
    fun loadFoodIndex(): Call<NetResp<FoodIndexAggregation>>

    @GET(ApiUrl.MALL_INDEX)
    fun loadMallIndex(): Call<NetResp<MallIndexAggregation>>
}
