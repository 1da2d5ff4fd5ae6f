/*
 * Defines the Room database over the three entity tables at schema version 5, shared as one lazily
 * built instance. The version must equal the last migration's target.
 */
package cn.welverex.lzm.ec.data.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.ec.data.bean.FoodRemarkEntity
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity

@Database(entities = [ShopCartItem::class, SpecificationsEntity::class, FoodRemarkEntity::class], version = 5, exportSchema = false)
abstract class EcDb : RoomDatabase() {
    abstract fun ecDao(): EcDao

    companion object {
        /**
         * by lazy builds the database on first access, synchronized by default, so only one
         * instance is ever created. allowMainThreadQueries lets DAO calls run on the UI thread
         * without Room throwing.
         */
        val instance: EcDb by lazy {
            Room.databaseBuilder(BaseApp.instance(),
                    EcDb::class.java, "lzm_ec.db").allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .build()
        }
    }

}
