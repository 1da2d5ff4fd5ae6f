/*
 * Room entity for one saved plate. Room fills it through the no-argument constructor and setters,
 * while the @Ignore constructor is for code that builds a plate itself. showStr and strWithSpace
 * join the three parts, treating null parts as empty. The DAO sorts by last_use_time and picks
 * rows with selected=1.
 */
package cn.welverex.lzm.parking.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * 保存过的车牌号（表 app_car_plate_number）：省份简称、地区字母和其余号码分列保存，最近使用的一个为 selected。
 */
@Entity(tableName = "app_car_plate_number")
class CarPlateNumber() : Serializable {

    /**
     * Left at 0 for a new plate, so the DAO's nullif(?, 0) lets SQLite assign the next id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /** 省份简称，如“粤” */
    var province: String? = null

    /** 地区字母，如“B” */
    var abbreviation: String? = null

    /** 其余号码 */
    var number: String? = null

    var selected: Boolean = false

    @ColumnInfo(name = "last_use_time")
    var lastUseTime: Long = 0

    /**
     * A plate given whole ("粤B12345") is split into province, abbreviation and number where those
     * are not given.
     */
    @Ignore
    constructor(province: String?, abbreviation: String?, plate: String, lastUseTime: Long) : this() {
        this.province = province ?: plate.take(1)
        this.abbreviation = abbreviation ?: plate.drop(1).take(1)
        this.number = if (province == null && abbreviation == null) plate.drop(2) else plate
        this.lastUseTime = lastUseTime
    }

    /** 车牌号，如“粤B12345” */
    val showStr: String
        get() = "${province ?: ""}${abbreviation ?: ""}${number ?: ""}"

    /** 带空格的车牌号，如“粤B 12345” */
    val strWithSpace: String
        get() = "${province ?: ""}${abbreviation ?: ""} ${number ?: ""}"
}
