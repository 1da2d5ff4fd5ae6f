/*
 * Wraps each parking, card and payment request of ParkingService in an anonymous
 * NetworkBoundResource or NetworkBoundResource2 and returns its asLiveData(), so callers observe a
 * LiveData of Resource instead of calling the service themselves. Read requests pass their
 * arguments straight to the service. carOrder, charge and verify first assemble a body with
 * BodyBuilder's put chain and let loadFromNet capture it. The service proxy is the only state and
 * is shared by every method. Only charge changes a base-class hook, by overriding toastNetError.
 */
package cn.welverex.lzm.parking.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.RetrofitManager.exec
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.parking.bean.CardApplyDetails
import cn.welverex.lzm.parking.bean.ParkingAdvEntity
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardListInfo
import cn.welverex.lzm.parking.bean.PaymentInfo
import cn.welverex.lzm.parking.service.ParkingService

class ParkingRepository {
    /**
     * Created when the repository is constructed and reused by every request below; each call only
     * builds a new resource object around it.
     */
    val service: ParkingService = RetrofitManager.create(ParkingService::class.java)

    /**
     * carPlate is passed through unchanged, just as in getCardInfo and getRules, which take the
     * same plate string.
     */
    fun getPaymentInfo(carPlate: String): LiveData<Resource<PaymentInfo>> {
        return object : NetworkBoundResource<PaymentInfo, String>() {
            override fun loadFromNet(): LiveData<NetResp<PaymentInfo>> {
                return exec(


                        service.paymentInfo(carPlate)
                )


            }
        }.asLiveData()
    }

    fun getCardInfo(carPlate: String): LiveData<Resource<ParkingCardInfo>> {
        return object : NetworkBoundResource<ParkingCardInfo, String>() {
            override fun loadFromNet(): LiveData<NetResp<ParkingCardInfo>> {
                return exec(

                        service.cardInfo(carPlate)
                )
            }
        }.asLiveData()
    }

    /**
     * All three arguments are nullable and forwarded as they are, so a missing location or phone
     * reaches the service as null rather than being rejected here.
     */
    fun loadYJYHomeUrl(longitude: String?, latitude: String?, userPhone: String?): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, String>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(


                        service.loadYJYHomeUrl(longitude, latitude, userPhone)
                )
            }
        }.asLiveData()
    }

    /**
     * Takes no input; each call still creates a fresh resource object, so every caller gets its
     * own LiveData.
     */
    fun loadParkingAdv(): LiveData<Resource<ParkingAdvEntity>> {
        return object : NetworkBoundResource<ParkingAdvEntity, String>() {
            override fun loadFromNet(): LiveData<NetResp<ParkingAdvEntity>> {
                return exec(

                        service.loadParkingAdv()
                )
            }
        }.asLiveData()
    }


    /**
     * Values are sent exactly as given: receivableAmount and parkingTime are Int, so any unit
     * conversion must happen before this call, and the nullable strings reach put without any
     * check here.
     */
    fun carOrder(carPlate: String?, receivableAmount: Int, inTime: String?, thirdOrderNo: String?, parkingTime: Int, payType: Int): LiveData<Resource<PayParameters>> {
        // Built eagerly so that the loadFromNet closure below captures a finished body with the
        // values from the moment of the call.
        val body = BodyBuilder().put("carPlate", carPlate)
                .put("receivableAmount", receivableAmount)
                .put("inTime", inTime)
                .put("thirdOrderNo", thirdOrderNo)
                .put("parkingTime", parkingTime)
                .put("payType", payType)
                .build()
        return object : NetworkBoundResource<PayParameters, BodyBuilder>() {
            override fun loadFromNet(): LiveData<NetResp<PayParameters>> {
                return exec(service.carOrders(body))
            }
        }.asLiveData()
    }

    /**
     * monthNum and payAmount are sent side by side, and nothing here checks that they agree; for
     * example, monthNum 3 is sent with whatever payAmount the caller computed.
     */
    fun charge(carPlate: String?, cardId: Int, monthNum: Int,
               payAmount: Int, validityTime: String?, startValidityTime: String?, payType: Int): LiveData<Resource<PayParameters>> {
        val body = BodyBuilder().put("carPlate", carPlate)
                .put("cardId", cardId)
                .put("monthNum", monthNum)
                .put("payAmount", payAmount)
                .put("validityTime", validityTime)
                .put("startValidityTime", startValidityTime)
                .put("payType", payType)
                .build()
        return object : NetworkBoundResource<PayParameters, BodyBuilder>() {
            override fun loadFromNet(): LiveData<NetResp<PayParameters>> {
                return exec(service.cardCharge(body))

            }
            // This is the only override of toastNetError in either repository; returning false
            // opts this request out of the base class's default for that hook, which every other
            // request keeps.
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    fun getRules(carPlate: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, String>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(


                        service.cardRules(carPlate)
                )
            }
        }.asLiveData()
    }

    /**
     * The reply is wrapped in ListResponse, unlike the plain-map results elsewhere, so callers
     * take the list out of that wrapper.
     */
    fun cardList(): LiveData<Resource<ListResponse<ParkingCardListInfo>>> {
        return object : NetworkBoundResource<ListResponse<ParkingCardListInfo>, String>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ParkingCardListInfo>>> {
                return exec(
                        service.cardList())
            }
        }.asLiveData()
    }

    fun cardApplyDetails(applicationId: Int): LiveData<Resource<CardApplyDetails>> {
        return object : NetworkBoundResource<CardApplyDetails, String>() {
            override fun loadFromNet(): LiveData<NetResp<CardApplyDetails>> {
                return exec(
                        service.cardApplyDetails(applicationId))
            }
        }.asLiveData()
    }

    /**
     * Builds a three-field body and uses NetworkBoundResource2, like the body-based requests in
     * InvoicingRepository; its keys name and phone match those of addMonthCard there.
     */
    fun verify(carPlate: String, name: String, phone: String): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder()
                .put("carPlate", carPlate)
                .put("name", name)
                .put("phone", phone).build()

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(
                        service.verify(body)
                )
            }
        }.asLiveData()
    }

    /**
     * cardId goes to the service as it is, and the reply is an untyped map, like the other write
     * requests.
     */
    fun cardDel(cardId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, String>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return exec(service.cardDel(cardId))
            }
        }.asLiveData()
    }

    /**
     * Paging is left to the caller: pageNum and pageSize are forwarded unchanged, and values in
     * the result may be null, which is why its type is Map<String, Any?>.
     */
    fun loadPayDetail(pageNum: Int, pageSize: Int, orderSn: String): LiveData<Resource<Map<String, Any?>>> {
        return object : NetworkBoundResource<Map<String, Any?>, String>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any?>>> {
                return exec(service.loadPayDetail(pageNum, pageSize, orderSn))
            }
        }.asLiveData()
    }
}
