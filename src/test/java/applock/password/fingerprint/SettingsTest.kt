/*
 * Robolectric tests of the settings tab in the home screen. Each test first writes a lock setting
 * and a stored password to the database and waits until SettingsHolder reflects both. It then
 * opens the tab and checks three things: that its rows show those values, that its dialogs offer
 * the expected choices, and that a pick is written back to the LockSetting table or starts the
 * right screen. Checks on stored values poll with waitUntil instead of asserting once.
 */
package applock.password.fingerprint

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FakeAppIconActivity
import applock.password.fingerprint.activity.HomeActivity
import applock.password.fingerprint.activity.ModifyPasswordActivity
import applock.password.fingerprint.data.LockDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.LockSetting
import unnamed.LockSettings
import unnamed.SettingsHolder

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestSupport() {
    private lateinit var home: HomeActivity
    private lateinit var screen: View

    /** Stores the fingerprint switch off, vibrate and invisible on, re-lock after 60 s and a pattern, then opens the settings tab. */
    private fun openSettings() {
        val stored = LockSetting(fingerprint = false, vibrate = true, invisible = true, reLockTime = 60)
        runBlocking {
            LockDatabase.get().settingsDao().store(stored)
            LockDatabase.get().passwordDao().insert(LockSettings("", "0125", 2, null, null))
        }
        // Waiting here means the settings fragment is created only after SettingsHolder holds the
        // stored values. The stored type 2 is what later shows as the pattern type.
        waitUntil { SettingsHolder.lockSetting == stored && SettingsHolder.settings != null }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_setting
        // Idling the main looper lets the tab switch run, so the fragment tagged TAG_SETTING
        // exists and has a view.
        idleMain()
        screen = home.supportFragmentManager.findFragmentByTag("TAG_SETTING")!!.requireView()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * single() fails unless the table holds exactly one row. getString returns the booleans as "0"
     * or "1" and the re-lock time as its digits.
     */
    private fun stored() = rows("SELECT fingerprint, vibrate, invisible, reLockTime FROM LockSetting").single()

    @Test
    fun switchesAndReLockTimeShowAndStoreTheLockSettings() {
        openSettings()
        val switches = listOf(R.id.fingerprintSwitch, R.id.vibrateSwitch, R.id.invisibleSwitch).map { screen.findViewById<SwitchCompat>(it) }
        assertEquals(listOf(false, true, true), switches.map { it.isChecked })
        assertEquals(home.getString(R.string.relock_60), text(R.id.timeContent))
        screen.findViewById<View>(R.id.timeView).performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        val labels = listOf(R.string.relock_0, R.string.relock_1, R.string.relock_30, R.string.relock_60, R.string.relock_600)
        assertEquals(labels.map { home.getString(it) }, shadowOf(chooser).items.map { it.toString() })
        // Position 3 is relock_60, the fourth label, matching the stored 60 seconds. Item 2 then
        // picks relock_30, which must show in the row and be stored as "30".
        assertEquals(3, chooser.listView.checkedItemPosition)
        shadowOf(chooser).clickOnItem(2)
        waitUntil { text(R.id.timeContent) == home.getString(R.string.relock_30) && stored() == listOf("0", "1", "1", "30") }
        // Clicking each switch flips it, so the stored false, true, true becomes 1, 0, 0, and the
        // 30 chosen above is kept.
        switches.forEach { it.performClick() }
        waitUntil { stored() == listOf("1", "0", "0", "30") }
    }

    @Test
    fun lockTypeShowsTheStoredTypeAndOpensTheChangeScreenForThePickedOne() {
        openSettings()
        assertEquals(home.getString(R.string.pattern), text(R.id.typeContent))
        for (type in 1..2) {
            screen.findViewById<View>(R.id.lockTypeView).performClick()
            val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(listOf(R.string.pin, R.string.pattern).map { home.getString(it) }, picker.items.map { it.toString() })
            // The item index is type minus one. Index 0 (pin) must start the change screen with
            // type 1, and index 1 (pattern) with type 2. nextStartedActivity removes the intent it
            // returns, so each pass sees only its own.
            picker.clickOnItem(type - 1)
            val next = shadowOf(home).nextStartedActivity
            assertEquals(ModifyPasswordActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("type", 0))
        }
    }

    @Test
    fun fakeIconAndChangePasswordRowsOpenTheirScreens() {
        openSettings()
        for ((row, screenClass) in listOf(R.id.fakeIconView to FakeAppIconActivity::class.java, R.id.changePasswordView to ModifyPasswordActivity::class.java)) {
            screen.findViewById<View>(row).performClick()
            val next = shadowOf(home).nextStartedActivity
            assertEquals(screenClass.name, next.component!!.className)
            // These rows start their screens with no type extra, unlike the lock type picker.
            assertFalse(next.hasExtra("type"))
        }
    }
}
