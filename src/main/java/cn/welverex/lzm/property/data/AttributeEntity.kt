package cn.welverex.lzm.property.data

/**
 * One submitted form attribute: the attribute code and its value.
 */
data class AttributeEntity(val attrCode: String?, val value: String?)
