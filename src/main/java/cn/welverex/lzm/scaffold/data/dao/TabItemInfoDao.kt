package cn.welverex.lzm.scaffold.data.dao

import androidx.room.Dao

/**
 * Tabbar 的本地表（[LzmDb]）。Tabbar 目前缓存在 SharedPreferences（见 MainRepo），这里没有查询。
 */
@Dao
interface TabItemInfoDao
