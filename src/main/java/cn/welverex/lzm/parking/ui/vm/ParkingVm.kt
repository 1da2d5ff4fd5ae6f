/*
 * Gives the parking screens one lifecycle-scoped entry point for payment and monthly-card queries,
 * order creation, card top-up, renewal rules, card applications and deletion, the home-page link,
 * ads and paged payment details. Each method forwards its arguments unchanged to a single
 * ParkingRepository and returns that result as is, with no state, validation or call order of its
 * own.
 */
package cn.welverex.lzm.parking.ui.vm

import androidx.lifecycle.ViewModel
import cn.welverex.lzm.parking.repo.ParkingRepository

/**
 * Nullable parameters, such as carPlate in carOrder and charge or the location values in
 * loadYJYHomeUrl, reach the repository as null, because no defaults are applied here.
 */
class ParkingVm : ViewModel() {

    /**
     * Created on the first call of any method and reused afterwards; the synchronized default of
     * lazy keeps concurrent first calls from building two repositories.
     */
    private val parkingRepository by lazy {
        ParkingRepository()
    }


    /**
     * 查询缴费
     */
    fun getPaymentInfo(carPlate: String) = parkingRepository.getPaymentInfo(carPlate)

    /**
     * 查询月卡
     */
    fun getCardInfo(carPlate: String) = parkingRepository.getCardInfo(carPlate)

    /**
     * 获取云缴云首页链接
     */
    fun loadYJYHomeUrl(longitude: String?, latitude: String?, userPhone: String?) = parkingRepository.loadYJYHomeUrl(longitude, latitude, userPhone)

    /**
     * 获取广告信息
     */
    fun loadParkingAdv() = parkingRepository.loadParkingAdv()

    /**
     * 查询缴费生成订单
     */
    fun carOrder(carPlate: String?, receivableAmount: Int, inTime: String?, thirdOrderNo: String?, parkingTime: Int, payType: Int) = parkingRepository.carOrder(carPlate, receivableAmount, inTime, thirdOrderNo, parkingTime, payType)

    /**
     * 充值
     */
    fun charge(carPlate: String?, cardId: Int, monthNum: Int, payAmount: Int, validityTime: String?, startValidityTime: String?, payType: Int) = parkingRepository.charge(carPlate, cardId, monthNum, payAmount, validityTime, startValidityTime, payType)

    /**
     * 查询月卡续费规则
     */
    fun getRules(carPlate: String) = parkingRepository.getRules(carPlate)

    /**
     * 获取我的月卡列表
     */
    fun cardList() = parkingRepository.cardList()

    /**
     * 获取我的月卡申请审核详情
     */
    fun cardApplyDetails(applicationId: Int) = parkingRepository.cardApplyDetails(applicationId)

    /**
     * 校验车牌与车主信息
     */
    fun verify(carPlate: String, name: String, phone: String) = parkingRepository.verify(carPlate, name, phone)

    /**
     * 删除月卡
     */
    fun cardDel(cardId: Int) = parkingRepository.cardDel(cardId)

    /**
     * 缴费明细查询
     */
    fun loadPayDetail(pageNum: Int, pageSize: Int, orderSn: String) = parkingRepository.loadPayDetail(pageNum, pageSize, orderSn)


}
