/*
 * Declares SpecificationsAddViewKt as an empty class with no members.
 */
package cn.welverex.lzm.ec.ui.weidge

class SpecificationsAddViewKt {
}
