/*
 * Runs one shell command through /system/bin/sh and collects its output. The command and an exit
 * line are written to the shell's stdin. Stdout is read on the calling thread while a second
 * thread drains stderr, and the exit code is read only after both streams end. The result is (exit
 * code was 0, stdout lines, stderr lines); any exception yields false with whatever lines were
 * read so far, and the finally block releases every stream and the process.
 */
package cn.welverex.lzm.ec.util

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

/**
 * 使用shell执行命令
 */
fun execCommand(command: String): Triple<Boolean, List<String>, List<String>> {
    var process: Process? = null
    var os: OutputStream? = null
    var dataOs: DataOutputStream? = null

    var errorStream: InputStream? = null
    var errorInputStreamReader: InputStreamReader? = null
    var errorReader: BufferedReader? = null

    var inputStream: InputStream? = null
    var inputStreamReader: InputStreamReader? = null
    var reader: BufferedReader? = null

    val successList = mutableListOf<String>()
    val errorList = mutableListOf<String>()

    val result: Int
    try {
        process = Runtime.getRuntime().exec("/system/bin/sh")
        os = process.outputStream
        dataOs = DataOutputStream(os)
        errorStream = process.errorStream
        errorInputStreamReader = InputStreamReader(errorStream)
        errorReader = BufferedReader(errorInputStreamReader)
        inputStream = process.inputStream
        inputStreamReader = InputStreamReader(inputStream)
        reader = BufferedReader(inputStreamReader)

        dataOs.write(command.toByteArray())
        dataOs.writeBytes("\n")
        dataOs.flush()
        // Without exit the shell would keep waiting for input, stdout would never reach end of
        // stream, and the read loop below would block.
        dataOs.writeBytes("exit\n")  //提交命令
        dataOs.flush()

        //获取命令后错误返回值
        val errReader: BufferedReader = errorReader
        // Stderr is drained at the same time, so a command that writes many errors cannot fill
        // that pipe and stall while this thread is still waiting for stdout to end.
        val errorThread = Thread {
            try {
                var errLine = errReader.readLine()
                while (errLine != null) {
                    errorList.add(errLine)
                    errLine = errReader.readLine()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        errorThread.start()
        //获取命令执行后真机内容的返回值
        var line = reader.readLine()
        while (line != null) {
            successList.add(line)
            line = reader.readLine()
        }
        // Joining before the lists are returned ensures the other thread has finished adding to
        // errorList.
        errorThread.join()

        //获取执行返回值，当执行结束时才会返回
        result = process.waitFor()
    } catch (e: Exception) {
        e.printStackTrace()
        // The finally block still runs before this value is returned.
        return Triple(false, successList, errorList)
    } finally {
        try {
            if (os != null) {
                os.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            if (dataOs != null) {
                dataOs.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            errorStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            errorInputStreamReader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            errorReader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            inputStreamReader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            reader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            process?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return Triple(result == 0, successList, errorList)
}
