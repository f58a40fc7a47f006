/*
 * Walks through setting the first pattern on a launched screen. The first drawing asks for
 * confirmation, and a matching second drawing opens the permission screen and stores the pattern
 * with mode 2. A mismatch shows an error that returns to the confirm prompt after a second. Back
 * after the first drawing starts over instead of closing the screen. Stored rows are read with
 * SQL, and each check waits until the expected rows appear.
 */
package applock.password.fingerprint

import android.content.pm.PackageInfo
import android.os.Looper
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstPasswordTest : AppTestSupport() {
    /**
     * Each row is read as pattern then mode, so a stored pattern gives listOf("0124", "2").
     */
    private fun password() = rows("SELECT pattern, mode FROM PasswordInfo")

    @Test
    fun patternDrawnTwiceIsStoredAndPermissionsAreNext() {
        // One installed package is put in place first, and after setup the app table must hold
        // exactly that package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val screen = open(launch())
        draw(screen, "0124")
        assertEquals(app.getString(R.string.confirm_pattern), guide(screen))
        draw(screen, "0124")
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
        waitUntil { password().isNotEmpty() }
        assertEquals(listOf(listOf("0124", "2")), password())
        waitUntil { rows("SELECT packageName FROM AppMeta").isNotEmpty() }
        assertEquals(listOf(listOf("com.whatsapp")), rows("SELECT packageName FROM AppMeta"))
    }

    @Test
    fun aDifferentSecondPatternIsRefusedAndTheFirstKept() {
        val screen = open(launch())
        draw(screen, "0124")
        draw(screen, "0125")
        assertEquals(app.getString(R.string.pattern_not_match), guide(screen))
        assertNull(nextScreen(screen))
        // One second of main-looper time is enough for the error text to go back to the confirm
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.confirm_pattern), guide(screen))
        // The first pattern is still the one to match, so redrawing 0124 completes the setup
        // without a new first drawing.
        draw(screen, "0124")
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
        waitUntil { password() == listOf(listOf("0124", "2")) }
    }

    @Test
    fun backAfterTheFirstPatternStartsOver() {
        val screen = open(launch())
        draw(screen, "0124")
        // Back at this step resets the screen to the first drawing and leaves the activity
        // running.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(app.getString(R.string.set_pattern), guide(screen))
        draw(screen, "3678")
        assertEquals(app.getString(R.string.confirm_pattern), guide(screen))
        draw(screen, "3678")
        waitUntil { password() == listOf(listOf("3678", "2")) }
    }
}
