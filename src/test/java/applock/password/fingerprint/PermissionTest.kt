/*
 * Checks the permission screen for usage access and the overlay permission. Each row opens its
 * system settings page, and a granted row shows a tick and ignores clicks. Once both are granted,
 * the next resume starts the lock service with SetUp true, opens home and finishes. After a row is
 * clicked, the screen keeps checking and brings itself back to the front once the access is there;
 * those checks stop after that relaunch and when the screen is destroyed.
 */
package applock.password.fingerprint

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.HomeActivity
import applock.password.fingerprint.activity.PermissionActivity
import applock.password.fingerprint.lock.SecureService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.LockSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionTest : AppTestSupport() {
    /**
     * A stored PIN and no usage access, so the screen opens with the usage row still to be
     * granted.
     */
    private fun screen(): ActivityController<PermissionActivity> {
        storePassword(LockSettings("123456", null, 1, null, null))
        usageAccess(false)
        return Robolectric.buildActivity(PermissionActivity::class.java, launch()).setup()
    }

    /**
     * Advances the main looper by ms, which runs the checks that fall due in that time.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The resource a row's icon was created from: ic_selected once granted, ic_next while still
     * needed.
     */
    private fun tick(screen: PermissionActivity, id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun grantingBothStartsTheLockServiceAndOpensHome() {
        val controller = screen()
        val screen = controller.get()
        screen.findViewById<View>(R.id.usageLayout).performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
        usageAccess(true)
        // 100 ms is enough for the check to see the access and relaunch this screen.
        later(100)
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
        // Pausing and resuming makes the screen read the permissions again, as on a return from
        // settings.
        controller.pause().resume()
        screen.findViewById<View>(R.id.floatWindowLayout).performClick()
        val overlay = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        // The overlay request names this app's own package.
        assertEquals("package:" + app.packageName, overlay.dataString)
        grantOverlay()
        later(100)
        assertEquals(PermissionActivity::class.java.name, nextScreen(screen))
        controller.pause().resume()
        // With both granted, the resume starts the service with SetUp true, opens home and
        // finishes.
        val service = shadowOf(screen).nextStartedService
        assertEquals(SecureService::class.java.name, service.component!!.className)
        assertTrue(service.getBooleanExtra("SetUp", false))
        assertEquals(HomeActivity::class.java.name, nextScreen(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aGrantedRowShowsItsTickAndTakesNoClicks() {
        grantOverlay()
        val screen = screen().get()
        assertEquals(R.drawable.ic_selected, tick(screen, R.id.overlayImageView))
        assertFalse(screen.findViewById<View>(R.id.floatWindowLayout).isClickable)
        assertEquals(R.drawable.ic_next, tick(screen, R.id.UsageImageView))
        assertTrue(screen.findViewById<View>(R.id.usageLayout).isClickable)
        // While one permission is missing, no next screen opens and no service starts.
        assertNull(nextScreen(screen))
        assertNull(shadowOf(screen).nextStartedService)
    }

    @Test
    fun theCheckAfterAClickBringsThisScreenBackOnceTheAccessIsThere() {
        val screen = screen().get()
        screen.findViewById<View>(R.id.usageLayout).performClick()
        // Takes the settings intent off the queue, so the next read sees only a relaunch.
        shadowOf(screen).nextStartedActivity
        later(1000)
        // No relaunch happens while the access is still missing.
        assertNull(nextScreen(screen))
        usageAccess(true)
        later(200)
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, back.component!!.className)
        // The relaunch carries FLAG_ACTIVITY_SINGLE_TOP, so a screen already on top is reused
        // instead of a new one being stacked.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        later(1000)
        // Once the access is found the checks stop, so no second relaunch follows.
        assertNull(nextScreen(screen))
    }

    @Test
    fun theChecksStopWithTheScreen() {
        val controller = screen()
        val screen = controller.get()
        screen.findViewById<View>(R.id.usageLayout).performClick()
        screen.findViewById<View>(R.id.floatWindowLayout).performClick()
        // Destroying the screen must end both pending checks.
        controller.pause().stop().destroy()
        // Drains the settings intents started by the two clicks.
        while (shadowOf(screen).nextStartedActivity != null) Unit
        usageAccess(true)
        grantOverlay()
        later(1000)
        // No relaunch follows the grants, since the checks ended with the screen.
        assertNull(nextScreen(screen))
    }
}
