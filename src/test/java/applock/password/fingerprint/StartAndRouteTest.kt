/*
 * Robolectric tests of where the launcher sends the user. It should go to the password setup
 * screen on a fresh install and to the permission screen while usage access or overlay drawing is
 * missing. Once a password exists and both permissions are granted, it should go to the home
 * screen. The last test resets SettingsHolder to a cold start and checks that the launcher routes
 * exactly once, even when the settings arrive after it opened and change again later.
 */
package applock.password.fingerprint

import android.app.NotificationManager
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FullscreenActivity
import applock.password.fingerprint.activity.HomeActivity
import applock.password.fingerprint.activity.PermissionActivity
import applock.password.fingerprint.activity.SecurePasswordActivity
import applock.password.fingerprint.data.LockDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import unnamed.LockSetting
import unnamed.LockSettings
import unnamed.SettingsHolder

@RunWith(RobolectricTestRunner::class)
class StartAndRouteTest : AppTestSupport() {
    @Test
    fun freshInstallAsksForAPattern() {
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(App.CHANNEL_ID))
        val home = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry resolves to an activity alias, so targetActivity names the activity
        // it really opens.
        assertEquals(FullscreenActivity::class.java.name, app.packageManager.resolveActivity(home, 0)!!.activityInfo.targetActivity)
        val next = launch()
        assertEquals(SecurePasswordActivity::class.java.name, next.component!!.className)
        assertEquals(app.getString(R.string.set_pattern), guide(open(next)))
    }

    @Test
    fun storedPasswordGoesHomeOnlyWithBothPermissions() {
        storePassword(LockSettings("123456", null, 1, null, null))
        usageAccess(false)
        grantOverlay()
        assertEquals(PermissionActivity::class.java.name, launch().component!!.className)
        // Revoking overlay while granting usage access checks the other missing permission on its
        // own.
        ShadowSettings.setCanDrawOverlays(false)
        usageAccess(true)
        assertEquals(PermissionActivity::class.java.name, launch().component!!.className)
        grantOverlay()
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun routesOnceWhenTheSettingsLoadAfterTheLauncherOpened() {
        waitUntil { SettingsHolder.loaded }
        // A cold start: nothing read from the database yet.
        SettingsHolder.loaded = false
        SettingsHolder.passwordRead = false
        SettingsHolder.settingRead = false
        val launcher = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        assertNull(shadowOf(launcher).nextStartedActivity)
        val db = LockDatabase.get()
        runBlocking {
            db.settingsDao().store(LockSetting())
            db.passwordDao().insert(LockSettings(null, "0124", 2, null, null))
        }
        // peek leaves the intent queued, so nextScreen can still read it.
        waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        assertEquals(PermissionActivity::class.java.name, nextScreen(launcher))
        // A later password change must reach SettingsHolder without the launcher starting a second
        // screen.
        runBlocking { db.passwordDao().insert(LockSettings(null, "0125", 2, null, null)) }
        waitUntil { SettingsHolder.settings?.pattern == "0125" }
        assertNull(shadowOf(launcher).nextStartedActivity)
    }
}
