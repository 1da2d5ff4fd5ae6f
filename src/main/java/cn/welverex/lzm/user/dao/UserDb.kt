/*
 * Room database file lzm_user.db at schema version 2, holding the company list and saved login
 * accounts. Callers reach it through the lazily built singleton, whose builder registers the
 * upgrade from version 1.
 */
package cn.welverex.lzm.user.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

@Database(entities = [ItemCompany::class, LoginedUser::class], version = 2, exportSchema = false)
abstract class UserDb : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {
        /**
         * Upgrading from version 1 only creates the LoginedUser table and leaves the company table
         * as it was. The column list must match the LoginedUser entity, or Room's schema check
         * fails when the database opens.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `LoginedUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT NOT NULL, `password` TEXT NOT NULL, `time` INTEGER NOT NULL)"
                )
            }
        }

        /**
         * Built once, on first access, with the application context; queries are also allowed on
         * the main thread.
         */
        val instance: UserDb by lazy {
            Room.databaseBuilder(BaseApp.instance(), UserDb::class.java, "lzm_user.db")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build()
        }
    }

}
