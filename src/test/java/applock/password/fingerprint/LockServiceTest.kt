/*
 * Runs the lock service end to end. A PIN, a pattern and the locked apps go into the database, the
 * service is started, and usage events added to the shadow usage stats manager bring packages to
 * the front. The lock screen is whichever LockScreenView sits in the shadow window manager, so
 * each check reads that list after the service has had time to poll. The tests cover showing and
 * removing the lock screen, following the store, re-lock rules after an unlock, screen off and on,
 * PIN, pattern and fingerprint unlocks, a style change, a stopped service and the rate prompt kept
 * in shared preferences.
 */
package applock.password.fingerprint

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FingerprintActivity
import applock.password.fingerprint.data.LockDatabase
import applock.password.fingerprint.lock.SecureService
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import unnamed.AppMeta
import unnamed.LockScreenView
import unnamed.LockSetting
import unnamed.LockSettings
import unnamed.SettingsHolder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockServiceTest : AppTestSupport() {
    /**
     * This is read afresh on each access, since the service adds and removes views between checks.
     */
    private val views get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
    /**
     * Null when no lock screen is shown, and also when there are two, so a doubled lock screen
     * fails the asserts that expect exactly one.
     */
    private val lockScreen get() = views.filterIsInstance<LockScreenView>().singleOrNull()
    /**
     * Timestamp source for usage events.
     */
    private var time = System.currentTimeMillis()
    private var controller: ServiceController<SecureService>? = null
    private val service get() = controller!!.get()

    @After
    fun stopService() {
        controller?.destroy()
    }

    /** Stores the PIN 123456 and the pattern 0124 (mode as given) and the locked apps, then starts the service. */
    private fun start(mode: Int = 1, reLock: Int = -1, setting: LockSetting? = null, locked: String = "com.whatsapp") {
        install(locked, locked)
        install("com.android.chrome", "Chrome")
        runBlocking {
            LockDatabase.get().passwordDao().insert(LockSettings("123456", "0124", mode, null, null))
            LockDatabase.get().lockDao().insert(AppMeta(locked, locked, "", null, true, reLock))
            if (setting != null) LockDatabase.get().settingsDao().store(setting)
        }
        // The service is created only after the settings holder has the stored values, so it
        // starts with them.
        waitUntil { SettingsHolder.settings != null && (setting == null || SettingsHolder.lockSetting == setting) }
        controller = Robolectric.buildService(SecureService::class.java).create().startCommand(0, 1)
        // The service loads the locked apps asynchronously, so nothing is checked until at least
        // one has arrived.
        waitUntil { service.lockingApps.isNotEmpty() }
    }

    private fun front(pkg: String) {
        val usage = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Pre-incrementing gives each event a later timestamp than the one before, so the events
        // stay in order.
        shadowOf(usage).addEvent(pkg, ++time, UsageEvents.Event.MOVE_TO_FOREGROUND)
        // Two checks of the service at least.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun enterPin(pin: String) {
        // Each digit indexes the pad's buttons directly, so '0' presses buttons[0].
        val pad = lockScreen!!.findViewById<KeyguardPinView>(R.id.keyguard_pin_view)
        pin.forEach { pad.buttons[it - '0'].performClick() }
    }

    /**
     * This leaves the locked package in front again after a PIN unlock; each test then asserts
     * what its re-lock rule does with that.
     */
    private fun unlockLeaveAndReturn() {
        enterPin("123456")
        front("com.android.chrome")
        front("com.whatsapp")
    }

    @Test
    fun lockedAppInFrontIsCoveredAndLeavingItRemovesTheLockScreen() {
        start()
        // The service must run in the foreground with its notification on the app's channel.
        assertEquals(App.CHANNEL_ID, shadowOf(service).lastForegroundNotification.channelId)
        front("com.android.chrome")
        // A package that is not locked gets no lock screen.
        assertNull(lockScreen)
        front("com.whatsapp")
        val shown = lockScreen!!
        assertNotNull(shown.findViewById<KeyguardPinView>(R.id.keyguard_pin_view))
        // Mode 1 lays out only the PIN pad.
        assertNull(shown.findViewById<LockPatternView>(R.id.lockPatternView))
        assertEquals("com.whatsapp", shown.lockingApp?.packageName)
        assertNotNull(shown.findViewById<ImageView>(R.id.iconImageView).drawable)
        front("com.android.chrome")
        assertNull(lockScreen)
    }

    @Test
    fun followsTheLockedAppsInTheStore() {
        start()
        // This is inserted after the service started, and the running service must pick it up.
        runBlocking { LockDatabase.get().lockDao().insert(AppMeta("org.telegram.messenger", "Telegram", "", null, true)) }
        waitUntil { service.lockingApps.any { it.packageName == "org.telegram.messenger" } }
        runBlocking { LockDatabase.get().lockDao().delete(AppMeta("com.whatsapp", "", "", null, true)) }
        // Removing the app from the store must reach the running service as well.
        waitUntil { service.lockingApps.none { it.packageName == "com.whatsapp" } }
    }

    @Test
    fun patternLayoutWithTheLockSettingsApplied() {
        // Pattern mode with vibration off, invisible drawing on and fingerprint on.
        start(mode = 2, setting = LockSetting(vibrate = false, invisible = true, fingerprint = true))
        front("com.whatsapp")
        val pattern = lockScreen!!.findViewById<LockPatternView>(R.id.lockPatternView)
        assertNull(lockScreen!!.findViewById<KeyguardPinView>(R.id.keyguard_pin_view))
        assertFalse(pattern.isTactileFeedbackEnabled)
        // The stealth flag has no public getter, so it is read by reflection; invisible = true
        // must set it.
        val stealth = LockPatternView::class.java.getDeclaredField("inStealthMode").apply { isAccessible = true }
        assertTrue(stealth.getBoolean(pattern))
        // No fingerprint enrolled on this device: no icon, no fingerprint screen.
        assertEquals(View.INVISIBLE, lockScreen!!.findViewById<View>(R.id.fingerprintImageView).visibility)
        assertNull(shadowOf(app as android.app.Application).nextStartedActivity)
    }

    @Test
    fun everyTimeRuleLocksAgainAtOnce() {
        // With reLock 0, every return to the locked package locks it again, even right after an
        // unlock.
        start(reLock = 0)
        front("com.whatsapp")
        unlockLeaveAndReturn()
        assertNotNull(lockScreen)
    }

    @Test
    fun screenOffRuleLocksAgainOnlyAfterTheScreenWasOff() {
        // With reLock 1, an unlock holds until the screen has gone off.
        start(reLock = 1)
        front("com.whatsapp")
        unlockLeaveAndReturn()
        assertNull(lockScreen)
        // Both broadcasts are sent, because screen off on its own also stops the checks, as a
        // later test shows.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        front("com.whatsapp")
        assertNotNull(lockScreen)
    }

    @Test
    fun secondsRuleFromTheSettingsLocksAgainOnceTheyPassed() {
        // The service reads the wall clock; two seconds stand for the offered 30, 60 and 600.
        start(setting = LockSetting(reLockTime = 2))
        front("com.whatsapp")
        unlockLeaveAndReturn()
        assertNull(lockScreen)
        front("com.android.chrome")
        // 2100 ms passes the two-second setting with some margin for the polling.
        Thread.sleep(2100)
        front("com.whatsapp")
        assertNotNull(lockScreen)
    }

    @Test
    fun screenOffStopsTheChecksAndScreenOnRestartsThem() {
        start(reLock = 1)
        front("com.whatsapp")
        // While the screen is off the usage events go unchecked, so neither leaving nor returning
        // changes what is shown.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        front("com.android.chrome")
        assertNull(lockScreen)
        front("com.whatsapp")
        assertNull(lockScreen)
        // Once the screen is on again, the checks resume and the locked package in front gets
        // covered.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        front("com.whatsapp")
        assertNotNull(lockScreen)
    }

    @Test
    fun rightPinUnlocksAndBroadcastsWrongPinShowsTheErrorAndClears() {
        start(reLock = 1)
        var broadcasts = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("LockAppService.INTENT_ACTION_UNLOCK"))
        front("com.whatsapp")
        enterPin("654321")
        val pad = lockScreen!!.findViewById<KeyguardPinView>(R.id.keyguard_pin_view)
        // Right after a wrong PIN, the first dot shows the error drawable.
        assertEquals(R.drawable.pin_password_error, shadowOf(pad.pinPasswordView.dotViews[0].drawable).createdFromResId)
        // After one second the entry is cleared, but the lock screen stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", pad.pinPasswordView.password)
        assertNotNull(lockScreen)
        assertEquals(0, broadcasts)
        enterPin("123456")
        // The removal after a right PIN needs the main looper to run before it shows.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(lockScreen)
        assertEquals(1, broadcasts)
    }

    @Test
    fun rightPatternUnlocksWrongPatternClears() {
        start(mode = 2, reLock = 1)
        front("com.whatsapp")
        val grid = lockScreen!!.findViewById<LockPatternView>(R.id.lockPatternView)
        // Cells run from 0 to 8, row by row. Cell c is drawn at the centre of column c % 3 and row
        // c / 3, so cell 5 lands at x = width * 2.5 / 3 and y = height * 1.5 / 3.
        fun draw(cells: String) {
            fun event(action: Int, cell: Char) = android.view.MotionEvent.obtain(0, 0, action,
                grid.width * ((cell - '0') % 3 + 0.5f) / 3, grid.height * ((cell - '0') / 3 + 0.5f) / 3, 0)
            grid.dispatchTouchEvent(event(android.view.MotionEvent.ACTION_DOWN, cells.first()))
            // The gesture is a down on the first cell, a move to each later cell, then an up on
            // the last one.
            cells.drop(1).forEach { grid.dispatchTouchEvent(event(android.view.MotionEvent.ACTION_MOVE, it)) }
            grid.dispatchTouchEvent(event(android.view.MotionEvent.ACTION_UP, cells.last()))
        }
        draw("0125")
        assertEquals(LockPatternView.DisplayMode.Wrong, grid.displayMode)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A second later the grid is back in Correct mode, ready for another try.
        assertEquals(LockPatternView.DisplayMode.Correct, grid.displayMode)
        assertNotNull(lockScreen)
        draw("0124")
        assertNull(lockScreen)
    }

    @Test
    fun recognisedFingerRemovesTheLockScreenAndTheUnlockBroadcastClosesTheFingerprintScreen() {
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        // Hardware is present with one enrolled finger, set up before start so that the lock
        // screen offers fingerprint unlock.
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        start()
        // A bind to SecureService is answered with this running service's binder, so the
        // fingerprint activity reaches this instance.
        shadowOf(app as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(app, SecureService::class.java), service.onBind(Intent()))
        front("com.whatsapp")
        assertEquals(View.VISIBLE, lockScreen!!.findViewById<View>(R.id.fingerprintImageView).visibility)
        // Showing the lock screen with fingerprint on also starts the fingerprint activity, which
        // is built here from that exact intent.
        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(FingerprintActivity::class.java.name, started.component!!.className)
        val finger = Robolectric.buildActivity(FingerprintActivity::class.java, started).setup().get()
        // A recognised finger must both remove the lock screen and finish the fingerprint
        // activity.
        fingerprints.authenticationSucceeds()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(lockScreen)
        assertTrue(finger.isFinishing)

        // A PIN unlock closes a fingerprint screen that is still open.
        front("com.android.chrome")
        front("com.whatsapp")
        // The second fingerprint activity is built from the intent started by the second showing.
        val second = Robolectric.buildActivity(FingerprintActivity::class.java, shadowOf(app as android.app.Application).nextStartedActivity).setup().get()
        enterPin("123456")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.isFinishing)
    }

    @Test
    fun fingerprintSettingOffShowsNoIconAndNoFingerprintScreen() {
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        start(setting = LockSetting(fingerprint = false))
        front("com.whatsapp")
        assertEquals(View.INVISIBLE, lockScreen!!.findViewById<View>(R.id.fingerprintImageView).visibility)
        assertNull(shadowOf(app as android.app.Application).nextStartedActivity)
    }

    @Test
    fun aStyleChangeReplacesTheLockScreenOnDisplay() {
        start(mode = 2)
        front("com.whatsapp")
        // Switches the stored mode to 1 while the pattern lock screen is up.
        storePassword(LockSettings("123456", "0124", 1, null, null))
        // Showing again must replace the view rather than add a second one, and must use the new
        // PIN layout.
        SecureService.showLock(service, service.lockingApps.single())
        assertEquals(1, views.filterIsInstance<LockScreenView>().size)
        assertNotNull(lockScreen!!.findViewById<KeyguardPinView>(R.id.keyguard_pin_view))
    }

    @Test
    fun aStoppedServiceShowsNoLockScreen() {
        start(reLock = 0)
        // A lock check is requested, and the service is destroyed before the main looper runs.
        // Nothing the check posted may put a lock screen up afterwards.
        service.reLockCheck(service.lockingApps.single())
        controller!!.destroy()
        // Cleared so that the @After hook does not destroy the service a second time.
        controller = null
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(lockScreen)
    }

    /**
     * The rate prompt is the window view that holds the close button.
     */
    private val ratePrompt get() = views.singleOrNull { it.findViewById<View>(R.id.rateCloseView) != null }

    /**
     * One full round: bring the locked package forward, enter the PIN, then leave.
     */
    private fun unlockAndLeave() {
        front("com.whatsapp")
        enterPin("123456")
        front("com.android.chrome")
    }

    @Test
    fun ratePromptFromTheSecondUnlockAndClosingStoresTheAnswer() {
        // reLock 0 makes every round lock again, so each round counts as a new unlock.
        start(reLock = 0)
        unlockAndLeave()
        // No prompt appears after the first unlock.
        assertNull(ratePrompt)
        unlockAndLeave()
        // Closing the prompt must store rate = false, a nonzero rateTime and a rateCount of 1, and
        // remove the prompt.
        ratePrompt!!.findViewById<View>(R.id.rateCloseView).performClick()
        val prefs = app.getSharedPreferences("applock_data", Context.MODE_PRIVATE)
        waitUntil { prefs.getInt("rateCount", 0) == 1 }
        assertFalse(prefs.getBoolean("rate", true))
        assertTrue(prefs.getLong("rateTime", 0) > 0)
        assertNull(ratePrompt)
    }

    @Test
    fun noRatePromptOnceRatedWithin12HoursOrAfterFourPrompts() {
        start(reLock = 0)
        val prefs = app.getSharedPreferences("applock_data", Context.MODE_PRIVATE)
        // With rate already true, two unlocks bring no prompt.
        prefs.edit().putBoolean("rate", true).commit()
        unlockAndLeave()
        unlockAndLeave()
        assertNull(ratePrompt)
        // A count of 4 blocks the prompt whatever the time.
        prefs.edit().putBoolean("rate", false).putInt("rateCount", 4).commit()
        unlockAndLeave()
        assertNull(ratePrompt)
        // Count 3 with the last prompt 11 hours ago is still within the 12-hour gap, so no prompt
        // appears.
        prefs.edit().putInt("rateCount", 3).putLong("rateTime", System.currentTimeMillis() - 11 * 3600_000L).commit()
        unlockAndLeave()
        assertNull(ratePrompt)
        // At 13 hours the gap has passed, and the prompt returns.
        prefs.edit().putLong("rateTime", System.currentTimeMillis() - 13 * 3600_000L).commit()
        unlockAndLeave()
        assertNotNull(ratePrompt)
    }
}
