package applock.password.fingerprint

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FullscreenActivity
import applock.password.fingerprint.data.LockDatabase
import applock.password.fingerprint.view.LockPatternView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import unnamed.LockSettings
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
        // A value that Room read just before the close still goes to this test's observers: it lands
        // now, and the reset below clears it, instead of landing in the next test.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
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

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Stores [password] through the app's own store and waits until the app has loaded it. */
    fun storePassword(password: LockSettings) {
        runBlocking { LockDatabase.get().passwordDao().insert(password) }
        waitUntil { SettingsHolder.loaded && SettingsHolder.settings == password }
    }

    /** Usage access as the system screen sets it; Robolectric allows every app op until told otherwise. */
    fun usageAccess(granted: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT)

    fun grantOverlay() = ShadowSettings.setCanDrawOverlays(true)

    /** Opens the launcher screen as the launcher does and returns the screen it routes to. */
    fun launch(): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = Robolectric.buildActivity(FullscreenActivity::class.java, intent).setup().get()
        waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        return shadowOf(launcher).nextStartedActivity
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { watchGuide(it) }

    fun nextScreen(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * The guide's text. Robolectric's ViewAnimator shadow shows another child than the one that
     * TextSwitcher.setText writes, so the text last written is read (the shown one before any).
     */
    fun guide(activity: Activity): String {
        val switcher = activity.findViewById<TextSwitcher>(R.id.guideTextView)
        return (switcher.getTag(R.id.guideTextView) ?: (switcher.currentView as TextView).text).toString()
    }

    private fun watchGuide(activity: Activity) {
        val switcher = activity.findViewById<TextSwitcher>(R.id.guideTextView) ?: return
        for (i in 0 until switcher.childCount) (switcher.getChildAt(i) as TextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                switcher.setTag(R.id.guideTextView, s.toString())
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    fun type(activity: Activity, pin: String) = pin.forEach {
        activity.findViewById<View>(keys[it - '0']).performClick()
    }

    /** Drags through the centres of the cells of [pattern] (cells 0..8 row by row). */
    fun draw(view: LockPatternView, pattern: String) {
        if (view.width == 0) {
            val size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
            view.measure(size, size)
            view.layout(0, 0, 300, 300)
        }
        pattern.forEachIndexed { i, c ->
            val x = view.width / 3f * ((c - '0') % 3 + 0.5f)
            val y = view.height / 3f * ((c - '0') / 3 + 0.5f)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
            if (i == pattern.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        }
    }

    fun draw(activity: Activity, pattern: String) = draw(activity.findViewById<LockPatternView>(R.id.lockPatternView), pattern)

    /** The rows of [sql], read back from the app's database. */
    fun rows(sql: String): List<List<String?>> =
        LockDatabase.get().openHelper.readableDatabase.query(sql).use { c ->
            List(c.count) { c.moveToNext(); List(c.columnCount) { c.getString(it) } }
        }

    companion object {
        val keys = listOf(R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9)
    }
}
