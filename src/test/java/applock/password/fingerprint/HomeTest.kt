/*
 * Checks the home screen. Creating it starts the lock service, the bottom navigation shows one of
 * two fragments found by tag and hides the other, and the drawer's share row launches a chooser
 * wrapping a send intent. The activity is built lazily, once per test. Each action is followed by
 * idling the main looper so that pending fragment changes and clicks run before the asserts.
 */
package applock.password.fingerprint

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.HomeActivity
import applock.password.fingerprint.lock.SecureService
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTestSupport() {
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    @Test
    fun homeStartsTheLockServiceAndSwitchesBetweenListsAndSettings() {
        // The lock service must be the next service the activity started.
        assertEquals(SecureService::class.java.name, shadowOf(home).nextStartedService.component!!.className)
        val lists = home.supportFragmentManager.findFragmentByTag("TAG_HOME")!!
        val settings = home.supportFragmentManager.findFragmentByTag("TAG_SETTING")!!
        val nav = home.findViewById<BottomNavigationView>(R.id.navView)
        nav.selectedItemId = R.id.navigation_setting
        idleMain()
        // Hidden flags are listed as lists then settings; after picking settings, only the list
        // fragment is hidden.
        assertEquals(listOf(true, false), listOf(lists.isHidden, settings.isHidden))
        nav.selectedItemId = R.id.navigation_home
        idleMain()
        assertEquals(listOf(false, true), listOf(lists.isHidden, settings.isHidden))
    }

    @Test
    fun drawerShareRowSendsAShareIntent() {
        val drawer = home.supportFragmentManager.findFragmentById(R.id.drawerFragment)!!.requireView()
        val share = drawer.findViewById<View>(R.id.shareTextView)
        // A down and up pair at the row's centre is dispatched through the drawer view, so the
        // click passes through the drawer's touch handling rather than a direct performClick.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, share.x + share.width / 2, share.y + share.height / 2, 0))
        }
        idleMain()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text must end with the app's own package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(home.packageName))
    }
}
