/*
 * A single Retrofit call posts the cart contents the caller has encoded into the RequestBody and
 * returns a ShopCartPreview with the server's per-shop view of those goods.
 */
package cn.welverex.lzm.ec.data.service

import cn.welverex.lzm.ec.data.bean.ShopCartPreview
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
 * 购物车 api
 */
interface ShoppingCartService {

    @POST(ApiUrl.SHOPPING_CART_PREVIEW)
    fun loadShoppingCartPreview(@Body body: RequestBody): Call<NetResp<ShopCartPreview>>
}
