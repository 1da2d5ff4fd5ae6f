/*
 * A serializable value that pairs a floor number with its display name, compared and hashed by
 * both fields, with a null name handled as a value of its own.
 */
package cn.welverex.lzm.entrance.entity;

import java.io.Serializable;

public class FloorItem implements Serializable {

    private int actualFloorNo;//楼层号
    private String floorName;//楼层名称

    /**
     * Leaves actualFloorNo at 0 and floorName null until the setters are called.
     */
    public FloorItem() {
    }

    public FloorItem(int actualFloorNo, String floorName) {
        this.actualFloorNo = actualFloorNo;
        this.floorName = floorName;
    }

    public int getActualFloorNo() {
        return actualFloorNo;
    }

    public void setActualFloorNo(int actualFloorNo) {
        this.actualFloorNo = actualFloorNo;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloorItem floorItem = (FloorItem) o;

        if (actualFloorNo != floorItem.actualFloorNo) return false;
        // Two items whose names are both null count as equal when their floor numbers match.
        return floorName != null ? floorName.equals(floorItem.floorName) : floorItem.floorName == null;
    }

    @Override
    public int hashCode() {
        int result = actualFloorNo;
        // A null name adds 0; for example, floor 3 with a null name hashes to 31 * 3 + 0 = 93.
        result = 31 * result + (floorName != null ? floorName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FloorItem{" +
                "actualFloorNo=" + actualFloorNo +
                ", floorName='" + floorName + '\'' +
                '}';
    }
}
