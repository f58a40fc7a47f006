/*
 * Robolectric tests that inflate the lock screen layout and drive its PIN pad by clicks and its
 * pattern view by a drag. Each listener callback is collected in a list, so a test can check both
 * when a callback fired and how often.
 */
package applock.password.fingerprint

import android.view.LayoutInflater
import android.view.View
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinAndPatternViewTest : AppTestSupport() {
    private val screen: View by lazy { LayoutInflater.from(app).inflate(R.layout.activity_lock, null) }

    @Test
    fun pinPadTakesSixDigitsAndDeletesTheLast() {
        val pad = screen.findViewById<KeyguardPinView>(R.id.keyguard_pin_view)
        val heard = ArrayList<String>()
        pad.setOnPinListener(object : KeyguardPinView.OnPinListener {
            override fun onPinCleared() {}
            override fun onPinComplete(pin: String) { heard.add(pin) }
        })
        "12345".forEach { screen.findViewById<View>(keys[it - '0']).performClick() }
        assertEquals(emptyList<String>(), heard)
        "678".forEach { screen.findViewById<View>(keys[it - '0']).performClick() }
        assertEquals(listOf("123456"), heard)
        assertEquals("123456", pad.pinPasswordView.password)
        screen.findViewById<View>(R.id.delete_button).performClick()
        assertEquals("12345", pad.pinPasswordView.password)
    }

    @Test
    fun dragReportsTheCellsItCrossedInOrder() {
        val view = screen.findViewById<LockPatternView>(R.id.lockPatternView)
        val heard = ArrayList<String>()
        view.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() {}
            override fun onPatternCleared() {}
            override fun onPatternDetected(pattern: String) { heard.add(pattern) }
        })
        // The expected "64258" holds the three drawn points plus 4 and 5, which the test treats as
        // the cells crossed between 6 and 2 and between 2 and 8.
        draw(view, "628")
        assertEquals(listOf("64258"), heard)
    }
}
