/*
 * Room queries over app_car_plate_number, which CarPlateDbUtil uses to keep its plate history.
 */
package cn.welverex.lzm.parking.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import cn.welverex.lzm.parking.bean.CarPlateNumber

@Dao
interface CarPlateNumberDao {

    /**
     * Newest first. CarPlateDbUtil's trimming relies on this order to drop the oldest rows.
     */
    @Query("select * from app_car_plate_number order by last_use_time desc")
    fun getAllNumber(): MutableList<CarPlateNumber>

    /**
     * Because of limit 1, the list holds at most one row. It is returned as a list so
     * CarPlateDbUtil can pass it straight to delete.
     */
    @Query("select * from app_car_plate_number where province=:province and abbreviation=:abbreviation and number=:number limit 1")
    fun findOne(province: String, abbreviation: String, number: String): MutableList<CarPlateNumber>

    @Query("select * from app_car_plate_number where selected=1 order by last_use_time desc limit 1")
    fun getSelected(): List<CarPlateNumber>

    /**
     * REPLACE overwrites any existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(carPlateNumber: CarPlateNumber)

    /**
     * Matches the stored row by primary key.
     */
    @Update
    fun update(carPlateNumber: CarPlateNumber)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cars: List<CarPlateNumber>)

    @Delete
    fun delete(cars: List<CarPlateNumber>)

    @Query("delete from app_car_plate_number")
    fun deleteAll()

}
