/*
 * Carries an action string and an optional payload between components.
 */
package cn.welverex.lzm.express.event

class ExpressEventMessage(val action: String, val obj: Any? = null)
