/*
 * Shares one Gson instance that reads and writes dates as "yyyy-MM-dd HH:mm:ss".
 */
package cn.welverex.lzm.common.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Renaming the getter stops it from clashing with getGson on the JVM.
 */
@get:JvmName("gsonValue") val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

fun getGson(): Gson = gson
