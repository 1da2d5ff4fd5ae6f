/*
 * Gives the member screens their data by handing each call, with its arguments unchanged and in
 * the same order, to one MemberRepo. The repo is made on first use and then kept for the life of
 * this ViewModel. Every function has an expression body, so its return type is whatever the
 * matching repo function returns, and a change to a repo signature changes these too.
 */
package cn.welverex.lzm.member.ui.vm

import androidx.lifecycle.ViewModel

import cn.welverex.lzm.member.data.repo.MemberRepo

class MemberVm: ViewModel() {
    /**
     * The lazy delegate builds the repo on the first load call and then reuses it. The default
     * lazy mode is synchronized, so concurrent first calls still create only one instance.
     */
    private val repo: MemberRepo by lazy { MemberRepo() }

    fun loadVipCenterInfo(interestTypes: String) = repo.loadVipCenterInfo(interestTypes)

    fun loadSignedResult() = repo.loadSignedResult()

    fun loadExperienceIntegralTask(type: Int) = repo.loadExperienceIntegralTask(type)

    /**
     * Paging values and the group and sort ids reach the repo as given; nothing here checks their
     * range.
     */
    fun loadIntegralGoodsList(mGroupId: Int,mSortType: Int,mPageNum: Int, pageSize: Int)
            = repo.loadIntegralGoodsList(mGroupId,mSortType, mPageNum, pageSize)

    fun loadIntegralGoodsListV2(mGroupId: Int,mPageNum: Int, pageSize: Int)
            = repo.loadIntegralGoodsListV2(mGroupId, mPageNum, pageSize)

    fun loadIntegralGoodsGroup() = repo.loadIntegralGoodsGroup()

    fun loadIntegralMall() = repo.loadIntegralMall()

    fun loadGoodsRecommend() = repo.loadGoodsRecommend()

    fun loadGoodsRecommendV2() = repo.loadGoodsRecommendV2()

    fun loadIntegralGoodsDetail(mGoodsId: Int) = repo.loadIntegralGoodsDetail(mGoodsId)

    fun loadIntegralGoodsDetailV2(mGoodsId: Int) = repo.loadIntegralGoodsDetailV2(mGoodsId)

    fun loadIntegralOrderList(mPageNum: Int, pageSize: Int)
            = repo.loadIntegralOrderList(mPageNum, pageSize)

    /**
     * The receiver fields may be null and are passed through without checks.
     */
    fun loadIntegralOrderSubmit(
        goodsId: Int, goodsNum: Int, userName: String?, userTel: String?, address: String?
    ) = repo.loadIntegralOrderSubmit(goodsId, goodsNum, userName, userTel, address)

    fun loadIntegralOrderPreview(goodsId: Int, goodsNum: Int, skuId: Int)
            = repo.loadIntegralOrderPreview(goodsId, goodsNum, skuId)

    fun loadVipBenefitList(mPageNum: Int, pageSize: Int, mLevelId: Int, interestTypes: String)
            = repo.loadVipBenefitList(mPageNum, pageSize, mLevelId, interestTypes)

    fun loadVipBenefitTotalInfo(interestTypes: String)
            = repo.loadVipBenefitTotalInfo(interestTypes)

    fun loadVipBenefitDetail(mBenefitId: Int) = repo.loadVipBenefitDetail(mBenefitId)

    fun loadVipBenefitReceive(interestId: Int) = repo.loadVipBenefitReceive(interestId)

    fun loadExperienceIntegralDetail(valueType:String,queryType: Int, pageNum: Int, pageSize: Int)
            = repo.loadExperienceIntegralDetail(valueType,queryType, pageNum, pageSize)

    fun loadVipBenefitRecord(mPageNum: Int, pageSize: Int) = repo.loadVipBenefitRecord(mPageNum, pageSize)

    /**
     * pageNum, pageSize and status default to 1, 10 and 1, but isEntrance has none and follows
     * them. A caller that wants the defaults must therefore pass isEntrance by name.
     */
    fun loadVipIndianaList(pageNum: Int = 1, pageSize: Int = 10, status: Int = 1,isEntrance:Int) = repo.loadVipIndianaList(pageNum,pageSize,status,isEntrance)

    fun loadTreasureGoodsDetails(goodsId: Int) = repo.loadTreasureGoodsDetails(goodsId)

    fun loadTreasureLuckUserList(goodsId: Int) = repo.loadTreasureLuckUserList(goodsId)

    /**
     * receiverName, userTel and address are nullable and are forwarded in that order after goodsId
     * and betNum.
     */
    fun loadTreasureGoodsBetting(goodsId: Int,betNum:Int,receiverName:String?,userTel:String?,address:String?) = repo.loadTreasureGoodsBetting(goodsId,betNum,receiverName,userTel,address)

    fun loadVipInfo() = repo.loadVipInfo()
}
