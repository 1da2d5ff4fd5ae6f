/*
 * Attribute with its possible values and the currently chosen value, whose equality and hashing
 * ignore the option list. Gson can fill the fields through AttributeDetailEntityConverters.
 */
package cn.welverex.lzm.ec.data.bean

import java.util.Objects

class AttributeDetailEntity {
    var attributeId: Int = 0
    var attributeName: String? = null
    var attributeValues: List<AttributeValueEntity> = emptyList()

    var selectValue: AttributeValueEntity? = null

    /**
     * Compares attributeId, attributeName and selectValue only, so details with different
     * attributeValues lists but the same selection are equal; selectValue comparison ignores its
     * isSelected flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AttributeDetailEntity
        if (attributeId != other.attributeId) return false
        if (attributeName != other.attributeName) return false
        return selectValue == other.selectValue
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int  = Objects.hash(attributeId,attributeName,selectValue)


    override fun toString(): String {
        return "AttributeDetailEntity(attributeId=$attributeId, attributeName=$attributeName, attributeValues=$attributeValues, selectValue=$selectValue)"
    }

}
