/*
 * Room data-access interface for saved express recipients: save one, read all, delete one, or
 * delete all.
 */
package cn.welverex.lzm.express.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean

@Dao
interface ExpressDao{
    //保存收件人
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveRecipient(bean:ExpressRecipientBean)

    /**
     * There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
     */
    @Query("select * from ExpressRecipientBean")
    fun getAllRecipient():List<ExpressRecipientBean>

    /**
     * Room finds the row to delete by the entity's primary key.
     */
    @Delete
    fun deleteRecipient(bean:ExpressRecipientBean)

    //清除所有
    @Query("delete from ExpressRecipientBean")
    fun deleteAllRecipient()
}
