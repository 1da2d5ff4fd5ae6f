/*
 * ViewModel that loads a ScanEntity by its md5 key through a ScanRepo, which is created on the
 * first loadScan call.
 */
package cn.welverex.lzm.common.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.repo.ScanRepo
import cn.welverex.lzm.common.data.scan.ScanEntity

class ScanVm: ViewModel() {
    private val scanRepo by lazy { ScanRepo() }

    fun loadScan(md5Key: String): LiveData<Resource<ScanEntity>> {
        return scanRepo.loadScan(md5Key)
    }
}
