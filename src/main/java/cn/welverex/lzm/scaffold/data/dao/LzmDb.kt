/*
 * Room database holding TabItemInfo rows. It is exposed through one process-wide instance that
 * get() builds on its first call, using the application context from BaseApp.
 */
package cn.welverex.lzm.scaffold.data.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo

@Database(
    entities = [TabItemInfo::class],
    version = 1,
    exportSchema = false
)
abstract class LzmDb : RoomDatabase() {

    abstract fun getTabItemDao(): TabItemInfoDao

    companion object {
        private var instance: LzmDb? = null
        /**
         * The null check and the build both run under the companion's lock, so concurrent first
         * calls create a single database. Main-thread queries are allowed, so DAO calls need no
         * background thread.
         */
        fun get(): LzmDb {
            synchronized(this) {
                if (instance == null) {
                    instance =
                        Room.databaseBuilder(BaseApp.instance(), LzmDb::class.java, "lzm_scaffold.db")
                            .allowMainThreadQueries()
                            .build()
                }
            }
            return instance!!
        }
    }
}
