/*
 * Room database holding only the plate table, exposed as one lazily built instance per process.
 */
package cn.welverex.lzm.parking.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.parking.bean.CarPlateNumber

@Database(entities = [CarPlateNumber::class], version = 1, exportSchema = false)
abstract class CarPlateNumberDb : RoomDatabase() {

    abstract fun carPlateNumberDao(): CarPlateNumberDao

    companion object {
        val instance: CarPlateNumberDb by lazy {
            // allowMainThreadQueries lets the synchronous DAO calls in CarPlateDbUtil run on the
            // UI thread. No migrations are passed in.
            Room.databaseBuilder(BaseApp.instance(), CarPlateNumberDb::class.java, "lzm_parking.db")
                .allowMainThreadQueries()
                .addMigrations()
                .build()
        }

    }
}
