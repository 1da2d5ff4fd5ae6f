/*
 * Keeps a short history of car plates in the local Room table and tracks which plate is selected.
 * Every call goes straight to the DAO on the calling thread.
 */
package cn.welverex.lzm.parking.dao

import cn.welverex.lzm.parking.bean.CarPlateNumber

class CarPlateDbUtil {

    companion object {

        private val dao: CarPlateNumberDao by lazy {
            CarPlateNumberDb.instance.carPlateNumberDao()
        }

        fun clearNumbers() {
            dao.deleteAll()
        }

        /**
         * getSelected is capped at one row, so this returns the newest selected plate, or null
         * when none is flagged.
         */
        fun findSelected(): CarPlateNumber? {
            val selected = dao.getSelected()
            return if (selected.isEmpty()) {
                null
            } else {
                selected.first()
            }
        }

        fun save(car: CarPlateNumber) {
            // The !! means province, abbreviation and number must all be non-null, or save throws.
            // Removing an existing match first means re-saving a known plate does not evict
            // another plate.
            val list = dao.findOne(car.province!!, car.abbreviation!!, car.number!!)
            if (list.isNotEmpty()) {
                dao.delete(list)
            }

            val allNumbers = dao.getAllNumber()
            // Only the four most recent rows stay before the insert, so five plates are kept.
            if (allNumbers.size >= 5) {
                // With 5 rows stored, index 4, the oldest by last_use_time, is deleted, leaving 4,
                // and the insert brings the count back to 5.
                dao.delete(allNumbers.subList(4, allNumbers.size))
            }

            dao.insert(car)

            // This runs after the insert because setSelected only flags rows already stored.
            setSelected(car)
        }

        /**
         * Rewrites every row, so only rows matching all three plate fields end up selected, and
         * all others are cleared.
         */
        fun setSelected(car: CarPlateNumber) {
            dao.getAllNumber().forEach {
                it.selected = it.province == car.province && it.abbreviation == car.abbreviation && it.number == car.number
                dao.update(it)
            }
        }

        fun getAllNumber(): List<CarPlateNumber> {
            return dao.getAllNumber()
        }

    }
}
