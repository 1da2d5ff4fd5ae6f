/*
 * Saves the selected group and, for each group, a current floor id, a previous floor id and floor
 * names, all through SpAccessor. Each key is built by filling the group id, and the floor where
 * needed, into a format template. As a result, every group and floor has its own entry.
 */
package cn.welverex.lzm.entrance.utils

import cn.welverex.lzm.common.data.SpAccessor

object FloorStorage {
    private const val FLOOR_NAME = "group_%s_floor_%s"
    private const val FLOOR_NAME_PRE = "pre_group_%s_floor_%s"
    private const val SELECTED_FOOLR = "%s_group_floor"
    private const val SELECTED_FOOLR_PRE = "%s_group_floor_pre"

    private const val SELECTED_GROUP = "selected_group"
    /**
     * The int getters return this when nothing is stored. The name getters return an empty string
     * instead.
     */
    const val DEFAULT_NONE = -3000

    /**
     * @return DEFAULT_NONE if no group has been selected
     */
    fun getSelectedGroup(): Int {
        return SpAccessor.getInt(SELECTED_GROUP, DEFAULT_NONE)
    }

    fun setSelectedGroup(groupId: Int) {
        SpAccessor.put(SELECTED_GROUP, groupId)
    }

    fun getFloorId(groupId: Int): Int {
        // For example, groupId 5 reads the key "5_group_floor".
        return SpAccessor.getInt(String.format(SELECTED_FOOLR, groupId), DEFAULT_NONE)
    }

    fun setFloorId(groupId: Int, floor: Int) {
        SpAccessor.put(String.format(SELECTED_FOOLR, groupId), floor)
    }

    /**
     * The previous floor has its own key, so setting one floor id never changes the other.
     */
    fun getPreFloorId(groupId: Int): Int {
        return SpAccessor.getInt(String.format(SELECTED_FOOLR_PRE, groupId), DEFAULT_NONE)
    }

    fun setPreFloorId(groupId: Int, floor: Int) {
        SpAccessor.put(String.format(SELECTED_FOOLR_PRE, groupId), floor)
    }

    fun setFloorName(groupId: Int, floor: Int, name: String) {
        // For example, groupId 2 and floor 7 give the key "group_2_floor_7". The previous-name key
        // is the same with "pre_" in front.
        SpAccessor.put(String.format(FLOOR_NAME, groupId, floor), name)
    }

    fun getFloorName(groupId: Int, floor: Int): String {
        return SpAccessor.getString(String.format(FLOOR_NAME, groupId, floor), "")
    }

    fun setPreFloorName(groupId: Int, floor: Int, name: String) {
        SpAccessor.put(String.format(FLOOR_NAME_PRE, groupId, floor), name)
    }

    fun getPreFloorName(groupId: Int, floor: Int): String {
        return SpAccessor.getString(String.format(FLOOR_NAME_PRE, groupId, floor), "")
    }
}
