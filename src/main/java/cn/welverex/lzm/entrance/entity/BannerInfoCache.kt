package cn.welverex.lzm.entrance.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

@Entity(tableName = "t_banner_info")
class BannerInfoCache {
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0;

    @TypeConverters(BannerInfoEntityConverter::class)
    var bannerDataList:List<BannerInfoEntity>?=null

    constructor()

    constructor(dataList: List<BannerInfoEntity>?) {
        this.bannerDataList = dataList
    }

    class BannerInfoEntityConverter{

        @TypeConverter
        fun JsonToBannerList(json:String):List<BannerInfoEntity>?{
            // An empty stored string reads back as null, not as an empty list.
            if (json.isEmpty()) return null
            var type = object :TypeToken<List<BannerInfoEntity>>(){}.type
            return Gson().fromJson(json,type)
        }

        @TypeConverter
        fun listToJson(list:List<BannerInfoEntity>):String{
            return Gson().toJson(list)
        }
    }
}
