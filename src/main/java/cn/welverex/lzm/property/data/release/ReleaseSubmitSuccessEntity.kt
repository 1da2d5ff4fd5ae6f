/*
 * Holds a submitted release's application id, validity range text and property contact.
 */
package cn.welverex.lzm.property.data.release

data class ReleaseSubmitSuccessEntity(val applicationId: Int,val effectiveTimeRange: String,val propertyContact: String)
