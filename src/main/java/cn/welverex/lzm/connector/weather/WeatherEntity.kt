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
    /**
     * 城市，如 "深圳"
     */
    var city: String? = null
    /**
     * 天气代码（心知天气的现象代码，如 "0" 晴），选门禁页的天气背景视频
     */
    var weatherCode: String = ""
}
