/*
 * Room DAO for the user database. It has replacing inserts, a select-all and a delete-all for
 * ItemCompany, and for LoginedUser a replacing save, a delete-all and a query that returns rows
 * newest time first. Each method returns its result directly, so it blocks the calling thread.
 */
package cn.welverex.lzm.user.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

/**
 * 用户库的表：我的公司（ItemCompany）与调试包中登录过的账号（LoginedUser）
 */
@Dao
interface UserDao {

    @Query("DELETE FROM ItemCompany")
    fun deleteAllCompany()

    /**
     * REPLACE means a company whose companyId is already stored overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCompanys(companies: List<ItemCompany>)

    @Query("SELECT * FROM ItemCompany")
    fun queryCompany(): List<ItemCompany>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveLoginUsers(users: List<LoginedUser>)

    @Query("SELECT * FROM LoginedUser ORDER BY time DESC")
    fun queryLoginUsers(): List<LoginedUser>

    @Query("DELETE FROM LoginedUser")
    fun deleteAllLoginUsers()
}
