package cn.welverex.lzm.parking.dao

import android.content.Context

import cn.welverex.lzm.connector.parking.car.CarPlateNumberService

class CarPlateNumberServiceImpl : CarPlateNumberService {
    override fun init(context: Context?) {

    }

    /**
     * Removes every saved plate, including the selected one.
     */
    override fun clear() {
        CarPlateDbUtil.clearNumbers()
    }
}
