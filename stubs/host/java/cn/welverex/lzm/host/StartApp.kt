/*
 * The host for the start command (Android is the host, and Robolectric is Android here): it
 * starts the backend stand-in on 127.0.0.1 and points the app at it, lets Robolectric create
 * BaseApp from the manifest, launches the manifest's launcher activity as a phone would, and
 * follows the screens the program itself opens. On the log-in screen it logs in as the first user
 * the stand-in knows (stubs/server/data/users.json). On the home page it then taps the menus in
 * HOME_MENUS, one after another. For each screen it prints the visible texts and writes a PNG to
 * target/screens/.
 *
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package cn.welverex.lzm.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import java.io.File
import java.io.FileOutputStream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val out = File("target/screens")

    @Test
    fun run() {
        val server = ParkBackend.start()
        System.setProperty(UrlManager.SERVER_URL_PROPERTY, server.baseUrl())
        out.mkdirs()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        var home: Activity? = null
        while (intent != null && screen < MAX_SCREENS) {
            val activity = open(intent)
            screen++
            report(screen, activity)
            logIn(activity, server)
            home = activity
            intent = shadowOf(app).nextStartedActivity
        }
        home?.let { page ->
            HOME_MENUS.forEach { title ->
                var item: View? = find(page.window.decorView, title)
                while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
                println("   [tap $title on the home page]")
                item?.performClick()
                settle()
                shadowOf(app).nextStartedActivity?.let { report(++screen, open(it)) }
            }
        }
        println("backend requests: ${server.log}")
        server.stop()
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /** Types the known user's phone and password into a log-in screen and taps its button. */
    private fun logIn(activity: Activity, server: BackendServer) {
        fun view(name: String): View? =
            activity.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))
        val phone = view("etPhone") as? TextView ?: return
        val user = server.data("/users").asJsonArray[0].asJsonObject
        phone.text = user["phone"].asString
        (view("etPassword") as TextView).text = user["password"].asString
        println("   [log in as ${user["phone"].asString}]")
        view("btnLogin")!!.performClick()
        settle()
    }

    /** Lets posted work and the backend's replies arrive. */
    private fun settle() {
        val end = System.currentTimeMillis() + SETTLE_MS
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun report(screen: Int, activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen $screen: $name")
        val root = activity.window.decorView
        texts(root).forEach { println("   $it") }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("   [dialog]")
            dialog.window?.decorView?.let { view -> texts(view).forEach { println("   $it") } }
        }
        val file = File(out, String.format("%02d-%s.png", screen, name))
        png(root, file)
        println("   -> ${file.path}")
    }

    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val found = mutableListOf<String>()
        if (view is TextView && !view.text.isNullOrBlank()) found.add(view.text.toString())
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) found.addAll(texts(view.getChildAt(i)))
        }
        return found
    }

    private fun png(view: View, file: File) {
        if (view.width == 0 || view.height == 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        private const val MAX_SCREENS = 8
        private val HOME_MENUS = listOf("快递服务", "门禁通行", "发现")
        private const val SETTLE_MS = 3000L
    }
}
