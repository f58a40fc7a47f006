package applock.password.fingerprint

import android.os.Looper
import applock.password.fingerprint.data.LockDatabase
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import unnamed.SettingsHolder

/**
 * Robolectric gives each test a new Application and data folder but keeps the app's singletons:
 * they are reset after each test so that the next App.onCreate opens its own database.
 */
abstract class AppTestSupport {
    @After
    fun resetSingletons() {
        val field = LockDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as LockDatabase?)?.close()
        field.set(null, null)
        SettingsHolder.settings = null
        SettingsHolder.lockSetting = null
        SettingsHolder.loaded = false
        SettingsHolder.callback = null
        SettingsHolder.passwordRead = false
        SettingsHolder.settingRead = false
    }

    /** Runs the main looper until [done] holds; Room reads and writes run on other threads. */
    fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }
}
