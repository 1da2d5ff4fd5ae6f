/*
 * Exposes plate-history clearing as an ARouter service at /parking/CarPlateNumberServiceImpl, so
 * callers look it up by path.
 */
package cn.welverex.lzm.parking.dao

import android.content.Context

import cn.welverex.lzm.connector.parking.car.CarPlateNumberService
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/parking/CarPlateNumberServiceImpl")
class CarPlateNumberServiceImpl : CarPlateNumberService {
    override fun init(context: Context?) {

    }

    /**
     * Removes every stored plate, including the selected one.
     */
    override fun clear() {
        CarPlateDbUtil.clearNumbers()
    }
}
