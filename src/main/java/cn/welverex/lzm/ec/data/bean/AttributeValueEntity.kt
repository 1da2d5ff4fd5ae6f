/*
 * One selectable attribute value, with a UI selection flag kept outside equality and hashing.
 */
package cn.welverex.lzm.ec.data.bean

import java.util.Objects

class AttributeValueEntity {
    var valueId: Int = 0
    var attributeValue: String? = null

    var isSelected = false

    /**
     * Ignores isSelected, so a selected and an unselected copy of the same value compare equal,
     * and hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AttributeValueEntity
        if (valueId != other.valueId || attributeValue != other.attributeValue) return false
        return true
    }

    override fun hashCode(): Int = Objects.hash(valueId,attributeValue)

    override fun toString(): String {
        return "AttributeValueEntity(valueId=$valueId, attributeValue=$attributeValue, isSelected=$isSelected)"
    }

}
