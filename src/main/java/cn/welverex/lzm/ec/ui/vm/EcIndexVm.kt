/*
 * Gives e-commerce screens one ViewModel that forwards every request to a single lazily created
 * EcRepo and hands back the repository's LiveData. The index data is the only state it keeps:
 * updateIndexData pushes a (bannerType, groupType) pair into refreshTrigger, switchMap turns each
 * pair into a repo.getEcIndexData call, and exposedIndexData republishes the results. All other
 * methods are stateless pass-throughs, so callers must observe the LiveData they get back to see
 * any result. Most calls come in pairs, a plain method and one suffixed Bus, each calling the repo
 * method of matching name.
 */
package cn.welverex.lzm.ec.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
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
import cn.welverex.lzm.ec.data.repo.EcRepo

class EcIndexVm : ViewModel() {
    companion object {
        /**
         * Declared as var with a private setter, so other classes can read these values but only
         * EcIndexVm can assign them; nothing in this class reassigns them, so they stay 1 and 2.
         */
        var TYPE_CANCEL = 1
            private set
        var TYPE_CONFIRM = 2
            private set
    }

    /**
     * Kotlin's default lazy is synchronized, so the first caller creates the only EcRepo instance
     * and every later call, including the switchMap below, reuses it for the life of the
     * ViewModel.
     */
    private val repo: EcRepo by lazy {
        EcRepo()
    }

    /**
     * Stays empty until updateIndexData runs, so the index chain below delivers nothing before the
     * first call.
     */
    private val refreshTrigger = MutableLiveData<Pair<Int, Int>>()

    /**
     * switchMap subscribes to refreshTrigger only while it has an active observer; each new pair
     * starts a repo call and detaches the previous source. Calling with (1, 2) and then quickly
     * with (3, 4) therefore delivers only the (3, 4) result, even if the first request finishes
     * later.
     */
    private val indexData: LiveData<Resource<EcIndexData>> = Transformations.switchMap(refreshTrigger) {
        repo.getEcIndexData(it.first, it.second)
    }

    /**
     * An identity map that passes every value through unchanged; the switchMap above only runs
     * while something observes this property.
     */
    val exposedIndexData: LiveData<Resource<EcIndexData>> = Transformations.map(indexData) { it }

    /**
     * LiveData.setValue must run on the main thread and dispatches even when the pair equals the
     * previous one, so calling again with the same types still triggers a new fetch.
     */
    fun updateIndexData(bannerType: Int, groupType: Int) {
        refreshTrigger.value = Pair(bannerType, groupType)
    }

    /**
     * From here on, each method hands the repository's LiveData straight back, and the ViewModel
     * keeps no reference to it; observing it is the caller's job, and calling twice gives two
     * separate calls to repo.
     */
    fun loadItemInfo(goodsId: Int): LiveData<Resource<GoodsDetail>> {
        return repo.loadItemInfo(goodsId)
    }

    fun getShopCoupons(shopId: Int): LiveData<Resource<List<Coupon>>> {
        return repo.getShopCoupons(shopId)
    }

    fun getCoupon(couponId: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.getCoupon(couponId)
    }

    fun loadGoodsFormat(goodsId: Int, valuesId: List<Int>?): LiveData<Resource<GoodsInfo>> {
        return repo.loadGoodsFormat(goodsId, valuesId)
    }

    fun loadGoodsOps(goodsId: Int, valuesId: List<Int>?): LiveData<Resource<GoodsInfo>> {
        return repo.loadGoodsOps(goodsId, valuesId)
    }

    fun onLoadGoodsList(groupId: Int, pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<GoodsInfo>>> {
        return repo.onLoadGoodsList(groupId, pageNum, pageSize)
    }

    fun loadShopDetail(shopId: Int): LiveData<Resource<ShopInfo>> {
        return repo.loadShopDetail(shopId)
    }

    fun loadShoppingCartPreview(entity: ShopCartSimplePreview): LiveData<Resource<ShopCartPreview>> {
        return repo.loadShoppingCartPreview(entity)
    }

    fun preview(list: List<OrderDetail>): LiveData<Resource<OrderPreview>> {
        return repo.preview(list)
    }

    /**
     * tableware defaults to an empty string but still accepts null. Every argument, including null
     * remark or tableware, is passed to repo.create unchanged and in the same order.
     */
    fun create(
        remark: String?,
        tableware: String? = "",
        receiverName: String,
        receiverContact: String,
        receiverAddress: String,
        couponId: Int,
        details: List<OrderDetail>
    ): LiveData<Resource<Map<String, Any>>> {
        return repo.create(
            remark,
            tableware,
            receiverName,
            receiverContact,
            receiverAddress,
            couponId,
            details
        )
    }

    /**
     * Unlike create, the receiver fields and remark may be null here, and a single goodsId and
     * goodsNum travel together with the orderDetails list.
     */
    fun createShop(
        goodsId: Int,
        goodsNum: Int,
        receiverName: String?,
        receiverContact: String?,
        receiverAddress: String?,
        customerRemark: String?,
        orderDetails: List<OrderDetail>
    ): LiveData<Resource<Map<String, Any>>> {
        return repo.createShop(
            goodsId,
            goodsNum,
            receiverName,
            receiverContact,
            receiverAddress,
            customerRemark,
            orderDetails
        )
    }

    fun payOrder(orderId: Int, payType: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.payOrder(orderId, payType)
    }

    fun payOrderBus(orderId: Int, payType: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.payOrderBus(orderId, payType)
    }

    fun getDetail(orderId: Int): LiveData<Resource<FullOrderDetail>> {
        return repo.getDetail(orderId)
    }

    fun getDetailMall(orderId: Int): LiveData<Resource<FullOrderDetail>> {
        return repo.getDetailMall(orderId)
    }

    fun getDeliveryDetail(orderId: Int): LiveData<Resource<FullOrderDetail>> {
        return repo.getDeliveryDetail(orderId)
    }

    fun takeFood(orderId: Int): LiveData<Resource<TakeFoodResult>> {
        return repo.takeFood(orderId)
    }

    fun getOrderActions(orderId: Int): LiveData<Resource<List<OrderAction>>> {
        return repo.getOrderActions(orderId)
    }

    fun getOrderActionsBus(orderId: Int): LiveData<Resource<List<OrderAction>>> {
        return repo.getOrderActionsBus(orderId)
    }

    /**
     * Forwards to repo.update rather than a method of the same name; type is passed through
     * without any check against TYPE_CANCEL or TYPE_CONFIRM.
     */
    fun updateOrder(orderId: Int, type: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.update(orderId, type)
    }

    fun updateOrderBus(orderId: Int, type: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.updateBus(orderId, type)
    }

    fun loadRefundSubmit(entity: OrderRefundSubmitEntity): LiveData<Resource<Map<String, Any>>> {
        return repo.loadRefundSubmit(entity)
    }

    fun loadRefundSubmitBus(entity: OrderRefundSubmitEntity): LiveData<Resource<Map<String, Any>>> {
        return repo.loadRefundSubmitBus(entity)
    }

    fun loadRefundDetail(refundId: Int): LiveData<Resource<RefundDetailEntity>> {
        return repo.loadRefundDetail(refundId)
    }

    fun loadRefundDetailBus(refundId: Int): LiveData<Resource<RefundDetailEntity>> {
        return repo.loadRefundDetailBus(refundId)
    }

    fun getMoreShop(type: Int): LiveData<Resource<List<ShopInfo>>> {
        return repo.getMoreShop(type)
    }

    fun loadFoodIndex(): LiveData<Resource<FoodIndexAggregation>> {
        return repo.loadFoodIndex()
    }

    fun loadMallIndex(): LiveData<Resource<MallIndexAggregation>> {
        return repo.loadMallIndex()
    }

    fun loadFoodIndexBanner(): LiveData<Resource<List<BannerInfoEntity>>> {
        return repo.loadFoodIndexBanner()
    }

    fun loadMallIndexBanner(): LiveData<Resource<List<BannerInfoEntity>>> {
        return repo.loadMallIndexBanner()
    }

    fun loadEvaluationsTags(shopId: Int): LiveData<Resource<EvaluationTagBean>> {
        return repo.loadEvaluationsTags(shopId)
    }

    fun loadEvaluationsTagsBus(shopId: Int): LiveData<Resource<EvaluationTagBean>> {
        return repo.loadEvaluationsTagsBus(shopId)
    }

    /**
     * The result type is Resource<Any?>, so the payload may be null even on success; anonymous is
     * an Int and is passed on as given, and a null rule is allowed.
     */
    fun submitEvaluations(
        orderId: Int,
        nickname: String,
        anonymous: Int,
        rule: EvaluationEventRule?,
        dataList: List<EvaluationBean>
    ): LiveData<Resource<Any?>> {
        return repo.submitEvaluations(orderId, nickname, anonymous, rule, dataList)
    }

    fun submitEvaluationsBus(
        orderId: Int,
        nickname: String,
        anonymous: Int,
        rule: EvaluationEventRule?,
        dataList: List<EvaluationBean>
    ): LiveData<Resource<Any?>> {
        return repo.submitEvaluationsBus(orderId, nickname, anonymous, rule, dataList)
    }

    fun loadUsagesEvaluationsTags(goodsId: Int): LiveData<Resource<List<EvaluationTagEntity>>> {
        return repo.loadUsagesEvaluationsTags(goodsId)
    }

    fun loadUsagesEvaluationsTagsBus(goodsId: Int): LiveData<Resource<List<EvaluationTagEntity>>> {
        return repo.loadUsagesEvaluationsTagsBus(goodsId)
    }
}
