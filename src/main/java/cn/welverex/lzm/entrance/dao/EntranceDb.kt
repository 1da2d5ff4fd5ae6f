/*
 * Room database holding the guard status, door and banner cache tables at schema version 3.
 */
package cn.welverex.lzm.entrance.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.entrance.entity.BannerInfoCache
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor

@Database(entities = [GuardStatus::class, LLingDoor::class, BannerInfoCache::class], version = 3)
abstract class EntranceDb : RoomDatabase() {

    abstract fun entranceDao(): EntranceDao

    companion object {
        /**
         * Built once, on first access, with the application context. Main-thread queries are
         * allowed, so DAO calls need no background thread, and addMigrations() registers none.
         */
        val instance by lazy {
            Room.databaseBuilder(BaseApp.instance(), EntranceDb::class.java, "lzm_entrance.db")
                    .allowMainThreadQueries()
                    .addMigrations()
                    .build()
        }
    }
}
