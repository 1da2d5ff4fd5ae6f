/*
 * Opens the video player directly with a video URL and a 1920 by 1080 size in its extras, the way
 * a post's video or the publish preview would. It checks that a wider-than-tall video turns the
 * screen to landscape and full screen and then starts playing. No stub backend is started, and
 * playback goes through Robolectric's ShadowMediaPlayer.
 */
package cn.welverex.lzm.ugc.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import com.dueeeke.videoplayer.player.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    @Test
    fun aWideVideoPlaysFullScreenInLandscape() {
        // ShadowMediaPlayer needs media info before it can prepare a source; this provider answers
        // every source with a 10 000 ms clip and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // as a post's video or the publish dialog's preview opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("ugc_video_url", "https://oss.example/ugc/video/walk.mp4")
            .putExtra("videoWidth", 1920).putExtra("videoHeight", 1080)
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val player = screen.findViewById<VideoView<*>>(R.id.player)

        // 1920 is wider than 1080, so the player is expected to request landscape right away
        // during setup.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        assertTrue(player.isFullScreen)
        waitUntil("the video playing") { player.isPlaying }
    }
}
