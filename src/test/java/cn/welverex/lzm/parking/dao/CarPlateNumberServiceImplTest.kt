/*
 * Checks that the connector's CarPlateNumberHelper.clear empties the parking module's plate
 * storage. Two plates are saved through CarPlateDbUtil, and the one saved with the larger last
 * value is the selected plate. After clear, no plate is left. routeFromThisApplication runs before
 * any routed call.
 */
package cn.welverex.lzm.parking.dao

import cn.welverex.lzm.connector.parking.car.CarPlateNumberHelper
import cn.welverex.lzm.parking.bean.CarPlateNumber
import cn.welverex.lzm.testing.routeFromThisApplication

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarPlateNumberServiceImplTest {

    @Test
    fun connectorsHelperClearsTheSavedPlatesThroughTheParkingProvider() {
        routeFromThisApplication()
        CarPlateDbUtil.save(CarPlateNumber(null, null, "粤B12345", 1L))
        CarPlateDbUtil.save(CarPlateNumber(null, null, "京A00001", 2L))
        // Of the two saved plates, findSelected returns the one saved with 2L rather than 1L.
        assertEquals("京A00001", CarPlateDbUtil.findSelected()!!.showStr)

        CarPlateNumberHelper.clear()

        assertTrue(CarPlateDbUtil.getAllNumber().isEmpty())
    }
}
