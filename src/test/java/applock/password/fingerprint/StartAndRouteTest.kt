package applock.password.fingerprint

import android.widget.TextSwitcher
import android.widget.TextView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FullscreenActivity
import applock.password.fingerprint.activity.SecurePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SettingsHolder

@RunWith(RobolectricTestRunner::class)
class StartAndRouteTest : AppTestSupport() {
    @Test
    fun freshInstallAsksForAPattern() {
        val launcher = Robolectric.buildActivity(FullscreenActivity::class.java).setup()
        waitUntil { SettingsHolder.loaded }
        val next = shadowOf(launcher.get()).nextStartedActivity
        assertEquals(SecurePasswordActivity::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(SecurePasswordActivity::class.java, next).setup().get()
        val guide = screen.findViewById<TextSwitcher>(R.id.guideTextView).currentView as TextView
        assertEquals(screen.getString(R.string.set_pattern), guide.text.toString())
    }
}
