/*
 * Wraps each member-center, points-mall and treasure-draw endpoint of MemberService in a LiveData
 * of Resource, so callers observe a request instead of running it directly. Every method builds a
 * fresh anonymous subclass of NetworkBoundResource or NetworkBoundResource2, supplies the Retrofit
 * call in loadFromNet, and returns that object's asLiveData. Some methods also override
 * processResponse, which reads dataTime on the returned items before passing the data on. Some
 * override toastNetError to return false. The only shared state is the lazily created service, and
 * the methods need no particular call order.
 */
package cn.welverex.lzm.member.data.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.member.data.bean.BenefitDetailEntity
import cn.welverex.lzm.member.data.bean.BenefitReceiveEntity
import cn.welverex.lzm.member.data.bean.BenefitRecordEntity
import cn.welverex.lzm.member.data.bean.ExperienceIntegralSimpleEntity
import cn.welverex.lzm.member.data.bean.GoodsRecommendations
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.IntegralGoodsDetailEntity
import cn.welverex.lzm.member.data.bean.IntegralGoodsEntity
import cn.welverex.lzm.member.data.bean.IntegralMallHomeEntity
import cn.welverex.lzm.member.data.bean.IntegralOrderEntity
import cn.welverex.lzm.member.data.bean.IntegralOrderSuccessEntity
import cn.welverex.lzm.member.data.bean.IntegralPreviewEntity
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.data.bean.SignDetailInfoEntity
import cn.welverex.lzm.member.data.bean.TaskTotalEntity
import cn.welverex.lzm.member.data.bean.TreasureGoodsBettingBean
import cn.welverex.lzm.member.data.bean.TreasureGoodsDetailsBean
import cn.welverex.lzm.member.data.bean.TreasureLuckUserBean
import cn.welverex.lzm.member.data.bean.VipBenefitTotalEntity
import cn.welverex.lzm.member.data.service.MemberService

/**
 * Keeps no per-request state, so one instance can serve many calls; each method returns its own
 * independent LiveData.
 */
class MemberRepo {

    /**
     * RetrofitManager.create builds the service on first use and the same instance is reused
     * afterwards. Kotlin's default lazy is synchronized, so concurrent first calls still produce a
     * single service for each repo.
     */
    private val memberService: MemberService by lazy { RetrofitManager.create(MemberService::class.java) }


    /*
    *  会员中心首页-接口1：加载会员信息数据
    */
    fun loadVipInfo(): LiveData<Resource<VipInfoEntity>> {
        // Uses the single-parameter NetworkBoundResource2 base, unlike most methods here, which
        // use NetworkBoundResource with a second type argument of Int.
        return object : NetworkBoundResource2<VipInfoEntity>() {
            override fun loadFromNet(): LiveData<NetResp<VipInfoEntity>> {
                // Converts the call with the toLiveData extension instead of RetrofitManager.exec,
                // which the other methods use. Either way the result must be a LiveData of NetResp
                // for the base class.
                return memberService.loadVipInfo().toLiveData()
            }

            /**
             * Returns false, while methods without this override keep whatever the base class
             * returns by default.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
   *  会员中心首页-接口2：加载会员中心首页信息数据
   */
    fun loadVipCenterInfo(interestTypes: String): LiveData<Resource<VipCenterInfoEntity>> {
        return object : NetworkBoundResource<VipCenterInfoEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<VipCenterInfoEntity>> {
                // interestTypes is passed through unchanged as a string; nothing here parses or
                // checks it.
                return RetrofitManager.exec(memberService.loadVipCenterInfo(interestTypes))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
   *  会员中心首页-接口3：加载签到信息
   */
    fun loadSignedResult(): LiveData<Resource<SignDetailInfoEntity>> {
        return object : NetworkBoundResource<SignDetailInfoEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<SignDetailInfoEntity>> {
                return RetrofitManager.exec(memberService.loadSignedResult())
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
   *  会员中心首页-接口5：加载任务完成状态列表
   */
    fun loadExperienceIntegralTask(type: Int): LiveData<Resource<TaskTotalEntity>> {
        return object : NetworkBoundResource<TaskTotalEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<TaskTotalEntity>> {
                // type is forwarded as is to loadExperienceIntegralTaskList, whose name differs
                // from this method's. There is no toastNetError override here, so the base default
                // applies.
                return RetrofitManager.exec(memberService.loadExperienceIntegralTaskList(type))
            }
        }.asLiveData()
    }


    /*
   *  商品列表页-接口1：加载商品列表（积分商城，二级分类页）
   */
    fun loadIntegralGoodsList(mGroupId: Int, mSortType: Int, mPageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<IntegralGoodsEntity>>> {
        return object : NetworkBoundResource<ListResponse<IntegralGoodsEntity>, Int>() {
            /**
             * Returns response.data unchanged, or null when the response carries no data. A null
             * list is passed on as is and is not replaced with an empty one.
             */
            override fun processResponse(response: NetResp<ListResponse<IntegralGoodsEntity>>): ListResponse<IntegralGoodsEntity>? {
                val data = response.data
                // Reads dataTime on every item and discards the value, so only the property getter
                // runs. When data or its list is null, nothing is read.
                data?.list?.forEach {
                    it.dataTime
                }
                return data
            }

            override fun loadFromNet(): LiveData<NetResp<ListResponse<IntegralGoodsEntity>>> {
                // Paging values go straight to the service with no defaults or bounds added here,
                // so page numbering follows whatever the server expects.
                return RetrofitManager.exec(memberService.loadIntegralGoodsList(mGroupId, mSortType, mPageNum, pageSize))
            }
        }.asLiveData()
    }

    /**
     * 商城首页商品组（免费商品，积分兑换，会员福利）
     *
     * @param mGroupId 1:免费商品，2：积分兑换，3：会员福利
     */
    fun loadIntegralGoodsListV2(
            mGroupId: Int,
            mPageNum: Int,
            pageSize: Int,
    ): LiveData<Resource<ListResponse<IntegralGoodsEntity>>> {
        return object : NetworkBoundResource<ListResponse<IntegralGoodsEntity>, Int>() {
            /**
             * Same processing as loadIntegralGoodsList: dataTime is read on each item and the data
             * object is returned untouched, null included.
             */
            override fun processResponse(response: NetResp<ListResponse<IntegralGoodsEntity>>): ListResponse<IntegralGoodsEntity>? {
                val data = response.data
                data?.list?.forEach {
                    it.dataTime
                }
                return data
            }

            override fun loadFromNet(): LiveData<NetResp<ListResponse<IntegralGoodsEntity>>> {
                // Sends no sort type, which is the only difference in the request from
                // loadIntegralGoodsList.
                return RetrofitManager.exec(memberService.loadIntegralGoodsListV2(mGroupId, mPageNum, pageSize))
            }
        }.asLiveData()
    }



    /*
   *  商品列表页-接口2：加载积分商品组
   */
    fun loadIntegralGoodsGroup(): LiveData<Resource<Map<String, Any>>> {
        // The result is an untyped map from String to Any, so callers must cast each value
        // themselves.
        return object : NetworkBoundResource<Map<String, Any>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(memberService.loadIntegralGoodsGroupList())
            }
        }.asLiveData()
    }

    /*
     *  积分商城-首页-加载数据
     */
    fun loadIntegralMall(): LiveData<Resource<IntegralMallHomeEntity>> {
        return object : NetworkBoundResource<IntegralMallHomeEntity, Int>() {
            /**
             * Reads dataTime on each entry of recommendations, not of a list field, then returns
             * the whole home entity, or null when data is absent.
             */
            override fun processResponse(response: NetResp<IntegralMallHomeEntity>): IntegralMallHomeEntity? {
                val data = response.data
                data?.recommendations?.forEach {
                    it.dataTime
                }
                return data
            }

            override fun loadFromNet(): LiveData<NetResp<IntegralMallHomeEntity>> {
                return RetrofitManager.exec(memberService.loadIntegralMall())
            }
        }.asLiveData()
    }

    /*
     *  积分商城-首页-加载折扣商品数据
     */
    fun loadGoodsRecommend(): LiveData<Resource<GoodsRecommendations>> {
        return object : NetworkBoundResource2<GoodsRecommendations>() {
            /**
             * Differs from the list methods above: when data exists but its list is null, the
             * elvis branch returns null, so that response yields no data at all. Example: data
             * present with a null list gives null, while data present with an empty list returns
             * data after an empty loop.
             */
            override fun processResponse(response: NetResp<GoodsRecommendations>): GoodsRecommendations? {
                val data = response.data
                data?.list?.let {
                    it.forEach {
                        it.dataTime
                    }
                    // Returns response.data, the same object already held in data.
                    return response.data
                } ?: return null
            }

            override fun loadFromNet(): LiveData<NetResp<GoodsRecommendations>> {
                return RetrofitManager.exec(memberService.loadGoodsRecommend())
            }
        }.asLiveData()
    }


    /*
   *  积分商城-首页-加载折扣商品数据V2
   */
    fun loadGoodsRecommendV2(): LiveData<Resource<GoodsRecommendations>> {
        return object : NetworkBoundResource2<GoodsRecommendations>() {
            /**
             * Processing is identical to loadGoodsRecommend; only the service endpoint differs.
             */
            override fun processResponse(response: NetResp<GoodsRecommendations>): GoodsRecommendations? {
                val data = response.data
                data?.list?.let {
                    it.forEach {
                        it.dataTime
                    }
                    return response.data
                } ?: return null
            }

            override fun loadFromNet(): LiveData<NetResp<GoodsRecommendations>> {
                return RetrofitManager.exec(memberService.loadGoodsRecommendV2())
            }
        }.asLiveData()
    }

    /*
   *  积分商城-商品详情页：加载数据
   */
    fun loadIntegralGoodsDetail(mGoodsId: Int): LiveData<Resource<IntegralGoodsDetailEntity>> {
        return object : NetworkBoundResource<IntegralGoodsDetailEntity, Int>() {
            override fun processResponse(response: NetResp<IntegralGoodsDetailEntity>): IntegralGoodsDetailEntity? {
                val data = response.data
                // Reads dataTime on the single detail object and discards the value. When data is
                // null the read is skipped and null is returned.
                data?.dataTime
                return data
            }

            override fun loadFromNet(): LiveData<NetResp<IntegralGoodsDetailEntity>> {
                return RetrofitManager.exec(memberService.loadIntegralGoodsDetail(mGoodsId))
            }
        }.asLiveData()
    }

    /*
      *  积分商城-商品详情页：加载数据
      */
    fun loadIntegralGoodsDetailV2(mGoodsId: Int): LiveData<Resource<IntegralGoodsDetailEntity>> {
        return object : NetworkBoundResource<IntegralGoodsDetailEntity, Int>() {
            /**
             * Same processing as loadIntegralGoodsDetail; only the endpoint called in loadFromNet
             * differs.
             */
            override fun processResponse(response: NetResp<IntegralGoodsDetailEntity>): IntegralGoodsDetailEntity? {
                val data = response.data
                data?.dataTime
                return data
            }

            override fun loadFromNet(): LiveData<NetResp<IntegralGoodsDetailEntity>> {
                return RetrofitManager.exec(memberService.loadIntegralGoodsDetailV2(mGoodsId))
            }
        }.asLiveData()
    }

    /*
     *  积分商城-订单列表：加载数据
     */
    fun loadIntegralOrderList(mPageNum: Int,
                              pageSize: Int): LiveData<Resource<ListResponse<IntegralOrderEntity>>> {
        return object : NetworkBoundResource<ListResponse<IntegralOrderEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<IntegralOrderEntity>>> {
                return RetrofitManager.exec(memberService.loadOrderList(mPageNum, pageSize))
            }

            /**
             * The order list sets toastNetError to false, as the member-center loads above do.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
     *  积分商城-提交订单
     */
    fun loadIntegralOrderSubmit(goodsId: Int,
                                goodsNum: Int,
                                userName: String?,
                                userTel: String?,
                                address: String?): LiveData<Resource<IntegralOrderSuccessEntity>> {
        // The body is built once, when the method is called and before the resource object exists,
        // and loadFromNet captures it. The receiver fields may be null and reach BodyBuilder as
        // given.
        val body = BodyBuilder()
                .put("goodsId", goodsId)
                .put("goodsNum", goodsNum)
                .put("receiverName", userName)
                .put("receiverContact", userTel)
                .put("receiverAddress", address)
                .build()
        // toastNetError is overridden to false for submission, so any error handling rests with
        // the observer of the returned Resource.
        return object : NetworkBoundResource<IntegralOrderSuccessEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<IntegralOrderSuccessEntity>> {
                return RetrofitManager.exec(memberService.loadSubmitOrder(body))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
     *  积分商城-提交订单-加载订单预览数据
     */
    fun loadIntegralOrderPreview(
            goodsId: Int, goodsNum: Int,skuId: Int
    ): LiveData<Resource<IntegralPreviewEntity>> {
        // Includes skuId, which loadIntegralOrderSubmit's body does not send; that body identifies
        // the item only by goodsId and goodsNum.
        val body = BodyBuilder()
                .put("goodsId", goodsId)
                .put("goodsNum", goodsNum)
                .put("skuId",skuId)
                .build()
        // The preview also returns false from toastNetError, matching order submission.
        return object : NetworkBoundResource<IntegralPreviewEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<IntegralPreviewEntity>> {
                return RetrofitManager.exec(memberService.loadIntegralOrderPreview(body))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /*
    *  查询会员权益列表
    */
    fun loadVipBenefitList(mPageNum: Int, pageSize: Int, mLevelId: Int, interestTypes: String): LiveData<Resource<ListResponse<BenefitEntity>>> {
        return object : NetworkBoundResource<ListResponse<BenefitEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<BenefitEntity>>> {
                // Arguments go to the service in this order: page number, page size, level id,
                // interest types.
                return RetrofitManager.exec(memberService.loadVipBenefitList(mPageNum, pageSize, mLevelId, interestTypes))
            }
        }.asLiveData()
    }

    /*
    *  查询会员权益统计信息
    */
    fun loadVipBenefitTotalInfo(interestTypes: String): LiveData<Resource<VipBenefitTotalEntity>> {
        return object : NetworkBoundResource<VipBenefitTotalEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<VipBenefitTotalEntity>> {
                return RetrofitManager.exec(memberService.loadVipBenefitTotalInfo(interestTypes))
            }
        }.asLiveData()
    }

    /*
    *  查询会员权益详情
    */
    fun loadVipBenefitDetail(mBenefitId: Int): LiveData<Resource<BenefitDetailEntity>> {
        return object : NetworkBoundResource<BenefitDetailEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<BenefitDetailEntity>> {
                return RetrofitManager.exec(memberService.loadVipBenefitDetail(mBenefitId))
            }
        }.asLiveData()
    }

    /*
    *  领取会员权益
    */
    fun loadVipBenefitReceive(interestId: Int): LiveData<Resource<BenefitReceiveEntity>> {
        // Claiming a benefit returns false from toastNetError, while the benefit list, totals and
        // detail loads keep the base default.
        return object : NetworkBoundResource<BenefitReceiveEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<BenefitReceiveEntity>> {
                return RetrofitManager.exec(memberService.loadVipBenefitReceive(interestId))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /*
     *  查询会员经验值与积分信息
     */
    fun loadExperienceIntegralDetail(valueType: String, queryType: Int, pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<ExperienceIntegralSimpleEntity>>> {
        return object : NetworkBoundResource<ListResponse<ExperienceIntegralSimpleEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ExperienceIntegralSimpleEntity>>> {
                // valueType is a String and queryType an Int; both are forwarded unchanged
                // alongside the paging values.
                return RetrofitManager.exec(memberService.loadExperienceIntegralDetail(valueType, queryType, pageNum, pageSize))
            }
        }.asLiveData()
    }


    /*
    *  查询会员领取的权益
    */
    fun loadVipBenefitRecord(mPageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<BenefitRecordEntity>>> {
        return object : NetworkBoundResource<ListResponse<BenefitRecordEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<BenefitRecordEntity>>> {
                return RetrofitManager.exec(memberService.loadVipBenefitRecord(mPageNum, pageSize))
            }
        }.asLiveData()
    }


    /*
    *  积分夺宝-商品详情
    */
    fun loadTreasureGoodsDetails(goodsId: Int): LiveData<Resource<TreasureGoodsDetailsBean>> {
        // Treasure detail and the lucky-user list have no overrides beyond loadFromNet, so they
        // keep the base defaults for processing and error toasts.
        return object : NetworkBoundResource<TreasureGoodsDetailsBean, Int>() {
            override fun loadFromNet(): LiveData<NetResp<TreasureGoodsDetailsBean>> {
                return RetrofitManager.exec(memberService.loadTreasureGoodsDetails(goodsId))
            }
        }.asLiveData()
    }

    /*
    *  积分夺宝-入选用户列表
    */
    fun loadTreasureLuckUserList(goodsId: Int): LiveData<Resource<ListResponse<TreasureLuckUserBean>>> {
        return object : NetworkBoundResource<ListResponse<TreasureLuckUserBean>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<TreasureLuckUserBean>>> {
                return RetrofitManager.exec(memberService.loadTreasureLuckUserList(goodsId))
            }
        }.asLiveData()
    }


    /*
    *  积分夺宝-夺宝
    */
    fun loadTreasureGoodsBetting(goodsId: Int,
                                 betNum: Int,
                                 userName: String?,
                                 userTel: String?,
                                 address: String?): LiveData<Resource<TreasureGoodsBettingBean>> {
        // Uses a betNum key where the order submit body uses goodsNum, with the same three
        // receiver keys. The body is built eagerly and captured by loadFromNet, like the order
        // body.
        val body = BodyBuilder()
            .put("goodsId", goodsId)
            .put("betNum", betNum)
            .put("receiverName", userName)
            .put("receiverContact", userTel)
            .put("receiverAddress", address)
            .build()
        // There is no toastNetError override, so betting keeps the base default, unlike order
        // submission.
        return object : NetworkBoundResource<TreasureGoodsBettingBean, Int>() {
            override fun loadFromNet(): LiveData<NetResp<TreasureGoodsBettingBean>> {
                return RetrofitManager.exec(memberService.loadTreasureGoodsBetting(body))
            }
        }.asLiveData()
    }

    /*
   *  积分夺宝
   */
    fun loadVipIndianaList(
            pageNum: Int = 1,
            pageSize: Int = 10,
            status : Int = 1,
            isEntrance : Int
    ): LiveData<Resource<ListResponse<IndianaIndexBean>>> {
        // pageNum, pageSize and status default to 1, 10 and 1, but isEntrance has no default and
        // comes last. A caller relying on the defaults must pass isEntrance by name, because a
        // lone positional argument would bind to pageNum.
        return object : NetworkBoundResource<ListResponse<IndianaIndexBean>, Int>() {
            /**
             * Same dataTime pass over list items as loadIntegralGoodsList, returning data
             * unchanged or null.
             */
            override fun processResponse(response: NetResp<ListResponse<IndianaIndexBean>>): ListResponse<IndianaIndexBean>? {
                val data = response.data
                data?.list?.forEach {
                    it.dataTime
                }
                return data
            }
            override fun loadFromNet(): LiveData<NetResp<ListResponse<IndianaIndexBean>>> {
                // The four values are sent in the declared order, so defaulted ones still reach
                // the server explicitly.
                return RetrofitManager.exec(memberService.loadVipIndianaList(pageNum,pageSize,status,isEntrance))
            }
        }.asLiveData()
    }
}
