/*
 * Opens the change-password screen over a stored PIN and pattern. The new secret must be entered
 * twice, and a mismatch shows an error after which the user can retry a second later. Success
 * finishes the screen and rewrites only the changed secret, with the matching mode. The "type"
 * extra picks the layout: 0 opens on the pattern with a switch to the PIN pad, 1 opens on the PIN
 * pad, and 2 opens on the pattern, with the switch hidden for both 1 and 2.
 */
package applock.password.fingerprint

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.ModifyPasswordActivity
import applock.password.fingerprint.data.LockDatabase
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.LockSettings
import unnamed.SettingsHolder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ModifyPasswordTest : AppTestSupport() {
    /**
     * Set by open, which each test must call before anything else.
     */
    private lateinit var screen: ModifyPasswordActivity

    /** Stores [pin] and [pattern] with [mode], then opens the change screen with [type]. */
    private fun open(pin: String, pattern: String, mode: Int, type: Int) {
        runBlocking { LockDatabase.get().passwordDao().insert(LockSettings(pin, pattern, mode, null, null)) }
        // The screen is built only after the settings holder has loaded, so it starts from the
        // stored row.
        waitUntil { SettingsHolder.loaded }
        val intent = Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity::class.java).putExtra("type", type)
        screen = Robolectric.buildActivity(ModifyPasswordActivity::class.java, intent).setup().get()
    }

    private fun view(id: Int) = screen.findViewById<View>(id)

    /**
     * Each character indexes the pad's buttons, so '7' presses buttons[7].
     */
    private fun enterPin(pin: String) = pin.forEach { (view(R.id.keyguard_pin_view) as KeyguardPinView).buttons[it - '0'].performClick() }

    /** Draws through the cells of [pattern] (0 to 8, row by row). */
    private fun drawPattern(pattern: String) {
        val grid = view(R.id.lockPatternView) as LockPatternView
        // Cell c maps to the centre of column c % 3 and row c / 3. For cell 4 that is width * 1.5
        // / 3 and height * 1.5 / 3, the middle of the grid.
        val points = pattern.map { (it - '0').let { c -> floatArrayOf(grid.width * (c % 3 + 0.5f) / 3, grid.height * (c / 3 + 0.5f) / 3) } }
        // The first point is a down and each later point a move; the up follows on the last point.
        points.forEachIndexed { i, p -> grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, p[0], p[1], 0)) }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points.last()[0], points.last()[1], 0))
    }

    /** Robolectric's ViewAnimator shadow does not track the switcher's next view, so both of its texts are read. */
    private fun guideShows(text: Int): Boolean {
        val guide = view(R.id.guideTextView) as TextSwitcher
        return List(guide.childCount) { (guide.getChildAt(it) as TextView).text.toString() }.contains(screen.getString(text))
    }

    /**
     * The single row is read as PIN, pattern and mode, with the mode compared as a string.
     */
    private fun stored() = rows("SELECT pinCode, pattern, mode FROM PasswordInfo").single()

    /**
     * Advances the main looper by one second, enough for the switch to the pad and for the
     * mismatch reset in these tests.
     */
    private fun afterOneSecond() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    @Test
    fun pinEnteredTwiceIsStoredKeepingThePattern() {
        // Empty PIN, pattern 0125, mode 2 and type 0, so the grid shows first and the switch leads
        // to the pad.
        open("", "0125", 2, 0)
        assertEquals(View.VISIBLE, view(R.id.lockPatternView).visibility)
        view(R.id.switchView).performClick()
        afterOneSecond()
        assertEquals(View.VISIBLE, view(R.id.keyguard_pin_view).visibility)
        enterPin("111111")
        enterPin("222222")
        // A different second PIN shows the mismatch text. The first PIN stays the one to confirm,
        // so a single entry of 111111 afterwards completes the change.
        assertTrue(guideShows(R.string.pin_not_match))
        afterOneSecond()
        enterPin("111111")
        assertTrue(screen.isFinishing)
        // The pattern is kept, and the mode becomes 1 for the PIN.
        waitUntil { stored() == listOf("111111", "0125", "1") }
    }

    @Test
    fun patternEnteredTwiceIsStoredKeepingThePinAndTheSwitchIsHidden() {
        open("123456", "", 1, 2)
        assertEquals(View.INVISIBLE, view(R.id.switchView).visibility)
        drawPattern("0125")
        // A shorter, different pattern gives the mismatch, and the screen must stay open once the
        // error clears.
        drawPattern("036")
        assertTrue(guideShows(R.string.pattern_not_match))
        afterOneSecond()
        assertFalse(screen.isFinishing)
        drawPattern("0125")
        assertTrue(screen.isFinishing)
        // The PIN is kept, and the mode becomes 2.
        waitUntil { stored() == listOf("123456", "0125", "2") }
    }

    @Test
    fun pinTypeHidesTheSwitchAndTheBackArrowCloses() {
        open("123456", "", 1, 1)
        assertEquals(View.INVISIBLE, view(R.id.switchView).visibility)
        assertEquals(View.VISIBLE, view(R.id.keyguard_pin_view).visibility)
        view(R.id.backImageView).performClick()
        assertTrue(screen.isFinishing)
    }
}
