/*
 * Process-wide singleton with two fixed thread pools: addTask feeds one sized at three threads per
 * available processor, addWorkTask one at two per processor, e.g. 24 and 16 threads on 8 cores.
 */
package cn.welverex.lzm.common.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadPool private constructor() {
    private val service: ExecutorService
    private val workExecutor: ExecutorService

    fun addTask(runnable: Runnable?) {
        service.execute(runnable)
    }

    fun addWorkTask(runnable: Runnable?){
        workExecutor.execute(runnable)
    }

    companion object {
        val instance = ThreadPool()
    }

    init {
        val processors = Runtime.getRuntime().availableProcessors()
        service = Executors.newFixedThreadPool(processors * 3)
        workExecutor = Executors.newFixedThreadPool(processors * 2)
    }
}
