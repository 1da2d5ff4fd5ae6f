/*
 * Immutable form-record data that implements Serializable, so a whole record can travel through
 * Java serialization, such as an Intent extra.
 */
package cn.welverex.lzm.ts.bean

import java.io.Serializable

/**
 * As a data class, equality and hashing use all seven fields, and recordContent stays raw JSON
 * text that is not parsed here.
 */
data class FormRecordEntity (
    /**
     * 表单记录id
     */
    val recordId: Int,
    
    /**
     * 表单模板id
     */
    val templateId: Int,
    
    /**
     * 表单模板key
     */
    val templateKey: Int,
    
    /**
     * 分类名称
     */
    val categoryName: String,
    
    /**
     * 表单名称
     */
    val templateName: String,
    
    /**
     * 详细信息json，格式：{"title":"","value":""}
     */
    val recordContent: String,
    
    /**
     * 创建时间
     */
    val createdAt: Long
    
): Serializable
