package applock.password.fingerprint

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import applock.password.fingerprint.activity.FullscreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SettingsHolder

/**
 * README's start command, not a test: starts the app as the launcher does, waits for the settings
 * to load, follows the route and prints the screen reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTestSupport() {
    @Test
    fun start() {
        val launcher = Robolectric.buildActivity(FullscreenActivity::class.java).setup()
        waitUntil { SettingsHolder.loaded }
        val next = shadowOf(launcher.get()).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        println("Screen: " + screen.javaClass.simpleName)
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(screen.window.decorView).forEach { println("  " + it) }
    }
}
