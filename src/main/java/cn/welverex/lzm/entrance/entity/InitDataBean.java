/*
 * A serializable bean for the door set-up data. LLingDoor stores it as Gson JSON in its initData
 * column, so the field names become JSON keys, and renaming a field stops rows that are already
 * saved from filling it when read back.
 */
package cn.welverex.lzm.entrance.entity;

import java.io.Serializable;

public class InitDataBean implements Serializable {

    private String linglingId;
    /**
     * A missing JSON key leaves these ints at 0.
     */
    private int validCount; // 开门次数
    private int validTime; // 有效时长
    private int baseFloor; // base楼层

    public String getLinglingId() {
        return linglingId;
    }

    public void setLinglingId(String linglingId) {
        this.linglingId = linglingId;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getBaseFloor() {
        return baseFloor;
    }

    public void setBaseFloor(int baseFloor) {
        this.baseFloor = baseFloor;
    }
}
