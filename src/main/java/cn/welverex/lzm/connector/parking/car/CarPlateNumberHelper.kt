/*
 * Lazily resolves a CarPlateNumberService through ARouterUtil on first use and forwards clear to
 * it; nothing happens when the lookup yields no matching implementation.
 */
package cn.welverex.lzm.connector.parking.car

import cn.welverex.lzm.common.route.ParkingPath
import cn.welverex.lzm.common.util.ARouterUtil

@Suppress("unused")
object CarPlateNumberHelper {

    private val impl: CarPlateNumberService? by lazy {
        createCarPlateNumberService()
    }

    fun clear() {
        impl?.clear()
    }

    private fun createCarPlateNumberService(): CarPlateNumberService? {
        // The safe cast yields null for any result that is not a CarPlateNumberService, so clear
        // then becomes a no-op.
        return ARouterUtil.navigation(ParkingPath.CAR_PLATE_NUMBER_SERVICE_IMPL) as? CarPlateNumberService
    }
}
