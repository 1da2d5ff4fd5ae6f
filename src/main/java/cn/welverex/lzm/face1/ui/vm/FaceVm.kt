/*
 * Exposes loading and saving of the face image record to the UI by passing each call to one
 * repository that lives as long as this ViewModel.
 */
package cn.welverex.lzm.face1.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.face1.data.bean.FaceImgRecordBean
import cn.welverex.lzm.face1.data.repo.FaceRepository

class FaceVm : ViewModel() {
    private val faceRepo = FaceRepository()

    fun loadFaceImgRecord(): LiveData<Resource<FaceImgRecordBean>> {
        return faceRepo.loadFaceImgRecord()
    }

    fun putFaceImgRecord(url: String): LiveData<Resource<Map<String, Any>>> {
        return faceRepo.putFaceImgRecord(url)
    }
}
