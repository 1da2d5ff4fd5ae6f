/*
 * ViewModel that hands guard status, floor info and banner loading to one EntranceRepository,
 * created on first use.
 */
package cn.welverex.lzm.entrance.ui.vm

import androidx.lifecycle.ViewModel

import cn.welverex.lzm.entrance.repo.EntranceRepository

class EntranceVm : ViewModel() {
    private val repo by lazy {
        EntranceRepository()
    }

    /**
     * These are getters, so each read calls the repository again.
     */
    val guardStatus get() = repo.getGuardStatus()
    val floorInfo get() = repo.getFloorInfo()
    fun loadBanner(type: Int) = repo.loadBanner(type)
}
