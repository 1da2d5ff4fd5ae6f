/*
 * Shows a locally stored splash image: setup asks FileUtl for the splash file and, only when that
 * file exists, loads it into the ivSplash view through Coil.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.content.Context
import android.os.SystemClock
import android.widget.ImageView
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.util.FileUtl
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 开屏页
 *
 */
class SplashFragment : BaseFragment(R.layout.fragment_splash) {
    override fun setup() {
        val file: File = FileUtl.getSplashFile(activity as Context)
        // When the file is missing, setup returns without starting a coroutine or loading
        // anything.
        if (file.exists()) {
            GlobalScope.launch(Dispatchers.Main) {
                withContext(context = Dispatchers.IO) {
                    SystemClock.sleep(1500L)
                }
            }
            requireView().findViewById<ImageView>(R.id.ivSplash).also {
                // Coil's enqueue loads the file asynchronously and sets the result on the same
                // ImageView through target(it).
                Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context).data(file).target(it).build())
            }
        }
    }
}
