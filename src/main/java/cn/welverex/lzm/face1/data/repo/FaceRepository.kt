/*
 * Repository that reads and replaces the current user's face image record. Each method wraps a
 * FaceService call in an anonymous NetworkBoundResource2, passes it through RetrofitManager.exec
 * in loadFromNet, and returns the resulting LiveData of Resource.
 */
package cn.welverex.lzm.face1.data.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.face1.data.bean.FaceImgRecordBean
import cn.welverex.lzm.face1.data.service.FaceService

import com.google.gson.Gson

class FaceRepository {

    /**
     * Created when the repository is constructed, so each FaceRepository has its own service
     * proxy.
     */
    val service = RetrofitManager.create(FaceService::class.java)

    private val gson by lazy {
        Gson()
    }

    /**
     * 获取自己的人脸识别记录
     */
    fun loadFaceImgRecord(): LiveData<Resource<FaceImgRecordBean>> {
        return object : NetworkBoundResource2<FaceImgRecordBean>() {
            override fun loadFromNet(): LiveData<NetResp<FaceImgRecordBean>> {
                return RetrofitManager.exec(service.loadFaceImgRecord())
            }

        }.asLiveData()
    }

    /**
     * 修改自己的人脸识别记录
     */
    fun putFaceImgRecord(url: String): LiveData<Resource<Map<String, Any>>> {
        // The single key matches FaceImgRecordBean's field name, so the PUT body has the same
        // shape as the record that is read back.
        val body = mutableMapOf<String, String>()
        body["faceImage"] = url

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.putFaceImg(body))
            }
        }.asLiveData()
    }
}
