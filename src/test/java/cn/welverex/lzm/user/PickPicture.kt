package cn.welverex.lzm.user

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.io.FileOutputStream

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The gallery is a device: after a screen opened its photo dialog (connector's GetPhotoDialog), taps
 * "从相册选择" and hands the gallery's answer, picture files made here, to the app's listener.
 */
fun pickPicture(activity: FragmentActivity, vararg names: String): List<String> {
    Thread.sleep(900) // PictureSelector ignores a second open within 800 ms, as a person can't tap faster
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = activity.supportFragmentManager.findFragmentByTag("GetPhotoDialog") as DialogFragment
    dialog.dialog!!.findViewById<TextView>(cn.welverex.lzm.connector.R.id.tv_from_album).performClick()
    val files = names.map { name ->
        File(activity.cacheDir, name).also { file ->
            FileOutputStream(file).use { Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
    PictureSelectionConfig.listener.onResult(files.mapTo(mutableListOf()) { file ->
        LocalMedia().apply {
            id = file.name.hashCode().toLong()
            path = file.path
            compressPath = file.path
            isCompressed = true
        }
    })
    shadowOf(Looper.getMainLooper()).idle()
    return files.map { it.path }
}
