/*
 * Serializable bean for one access group: its id, name, type and the floors reachable from it.
 * LingLingHelper puts groupId into the elevator code and uses 0 when no group is given.
 */
package cn.welverex.lzm.entrance.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 门禁分组（一组电梯 / 门）及其可去的楼层。存在 LLingDoor.groupList 里（Gson JSON）。
 */
public class FloorInfo implements Serializable {

    private int groupId;
    private String groupName;
    /** 分组类型，12 可切换回上一楼层 */
    private int groupType;
    /**
     * Stays null unless setFloorList is called, because no default list is created.
     */
    private List<FloorItem> floorList;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public List<FloorItem> getFloorList() {
        return floorList;
    }

    public void setFloorList(List<FloorItem> floorList) {
        this.floorList = floorList;
    }
}
