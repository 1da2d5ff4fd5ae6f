/*
 * Room database holding the ExpressRecipientBean table at schema version 1, built once from the
 * application context in a lazy singleton.
 */
package cn.welverex.lzm.express.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean

@Database(entities = [ExpressRecipientBean::class], version = 1, exportSchema = true)
abstract class ExpressDb : RoomDatabase() {
    abstract fun expressDao(): ExpressDao

    companion object {
        //单例管理 伴生对象 同 java static
        val instance by lazy {
            // allowMainThreadQueries lets the synchronous DAO calls run on the main thread.
            // addMigrations is called with no migrations.
            Room.databaseBuilder(BaseApp.instance(), ExpressDb::class.java, "lzm_express.db")
                .allowMainThreadQueries()
                .addMigrations()
                .build()
        }
    }
}
