/*
 * Drives the task screen, which shows task groups that each hold their own nested list of tasks.
 * The first test starts it as the points screen's bubble does and checks the points total and a
 * finished task. It then checks that a task button starts that task's screen, and that a task with
 * rules opens a rule dialog whose button leads on. The second test makes the task request fail and
 * checks that the loading indicator ends up hidden.
 */
package cn.welverex.lzm.member.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.ui.dialog.TaskRuleDialog
import cn.welverex.lzm.member.ui.indiana.IndianaIndexActivity
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.util.concurrent.TimeUnit

/**
 * The tall window lets more task rows be laid out at once, which task() needs because it only sees
 * rows that exist as child views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ExperienceIntegralTaskActivityTest {

    /**
     * Searches each outer row's inner list for a row with the given title and returns the first
     * match. It returns null while that row is not yet loaded or not laid out.
     */
    private fun RecyclerView.task(title: String): View? = children
        .flatMap { it.findViewById<RecyclerView>(R.id.rcv).children }
        .firstOrNull { it.findViewById<TextView>(R.id.tvTitle).text.toString() == title }

    @Test
    fun goJumpsToTheTasksScreenAndATaskWithRulesShowsThemFirst() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        // as the "more" bubble of the points screen opens it
        ExperienceIntegralTaskActivity.lunch(app, ExperienceIntegralTaskActivity.INTEGRAL_VALUE)
        val screen = next(ExperienceIntegralTaskActivity::class.java)
        val groups = screen.findViewById<RecyclerView>(R.id.rcvValue)
        // The 参与积分夺宝 task is awaited because it is the one clicked later, and its presence also
        // means the groups have loaded.
        waitUntil("the task groups") { groups.task("参与积分夺宝") != null }
        assertEquals("2360", screen.findViewById<TextView>(R.id.tvValue).text.toString())
        val done = groups.task("发布动态")!!.findViewById<TextView>(R.id.tvFinish)
        assertEquals("已完成", done.text.toString())
        // A finished task shows 已完成, and its button is disabled.
        assertFalse(done.isEnabled)

        groups.task("每日签到")!!.findViewById<View>(R.id.tvFinish).performClick()
        assertEquals(GetIntegralAty::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Clicking the row itself is what opens the rule dialog for a task that has rules.
        groups.task("参与积分夺宝")!!.performClick()
        val tag = TaskRuleDialog.getTAG()
        waitUntil("the rules") { (screen.supportFragmentManager.findFragmentByTag(tag) as? TaskRuleDialog)?.view != null }
        val rules = (screen.supportFragmentManager.findFragmentByTag(tag) as TaskRuleDialog).requireView()
        val go = rules.findViewById<TextView>(R.id.tvGo)
        assertEquals("去参与话题", go.text.toString())
        go.performClick()
        assertEquals(IndianaIndexActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        stopBackend(server)
    }

    @Test
    fun aFailedTaskLoadEndsTheProgress() {
        val server = startBackend()
        server.fail("/business/v1/ops/membership/tasks", 500, "服务器错误")
        ExperienceIntegralTaskActivity.lunch(RuntimeEnvironment.getApplication(), ExperienceIntegralTaskActivity.INTEGRAL_VALUE)
        val screen = next(ExperienceIntegralTaskActivity::class.java)
        waitUntil("the tasks asked for") { server.log.contains("GET /business/v1/ops/membership/tasks") }
        // After the failed request shows up in the log, settle() and a one-second idle of the main
        // looper let the error be handled. The idle also lets ContentLoadingProgressBar's deferred
        // hide run, since that bar delays hiding until it has been shown for a minimum time.
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, screen.findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility)
        stopBackend(server)
    }
}
