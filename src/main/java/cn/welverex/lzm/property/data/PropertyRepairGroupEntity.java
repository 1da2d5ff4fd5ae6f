/*
 * Groups repair form attributes under an int id: groudId identifies the group and attributes holds
 * its fields, the same RepairAttributeEntity type that RepairAdapter renders.
 */
package cn.welverex.lzm.property.data;

import java.util.List;

public class PropertyRepairGroupEntity {

    private int groudId;
    private List<RepairAttributeEntity> attributes;

    public int getGroudId() {
        return groudId;
    }

    public void setGroudId(int groudId) {
        this.groudId = groudId;
    }

    public List<RepairAttributeEntity> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<RepairAttributeEntity> attributes) {
        this.attributes = attributes;
    }
}
