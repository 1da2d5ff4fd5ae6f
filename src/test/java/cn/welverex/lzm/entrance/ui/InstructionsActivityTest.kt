/*
 * Taps the instructions text on the door-access screen and checks that InstructionsActivity is
 * started. It then builds that activity from the captured intent, so its setup runs with the
 * extras it was given.
 */
package cn.welverex.lzm.entrance.ui

import android.view.View

import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstructionsActivityTest {

    @Test
    fun theDoorAccessScreenOpensTheInstructions() {
        val server = startBackend()
        val doors = Robolectric.buildActivity(EntranceGuardActivity::class.java).setup().get()

        doors.findViewById<View>(R.id.tvInstructionsDes).performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InstructionsActivity::class.java.name, started.component!!.className)
        // No assertion follows; this step passes as long as creating the screen with that intent
        // does not throw.
        Robolectric.buildActivity(InstructionsActivity::class.java, started).setup()
        stopBackend(server)
    }
}
