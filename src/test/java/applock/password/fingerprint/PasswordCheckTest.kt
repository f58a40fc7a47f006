/*
 * Checks the password screen opened with an Intent for SecurePasswordActivity. It shows the PIN
 * pad or the pattern grid according to the stored mode, and a wrong entry gives an error text that
 * goes back to the prompt after a second. The right entry moves on to the permission screen. When
 * both PIN and pattern are stored, the switch button flips between pad and grid. Each test stores
 * its password before opening the screen.
 */
package applock.password.fingerprint

import android.content.Intent
import android.os.Looper
import android.view.View
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.PermissionActivity
import applock.password.fingerprint.activity.SecurePasswordActivity
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.LockSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasswordCheckTest : AppTestSupport() {
    private fun screen() = open(Intent(app, SecurePasswordActivity::class.java))

    @Test
    fun storedPinIsAskedAndChecked() {
        // PIN only with mode 1, so the pad is shown.
        storePassword(LockSettings("123456", null, 1, null, null))
        val screen = screen()
        val pad = screen.findViewById<KeyguardPinView>(R.id.keyguard_pin_view)
        assertEquals(View.VISIBLE, pad.visibility)
        assertEquals(app.getString(R.string.enter_pin), guide(screen))
        type(screen, "654321")
        assertEquals(app.getString(R.string.wrong_pin), guide(screen))
        // A wrong PIN opens no next screen.
        assertNull(nextScreen(screen))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After one second the entered digits are cleared and the prompt returns.
        assertEquals("", pad.pinPasswordView.password)
        assertEquals(app.getString(R.string.enter_pin), guide(screen))
        type(screen, "123456")
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun storedPatternIsAskedAndChecked() {
        // Pattern only with mode 2, so the grid is shown.
        storePassword(LockSettings(null, "0124", 2, null, null))
        val screen = screen()
        val view = screen.findViewById<LockPatternView>(R.id.lockPatternView)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(app.getString(R.string.enter_your_pattern), guide(screen))
        draw(view, "0125")
        assertEquals(app.getString(R.string.pattern_wrong), guide(screen))
        // A wrong drawing puts the grid in Wrong mode, and a second later it is back in Correct.
        assertEquals(LockPatternView.DisplayMode.Wrong, view.displayMode)
        assertNull(nextScreen(screen))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LockPatternView.DisplayMode.Correct, view.displayMode)
        assertEquals(app.getString(R.string.enter_your_pattern), guide(screen))
        draw(view, "0124")
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
    }

    @Test
    fun switchFromThePinPadShowsThePatternAndBack() {
        storePassword(LockSettings("123456", "0124", 1, null, null))
        val screen = screen()
        val pad = screen.findViewById<KeyguardPinView>(R.id.keyguard_pin_view)
        val grid = screen.findViewById<LockPatternView>(R.id.lockPatternView)
        // A second of looper time passes after each switch before the visibilities are read; the
        // hidden view is INVISIBLE, not GONE.
        screen.findViewById<View>(R.id.switchView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.INVISIBLE, pad.visibility)
        screen.findViewById<View>(R.id.switchView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, pad.visibility)
        assertEquals(View.INVISIBLE, grid.visibility)
    }
}
