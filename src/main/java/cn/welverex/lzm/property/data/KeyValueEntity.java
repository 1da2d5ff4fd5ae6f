package cn.welverex.lzm.property.data;

/**
 * A key shown to the user and the value sent for it; nodeDes is the handling note of a detail row.
 */
public class KeyValueEntity {

    private String key;
    private String value;
    private String nodeDes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNodeDes() {
        return nodeDes;
    }
}
