package cn.welverex.lzm.push

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import cn.welverex.lzm.connector.push.entity.PushMessage

/**
 * 推送消息数据库，一张表 push_table
 */
@Database(entities = [PushMessage::class], version = 1, exportSchema = false)
abstract class PushDatabase : RoomDatabase() {

    abstract val pushDao: PushDao

    companion object {
        @Volatile
        private var instance: PushDatabase? = null

        /**
         * One database for the process, built on first use. Queries may run on the main thread,
         * because PushService answers synchronously (the Getui service and the user centre call it there).
         */
        fun getDefault(context: Context): PushDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, PushDatabase::class.java, "lzm_push.db")
                        .allowMainThreadQueries()
                        .build()
                        .also { instance = it }
            }
        }
    }
}
