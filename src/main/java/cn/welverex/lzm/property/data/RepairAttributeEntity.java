/*
 * Describes one field of a repair form and carries its current answer. widgetType holds one of the
 * six string constants and decides how RepairAdapter shows the field: TEXT and TEXT_AREA become
 * edit rows, PHOTO maps to view type -1, and the rest become tap-to-select rows. attrValue holds
 * the entered or chosen value, markedWords the hint shown while it is empty, and initData a list
 * of KeyValueEntity entries.
 */
package cn.welverex.lzm.property.data;

import java.util.List;

public class RepairAttributeEntity {

    /**
     * 单行文本
     */
    public static final String TEXT = "text";

    /**
     * 图片
     */
    public static final String PHOTO = "photo";

    /**
     * 单选按钮
     */
    public static final String RADIO = "radio";

    /**
     * 多行文本
     */
    public static final String TEXT_AREA = "textarea";

    /**
     * 日期时间
     */
    public static final String DATE_TIME = "datetime";

    /**
     * 地址
     */
    public static final String ADDRESS = "address";

    private int attrId;
    private String attrCode;
    /**
     * Compared with equals against the constants above; a value outside them, or null, is shown by
     * RepairAdapter as a selection row.
     */
    private String widgetType;
    /**
     * RepairAdapter passes a nonzero value to setMaxLines and ignores 0, the default when the
     * field is never set.
     */
    private int contentLengthLimit;
    private String title;
    /**
     * RepairAdapter uses this as the hint of edit rows and as the placeholder text, in color c7,
     * of selection rows with no value.
     */
    private String markedWords;
    private int attrValueType;
    private int required;
    /**
     * RepairAdapter tests this with TextUtils.isEmpty, so null and "" both count as no value and
     * bring up the markedWords hint.
     */
    private String attrValue;
    private List<KeyValueEntity> initData;

    public int getAttrId() {
        return attrId;
    }

    public void setAttrId(int attrId) {
        this.attrId = attrId;
    }

    public String getAttrCode() {
        return attrCode;
    }

    public void setAttrCode(String attrCode) {
        this.attrCode = attrCode;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public int getContentLengthLimit() {
        return contentLengthLimit;
    }

    public void setContentLengthLimit(int contentLengthLimit) {
        this.contentLengthLimit = contentLengthLimit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMarkedWords() {
        return markedWords;
    }

    public void setMarkedWords(String markedWords) {
        this.markedWords = markedWords;
    }

    public int getAttrValueType() {
        return attrValueType;
    }

    public void setAttrValueType(int attrValueType) {
        this.attrValueType = attrValueType;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public List<KeyValueEntity> getInitData() {
        return initData;
    }

    public void setInitData(List<KeyValueEntity> initData) {
        this.initData = initData;
    }

    /**
     * Lists every field, with initData printed through the list's own toString; string fields are
     * wrapped in single quotes, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "RepairAttributeEntity{" +
                "attrId=" + attrId +
                ", attrCode='" + attrCode + '\'' +
                ", widgetType='" + widgetType + '\'' +
                ", contentLengthLimit=" + contentLengthLimit +
                ", title='" + title + '\'' +
                ", markedWords='" + markedWords + '\'' +
                ", attrValueType=" + attrValueType +
                ", required=" + required +
                ", attrValue='" + attrValue + '\'' +
                ", initData=" + initData +
                '}';
    }
}
