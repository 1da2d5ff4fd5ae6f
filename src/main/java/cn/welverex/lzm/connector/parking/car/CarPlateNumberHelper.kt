package cn.welverex.lzm.connector.parking.car

@Suppress("unused")
object CarPlateNumberHelper {

    /**
     * Created on first use; when it is null, clear() does nothing.
     */
    private val impl: CarPlateNumberService? by lazy {
        createCarPlateNumberService()
    }

    fun clear() {
        impl?.clear()
    }
}
