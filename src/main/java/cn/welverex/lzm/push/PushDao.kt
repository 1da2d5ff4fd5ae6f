/*
 * Declares the reads and writes Room runs against push_table: inserts that replace on a key
 * conflict, deletes by key, marking read and clearing by kinds, and lookups by kinds, receiver
 * phone and type list, newest currentTime first. Equality on receiverPhone never matches NULL, so
 * a null phone finds no rows.
 */
package cn.welverex.lzm.push

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import cn.welverex.lzm.connector.push.entity.PushMessage

/**
 * 推送消息表 push_table 的读写
 */
@Dao
interface PushDao {

    /**
     * On a conflict on objId, REPLACE removes the old row and writes the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pushMessages: List<PushMessage>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pushMessage: PushMessage)

    /**
     * Rows are matched by their objId key; messages not in the table are ignored.
     */
    @Delete
    fun delete(pushMessages: List<PushMessage>)

    /**
     * 将某一类型消息标记为已读
     */
    @Query("UPDATE push_table SET isRead=1 WHERE kinds=:kinds")
    fun readAllByKinds(kinds: Int)

    /**
     * 删除某一类型消息
     */
    @Query("DELETE FROM push_table WHERE kinds=:kinds")
    fun clearByKinds(kinds: Int)

    @Query("SELECT * FROM push_table ORDER BY currentTime DESC")
    fun getPushMessageAll(): List<PushMessage>

    /**
     * 根据类型、接收人和当前时间查询对应的消息体
     */
    @Query("SELECT * FROM push_table WHERE type=:type AND receiverPhone=:receiverPhone AND currentTime=:currentTime")
    fun findPushMessage(type: Int, receiverPhone: String?, currentTime: Long): PushMessage?

    /**
     * 根据消息ID和当前时间得到消息体
     */
    @Query("SELECT * FROM push_table WHERE id=:id AND currentTime=:currentTime")
    fun findPushMessage(id: String?, currentTime: Long): PushMessage?

    @Query("SELECT * FROM push_table WHERE kinds=:kindsType ORDER BY currentTime DESC")
    fun getPushMessageByKinds(kindsType: Int): List<PushMessage>

    /**
     * Room expands typeList to one placeholder per element; an empty array gives IN (), which
     * matches no row.
     */
    @Query("SELECT * FROM push_table WHERE receiverPhone=:receiverPhone AND type IN (:typeList) ORDER BY currentTime DESC")
    fun getPushMessageByType(typeList: IntArray, receiverPhone: String?): List<PushMessage>

    /**
     * A negative limit means no limit in SQLite, and 0 returns nothing.
     */
    @Query("SELECT * FROM push_table WHERE isRead=0 AND receiverPhone=:receiverPhone AND type IN (:typeList) ORDER BY currentTime DESC LIMIT :limit")
    fun getUnreadPushMessageByTypeWithLimit(typeList: IntArray, receiverPhone: String?, limit: Int): List<PushMessage>

    /**
     * 未读消息数量
     */
    @Query("SELECT count(*) FROM push_table WHERE isRead=0 AND receiverPhone=:receiverPhone AND type IN (:typeList) ORDER BY currentTime DESC")
    fun getUnreadCountByType(typeList: IntArray, receiverPhone: String?): Long

    @Query("SELECT count(*) FROM push_table WHERE kinds=:kinds AND isRead=0 ORDER BY currentTime DESC")
    fun getUnreadCountByKinds(kinds: Int): Long
}
