package cn.welverex.lzm.connector.weather

/**
 * 天气（Gson）
 */
class WeatherEntity {
    /**
     * 温度，如 "25"
     */
    var temperature: String? = null
    /**
     * 天气，如 "晴"
     */
    var weatherName: String? = null
}
