package cn.welverex.lzm.entrance.entity

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class BannerInfoCache {
    var id:Int = 0;

    var bannerDataList:List<BannerInfoEntity>?=null

    constructor()

    constructor(dataList: List<BannerInfoEntity>?) {
        this.bannerDataList = dataList
    }

    class BannerInfoEntityConverter{

        fun JsonToBannerList(json:String):List<BannerInfoEntity>?{
            // An empty string returns null without calling Gson, so an empty stored value reads
            // back as no list.
            if (json.isEmpty()) return null
            // An anonymous TypeToken subclass keeps the List element type, which Gson needs to
            // build BannerInfoEntity items.
            var type = object :TypeToken<List<BannerInfoEntity>>(){}.type
            return Gson().fromJson(json,type)
        }

        fun listToJson(list:List<BannerInfoEntity>):String{
            return Gson().toJson(list)
        }
    }
}
