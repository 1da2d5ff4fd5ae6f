/*
 * Keeps one cached record per table on top of EntranceDao. Each save clears the table and inserts
 * the given object, each load returns the first row or null, and each clear empties the table. The
 * DAO is fetched lazily from the shared EntranceDb, so the first call opens the database on the
 * calling thread.
 */
package cn.welverex.lzm.entrance.dao

import cn.welverex.lzm.entrance.entity.BannerInfoCache
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor

class EntranceDbUtil {

    companion object {

        private val dao by lazy {
            EntranceDb.instance.entranceDao()
        }

        /**
         * A null status is ignored and leaves the stored one in place.
         */
        fun saveGuardStatus(status: GuardStatus?) {
            status ?: return
            val statusList = dao.getGuardStatus()
            if (!statusList.isNullOrEmpty()) {
                dao.deleteAllGuardStatus()
            }
            dao.insertGuardStatus(status)
        }

        fun loadGuardStatus(): GuardStatus? {
            val statusList = dao.getGuardStatus()
            return if (statusList.isNullOrEmpty()) null else statusList[0]
        }

        fun clearGuardStatus() {
            dao.deleteAllGuardStatus()
        }


        fun saveLLingDoor(door: LLingDoor?) {
            door ?: return
            val doorList = dao.getLLingDoor()
            if (!doorList.isNullOrEmpty()) {
                // Goes through clearLLingDoor, which runs the same delete-all as the other tables.
                clearLLingDoor()
            }
            dao.insertLLingDoor(door)
        }

        fun loadLLingDoor(): LLingDoor? {
            val doorList = dao.getLLingDoor()
            return if (doorList.isNullOrEmpty()) null else doorList[0]
        }

        fun clearLLingDoor() {
            dao.deleteAllLLingDoor()
        }


        fun saveBanner(info: BannerInfoCache?) {
            info ?: return
            // Only a non-null, non-empty bannerDataList replaces the cache; an empty list keeps
            // the previous banners.
            info.bannerDataList?.let {
                if (it.isNotEmpty()) {
                    val bannerInfos = dao.getBanner()
                    if (!bannerInfos.isNullOrEmpty()) {
                        dao.deleteAllBanner()
                    }
                    dao.insertBannerInfo(info)
                }
            }
        }

        fun loadBanner(): BannerInfoCache? {
            val infoList = dao.getBanner()
            return if (infoList.isNullOrEmpty()) null else infoList[0]

        }

        fun clearBanner() {
            dao.deleteAllBanner()
        }
    }
}
