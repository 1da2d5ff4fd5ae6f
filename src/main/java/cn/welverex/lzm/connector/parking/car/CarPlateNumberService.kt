package cn.welverex.lzm.connector.parking.car

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 停车模块保存的车牌号（路由 ParkingPath.CAR_PLATE_NUMBER_SERVICE_IMPL）
 */
interface CarPlateNumberService : IProvider {
    /**
     * 清空保存的车牌号
     */
    fun clear()
}
