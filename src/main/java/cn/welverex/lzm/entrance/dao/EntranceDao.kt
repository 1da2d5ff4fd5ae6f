/*
 * Room data access for three tables, t_guard_status, t_ll_door and t_banner_info, each with the
 * same operations: read every row, insert with replace, delete all rows and delete one entity.
 */
package cn.welverex.lzm.entrance.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.welverex.lzm.entrance.entity.BannerInfoCache
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor

@Dao
interface EntranceDao {

    @Query("select * from t_guard_status")
    fun getGuardStatus(): MutableList<GuardStatus>


    /**
     * With REPLACE, an insert whose primary key matches an existing row overwrites that row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGuardStatus(status: GuardStatus)

    @Query("delete from t_guard_status")
    fun deleteAllGuardStatus()

    @Delete
    fun deleteGuardStatus(status: GuardStatus)


    @Query("select * from t_ll_door")
    fun getLLingDoor(): MutableList<LLingDoor>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLLingDoor(door: LLingDoor)

    @Query("delete from t_ll_door")
    fun deleteAllLLingDoor()

    @Delete
    fun deleteLLingDoor(door: LLingDoor)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBannerInfo(bannerInfo: BannerInfoCache)

    @Query("select *  from t_banner_info")
    fun getBanner(): MutableList<BannerInfoCache>

    @Query("delete from t_banner_info")
    fun deleteAllBanner()

    @Delete
    fun deleteBanner(infoCache: BannerInfoCache)
}
