/*
 * Three application lifecycle hooks; AppProxy calls each collected implementation and logs and
 * skips any that throws.
 */
package cn.welverex.lzm.common.app

import android.app.Application
import android.content.Context

/**
 * Application 的生命周期
 */
interface IAppLifeCycle {
    fun onAttach(base: Context)

    fun onCreate(application: Application)

    fun onTerminate(application: Application)
}
