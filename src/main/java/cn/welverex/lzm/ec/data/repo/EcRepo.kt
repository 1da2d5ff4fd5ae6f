/*
 * Builds observable request streams for shops, goods, carts, orders, refunds and evaluations. Each
 * public method wraps one service call in an anonymous NetworkBoundResource or
 * NetworkBoundResource2, whose loadFromNet passes the call through RetrofitManager.exec, and
 * returns asLiveData() for the caller to observe. Request bodies are assembled with BodyBuilder or
 * hand-built org.json objects before the resource exists, so a body is fixed when the method is
 * called. getEcIndexData is the only method that merges several streams into one. Several order,
 * refund and evaluation methods have a "Bus" twin that sends the same data to a separate service
 * method.
 */
package cn.welverex.lzm.ec.data.repo

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.data.bean.EcIndexData
import cn.welverex.lzm.ec.data.bean.EvaluationBean
import cn.welverex.lzm.ec.data.bean.EvaluationEventRule
import cn.welverex.lzm.ec.data.bean.EvaluationTagBean
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity
import cn.welverex.lzm.ec.data.bean.FoodIndexAggregation
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.GroupCategory
import cn.welverex.lzm.ec.data.bean.MallIndexAggregation
import cn.welverex.lzm.ec.data.bean.OrderAction
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.OrderPreview
import cn.welverex.lzm.ec.data.bean.OrderRefundSubmitEntity
import cn.welverex.lzm.ec.data.bean.RefundDetailEntity
import cn.welverex.lzm.ec.data.bean.ShopCartPreview
import cn.welverex.lzm.ec.data.bean.ShopCartSimplePreview
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.data.bean.TakeFoodResult
import cn.welverex.lzm.ec.data.bean.getEditContent
import cn.welverex.lzm.ec.data.bean.getIntegral
import cn.welverex.lzm.ec.data.bean.getSelectTagList
import cn.welverex.lzm.ec.data.service.CouponService
import cn.welverex.lzm.ec.data.service.OrderService
import cn.welverex.lzm.ec.data.service.ShopGoodsService
import cn.welverex.lzm.ec.data.service.ShoppingCartService
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no per-request state; the only fields are lazily created service proxies that later calls
 * share.
 */
class EcRepo {

    /**
     * Created through createCacheService rather than create, and used only by loadMallIndex and
     * loadMallIndexBanner; every other shop and goods call goes through shopGoodsService.
     */
    private val shopGoodsServiceCache: ShopGoodsService by lazy { RetrofitManager.createCacheService(ShopGoodsService::class.java) }
    private val shopGoodsService: ShopGoodsService by lazy { RetrofitManager.create(ShopGoodsService::class.java) }
    private val couponService: CouponService by lazy { RetrofitManager.create(CouponService::class.java) }
    private val shoppingCartService: ShoppingCartService by lazy { RetrofitManager.create(ShoppingCartService::class.java) }
    private val orderService: OrderService by lazy { RetrofitManager.create(OrderService::class.java) }

    /**
     * 加载首页数据：banner、分组列表、优惠券
     */
    fun getEcIndexData(bannerType: Int, groupType: Int): MediatorLiveData<Resource<EcIndexData>> {
        // Each of the three sources posts a fresh EcIndexData snapshot built from whichever parts
        // have arrived so far, so observers can see up to three successes, and the earlier ones
        // carry null for parts still pending. A failure posts an error with no data, and a later
        // success from another source replaces it. Loading states from the sources are ignored.
        val res = MediatorLiveData<Resource<EcIndexData>>()
        // These locals are captured by the source callbacks and act as the shared state between
        // them, so every snapshot includes the latest result of each source.
        var banner: List<BannerInfoEntity>? = null
        var hasCoupon: Boolean? = null
        var group: List<GroupCategory>? = null

        res.addSource(getBanner(type = bannerType)) {
            if (it.state == ResourceState.Success) {
                banner = it.data
                res.postValue(Resource.success(EcIndexData(hasCoupon = hasCoupon, bannerInfos = banner, groups = group), "success"))
            } else if (it.state == ResourceState.Failure) {
                res.postValue(Resource.error(it.message ?: "", null, it.code))
            }
        }

        res.addSource(loadGroup(type = groupType)) {
            if (it.state == ResourceState.Success) {
                // The group response arrives as a generic map, so it is serialized back to JSON,
                // its "groupList" array is taken out and parsed into typed objects. The response
                // must contain that array, because getJSONArray throws when the key is missing.
                group = gson.fromJson<List<GroupCategory>>(JSONObject(gson.toJson(it.data)).getJSONArray("groupList").toString(), object : TypeToken<List<GroupCategory>>() {}.type)
                res.postValue(Resource.success(EcIndexData(hasCoupon = hasCoupon, bannerInfos = banner, groups = group), "success"))
            } else if (it.state == ResourceState.Failure) {
                res.postValue(Resource.error(it.message ?: "", null, it.code))
            }
        }

        res.addSource(hasCoupon()) {
            if (it.state == ResourceState.Success) {
                // Gson reads untyped JSON numbers as Double, which is why the value is cast before
                // the comparison. For example, 1.0 becomes 1 and gives true, and any other number
                // gives false. On success this requires non-null data with the key present.
                hasCoupon = (it.data!!["haveCoupons"] as Double).toInt() == 1
                res.postValue(Resource.success(EcIndexData(hasCoupon = hasCoupon, bannerInfos = banner, groups = group), "success"))
            } else if (it.state == ResourceState.Failure) {
                res.postValue(Resource.error(it.message ?: "", null, it.code))
            }
        }
        return res
    }

    fun hasCoupon() = object : NetworkBoundResource<Map<String, Any>, Int>() {
        override fun loadFromNet() = RetrofitManager.exec(couponService.hasCoupon())
    }.asLiveData()

    fun getBanner(type: Int) = object : NetworkBoundResource<List<BannerInfoEntity>, Int>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.getBanner(type))
    }.asLiveData()

    /**
     * 加载商品分组
     */
    fun loadGroup(type: Int, shopId: Int? = null) = object : NetworkBoundResource<Map<String, Any>, Int>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.loadGroup(type, shopId))
    }.asLiveData()

    /**
     * 查询店铺详情
     */
    fun loadShopDetail(shopId: Int) = object : NetworkBoundResource<ShopInfo, Int>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.onLoadShopDetail(shopId))
    }.asLiveData()

    fun getMoreShop(type: Int) = object : NetworkBoundResource<List<ShopInfo>, Int>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.getMoreShop(type))
    }.asLiveData()

    fun loadItemInfo(goodsId: Int) = object : NetworkBoundResource2<GoodsDetail>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.loadItemInfo(goodsId))
    }.asLiveData()

    fun getShopCoupons(shopId: Int) = object : NetworkBoundResource2<List<Coupon>>() {
        override fun loadFromNet() = RetrofitManager.exec(couponService.getShopCoupons(shopId))
    }.asLiveData()

    fun getCoupon(couponId: Int) = object : NetworkBoundResource2<Map<String, Any>>() {
        override fun loadFromNet() = RetrofitManager.exec(couponService.getCoupon(couponId))
    }.asLiveData()

    fun loadGoodsFormat(goodsId: Int, valuesId: List<Int>?): LiveData<Resource<GoodsInfo>> {
        // The selected value ids become a comma-separated string, so [3, 7] is sent as "3,7". Both
        // a null list and an empty list are sent as "".
        val values = valuesId?.joinToString(",") ?: ""
        return object : NetworkBoundResource2<GoodsInfo>() {
            override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.loadGoodsFormat(goodsId, values))
        }.asLiveData()
    }

    fun loadGoodsOps(goodsId: Int, valuesId: List<Int>?): LiveData<Resource<GoodsInfo>> {
        val values = valuesId?.joinToString(",") ?: ""
        return object : NetworkBoundResource2<GoodsInfo>() {
            override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.loadGoodsOps(goodsId, values))
        }.asLiveData()
    }

    fun onLoadGoodsList(groupId: Int, pageNum: Int, pageSize: Int) = object : NetworkBoundResource2<ListResponse<GoodsInfo>>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.onLoadGoodsList(groupId, pageNum, pageSize))
    }.asLiveData()

    fun loadShoppingCartPreview(entity: ShopCartSimplePreview): LiveData<Resource<ShopCartPreview>> {
        // The body is built once here, and the same instance is used whenever loadFromNet runs.
        val body = BodyBuilder.build(entity)
        return object : NetworkBoundResource2<ShopCartPreview>() {
            override fun loadFromNet() = RetrofitManager.exec(shoppingCartService.loadShoppingCartPreview(body))
        }.asLiveData()
    }

    fun preview(list: List<OrderDetail>): LiveData<Resource<OrderPreview>> {
        // The service expects the detail list wrapped under the "orderDetails" key, not as a bare
        // array.
        val data = HashMap<String, Any>()
        data["orderDetails"] = list
        val body = BodyBuilder.build(data)
        return object : NetworkBoundResource2<OrderPreview>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.preview(body))
        }.asLiveData()
    }

    fun create(remark: String?, tableware: String?, receiverName: String, receiverContact: String, receiverAddress: String, couponId: Int, details: List<OrderDetail>): LiveData<Resource<Map<String, Any>>> {
        // Fields are added selectively. TextUtils.isEmpty is true for both null and "", so a
        // missing remark or tableware leaves its key out. Each detail is converted through Gson
        // into a JSONObject, so the field names follow Gson's serialization of OrderDetail.
        val jo = JSONObject()
        try {
            if (!TextUtils.isEmpty(remark))
                jo.put("customerRemark", remark)
            if (!TextUtils.isEmpty(tableware))
                jo.put("tableware", tableware)
            val orderDetailArr = JSONArray()
            for (it in details) {
                orderDetailArr.put(JSONObject(gson.toJson(it)))
            }
            jo.put("orderDetails", orderDetailArr)
                    .put("receiverName", receiverName)
                    .put("receiverContact", receiverContact)
                    .put("receiverAddress", receiverAddress)
            // A couponId of 0 means no coupon, and "recordId" is then left out. Any other value,
            // for example 12, is sent as recordId 12.
            if (couponId != 0)
                jo.put("recordId", couponId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = BodyBuilder.build(jo.toString())
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.create(body))
        }.asLiveData()
    }

    fun createShop(goodsId: Int, goodsNum: Int, receiverName: String?, receiverContact: String?, receiverAddress: String?, remark: String?, orderDetails: List<OrderDetail>): LiveData<Resource<Map<String, Any>>> {
        // Unlike create, this body has no tableware and no coupon, but it always carries goodsId
        // and goodsNum. The receiver fields may be null, and org.json's put with a null value
        // removes the key, so null receiver fields are omitted from the JSON.
        val jo = JSONObject()
        try {
            if (!TextUtils.isEmpty(remark))
                jo.put("customerRemark", remark)
            val orderDetailArr = JSONArray()
            for (it in orderDetails) {
                orderDetailArr.put(JSONObject(gson.toJson(it)))
            }
            jo.put("orderDetails", orderDetailArr)
                    .put("receiverName", receiverName)
                    .put("receiverContact", receiverContact)
                    .put("receiverAddress", receiverAddress)
                    .put("goodsId", goodsId)
                    .put("goodsNum", goodsNum)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = BodyBuilder.build(jo.toString())
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.createShop(body))
        }.asLiveData()
    }

    fun payOrder(orderId: Int, payType: Int): LiveData<Resource<Map<String, Any>>> {
        // Only payType goes in the body; orderId is passed to the service separately. payOrderBus
        // builds the same body for its own endpoint.
        val body = BodyBuilder()
                .put("payType", payType)
                .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.payOrder(orderId, body))
        }.asLiveData()
    }

    /**
     * bus应用的订单支付
     */
    fun payOrderBus(orderId: Int, payType: Int): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder()
                .put("payType", payType)
                .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.payOrderBus(orderId, body))
        }.asLiveData()
    }

    /**
     * getDetail and getDetailMall return the same FullOrderDetail type but call different service
     * methods.
     */
    fun getDetail(orderId: Int) = object : NetworkBoundResource2<FullOrderDetail>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.getDetail(orderId))
    }.asLiveData()

    fun getDetailMall(orderId: Int) = object : NetworkBoundResource2<FullOrderDetail>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.getDetailMall(orderId))
    }.asLiveData()

    /**
     * 配送详情
     */
    fun getDeliveryDetail(orderId: Int) = object : NetworkBoundResource2<FullOrderDetail>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.getDeliveryDetail(orderId))
        // Overrides the base class's filterNotToast hook with one server message. takeFood returns
        // the same list, so a change here may need mirroring there.
        override fun filterNotToast(): List<String> = listOf("该订单无需配送")
    }.asLiveData()

    /**
     * 取餐详情
     */
    fun takeFood(orderId: Int) = object : NetworkBoundResource2<TakeFoodResult>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.takeFood(orderId))
        override fun filterNotToast(): List<String> = listOf("该订单无需配送")
    }.asLiveData()

    fun getOrderActions(orderId: Int) = object : NetworkBoundResource2<List<OrderAction>>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.getOrderActions(orderId))
    }.asLiveData()

    /**
     * bus应用的订单操作
     */
    fun getOrderActionsBus(orderId: Int) = object : NetworkBoundResource2<List<OrderAction>>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.getOrderActionsBus(orderId))
    }.asLiveData()

    /**
     * 更改订单状态
     */
    fun update(orderId: Int, type: Int): LiveData<Resource<Map<String, Any>>> {
        // The requested status change travels as the "type" body field, and the order id goes to
        // the service separately. updateBus sends the identical body to its own endpoint.
        val body = BodyBuilder()
                .put("type", type)
                .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.update(orderId, body))
        }.asLiveData()
    }

    /**
     * bus应用的更改订单状态
     */
    fun updateBus(orderId: Int, type: Int): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder()
                .put("type", type)
                .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.updateBus(orderId, body))
        }.asLiveData()
    }

    fun loadRefundSubmit(entity: OrderRefundSubmitEntity) = object : NetworkBoundResource2<Map<String, Any>>() {
        // Unlike most methods here, the body is built inside loadFromNet, so it is rebuilt from
        // the entity each time loadFromNet runs.
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadRefundSubmit(BodyBuilder.build(entity)))
    }.asLiveData()

    /**
     * bus应用的订单申请退款
     */
    fun loadRefundSubmitBus(entity: OrderRefundSubmitEntity) = object : NetworkBoundResource2<Map<String, Any>>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadRefundSubmitBus(BodyBuilder.build(entity)))
    }.asLiveData()


    fun loadRefundDetail(refundId: Int) = object : NetworkBoundResource2<RefundDetailEntity>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadRefundDetail(refundId))
    }.asLiveData()

    /**
     * bus应用的退款详情
     */
    fun loadRefundDetailBus(refundId: Int) = object : NetworkBoundResource2<RefundDetailEntity>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadRefundDetailBus(refundId))
    }.asLiveData()

    /**
     * 餐厅首页聚合
     */
    fun loadFoodIndex() = object : NetworkBoundResource2<FoodIndexAggregation>() {
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.loadFoodIndex())
    }.asLiveData()

    /**
     * 商城首页聚合
     */
    fun loadMallIndex() = object : NetworkBoundResource2<MallIndexAggregation>() {
        // Goes through the cache-created service, unlike loadFoodIndex, which uses the plain one.
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsServiceCache.loadMallIndex())
    }.asLiveData()

    fun loadFoodIndexBanner() = object : NetworkBoundResource2<List<BannerInfoEntity>>() {
        // Same service call as getBanner, with a fixed type argument and the plain service.
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsService.getBanner(2))
    }.asLiveData()

    fun loadMallIndexBanner() = object : NetworkBoundResource2<List<BannerInfoEntity>>() {
        // Fixed type argument on the cache-created service, so it differs from loadFoodIndexBanner
        // in both the type and the service used.
        override fun loadFromNet() = RetrofitManager.exec(shopGoodsServiceCache.getBanner(3))
    }.asLiveData()

    fun loadEvaluationsTags(shopId: Int) = object : NetworkBoundResource2<EvaluationTagBean>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadEvaluationsTags(shopId))
    }.asLiveData()

    fun loadEvaluationsTagsBus(shopId: Int) = object : NetworkBoundResource2<EvaluationTagBean>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadEvaluationsTagsBus(shopId))
    }.asLiveData()

    fun submitEvaluations(orderId: Int, nickname: String, anonymous: Int, rule: EvaluationEventRule?, dataList: List<EvaluationBean>): LiveData<Resource<Any?>> {
        // The body carries the order id, the anonymity flag, the nickname and one comment entry
        // per rated item. The entries are built from dataList inside the apply block, so a failure
        // in one entry does not stop the rest.
        val body = BodyBuilder()
                .put("orderId", orderId)
                .put("anonymous", anonymous)
                .put("goodsCommentList", JSONArray().apply {
                    // Items whose praise is null are unrated and dropped. The rest are ordered by
                    // getIntegral(rule), highest first, and sortedByDescending is stable, so ties
                    // keep their input order. For example, with items A (praise true, integral 5),
                    // B (praise null) and C (praise false, integral 10), the array is C then A,
                    // and B is skipped.
                    dataList.filter { it.praise != null }.sortedByDescending { it.getIntegral(rule) }
                            .forEach {
                                // A failure while building one entry only prints the exception and
                                // leaves that item out. The other items are still sent.
                                try {
                                    val jo = JSONObject()
                                    jo.put("goodsId", it.goodsId)
                                    jo.put("orderDetailId", it.orderDetailId)
                                    jo.put("skuId", it.skuId)
                                    // After the null filter, praise is true or false, so every
                                    // entry has contentType 1 for praise and 2 otherwise.
                                    jo.put("contentType", if (it.praise == true) 1 else 2)
                                    // A missing edited text is sent as an empty string instead of
                                    // omitting the key.
                                    jo.put("content", it.getEditContent() ?: "")
                                    jo.put("images", it.uploadImageString)
                                    val tagIds = JSONArray()
                                    // The inner it is a selected tag and shadows the outer
                                    // evaluation item. With no selection, or a null list,
                                    // tagIdList is sent as an empty array.
                                    it.getSelectTagList()?.forEach {
                                        tagIds.put(it.tagId)
                                    }
                                    jo.put("tagIdList", tagIds)
                                    // Appends to the JSONArray receiver of apply, not to the
                                    // BodyBuilder.
                                    put(jo)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                })
                .put("nickname", nickname)
                .build()
        return object : NetworkBoundResource2<Any?>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.submitEvaluations(body))
        }.asLiveData()
    }

    fun submitEvaluationsBus(orderId: Int, nickname: String, anonymous: Int, rule: EvaluationEventRule?, dataList: List<EvaluationBean>): LiveData<Resource<Any?>> {
        // Builds exactly the same body as submitEvaluations, with the same filtering, ordering and
        // per-item error handling, but sends it to the Bus service method. Any change to one
        // builder has to be repeated in the other to keep the two payloads identical.
        val body = BodyBuilder()
                .put("orderId", orderId)
                .put("anonymous", anonymous)
                .put("goodsCommentList", JSONArray().apply {
                    // Same rule as the non-Bus version: unrated items are dropped and the rest are
                    // sorted by getIntegral(rule), highest first.
                    dataList.filter { it.praise != null }.sortedByDescending { it.getIntegral(rule) }
                            .forEach {
                                try {
                                    val jo = JSONObject()
                                    jo.put("goodsId", it.goodsId)
                                    jo.put("orderDetailId", it.orderDetailId)
                                    jo.put("skuId", it.skuId)
                                    jo.put("contentType", if (it.praise == true) 1 else 2)
                                    jo.put("content", it.getEditContent() ?: "")
                                    jo.put("images", it.uploadImageString)
                                    val tagIds = JSONArray()
                                    it.getSelectTagList()?.forEach {
                                        tagIds.put(it.tagId)
                                    }
                                    jo.put("tagIdList", tagIds)
                                    put(jo)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                })
                .put("nickname", nickname)
                .build()
        return object : NetworkBoundResource2<Any?>() {
            override fun loadFromNet() = RetrofitManager.exec(orderService.submitEvaluationsBus(body))
        }.asLiveData()
    }


    /**
     * Loads the evaluation tags for one goods item, while loadEvaluationsTags works per shop. The
     * Bus twin below calls its own service method with the same argument.
     */
    fun loadUsagesEvaluationsTags(goodsId: Int) = object : NetworkBoundResource2<List<EvaluationTagEntity>>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadUsagesEvaluationsTags(goodsId))
    }.asLiveData()

    fun loadUsagesEvaluationsTagsBus(goodsId: Int) = object : NetworkBoundResource2<List<EvaluationTagEntity>>() {
        override fun loadFromNet() = RetrofitManager.exec(orderService.loadUsagesEvaluationsTagsBus(goodsId))
    }.asLiveData()

}
