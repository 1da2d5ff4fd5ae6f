/*
 * Holds a form template's key, revision, id, names and field list, all Serializable together.
 */
package cn.welverex.lzm.connector.form

import java.io.Serializable

data class FormTemplateDetailEntity(
        val fields: List<FormTemplateEntity>,
        val templateKey: Int,
        val templateRev: Int,
        val templateId: Int,
        val templateName: String?,
        val categoryName: String?
) : Serializable
