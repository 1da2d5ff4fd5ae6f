/*
 * Holds the Room schema migrations that take the database from version 1 to 5. EcDb registers each
 * one, and when Room opens an older file it runs the steps in order. Each added NOT NULL column
 * carries a DEFAULT, because SQLite needs one to fill existing rows. The created tables must match
 * what Room expects for the entities, or the check Room makes when it opens the database fails.
 */
@file:JvmName("EcDaoKt")

package cn.welverex.lzm.ec.data.dao

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds three cart columns and creates the specification and remark tables.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'sales' INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'multiSpecs' INTEGER NOT NULL DEFAULT 0")
        // This column is nullable, so existing rows get NULL and no default is needed.
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'groupName' TEXT")
        // IF NOT EXISTS keeps the step from failing when the table is already there.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'FoodRemarkEntity' (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT NOT NULL, `note` TEXT NOT NULL, `saveTime` INTEGER NOT NULL)")
        database.execSQL("CREATE TABLE IF NOT EXISTS `SpecificationsEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shopId` INTEGER NOT NULL, `goodsId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `selectList` TEXT NOT NULL, `saveTime` INTEGER NOT NULL, `goodsName` TEXT NOT NULL)")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'resting' INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // REAL stores a fractional amount, and existing rows start at 0.0.
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'freeShippingAmount' REAL NOT NULL DEFAULT 0.0")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'ShopCartItem' ADD COLUMN 'pointsPrice' INTEGER NOT NULL DEFAULT 0")
    }
}
