/*
 * Passes visitor status checks and status changes for a record id to one VisitorRepository and
 * returns its LiveData as is.
 */
package cn.welverex.lzm.ts.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.ts.repo.VisitorRepository

class VisitorVm : ViewModel() {
    /**
     * Built lazily on the first call and reused after that.
     */
    private val repo by lazy {
        VisitorRepository()
    }

    /**
     * 检查访客状态
     */
    fun getVisitStatus(recordId: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.getVisitStatus(recordId)
    }

    /**
     * 改变到访状态
     */
    fun changeVisitStatus(recordId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.changeVisitStatus(recordId, status)
    }
}
