/*
 * Drives HomeActivity's two app-list tabs against the app's real database. Setup installs four
 * packages, stores two of them as locked and a re-lock time of 30, then waits until both lists
 * show two rows. The tests cover what each tab shows, search and its reset on a tab change, moving
 * an app between tabs by a tap, the per-app re-lock popup, and filtering off the main thread.
 * Every check polls the main looper, because Room works on other threads.
 */
package applock.password.fingerprint

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.HomeActivity
import applock.password.fingerprint.activity.ui.home.HomeFragment
import applock.password.fingerprint.data.LockDatabase
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppMeta
import unnamed.LockSetting
import unnamed.SettingsHolder

/** Mail and Maps installed and stored as locked, Camera and Calendar installed only. */
@RunWith(RobolectricTestRunner::class)
class AppListTest : AppTestSupport() {
    private lateinit var home: HomeActivity
    private lateinit var lists: HomeFragment
    private lateinit var icons: Map<String, Drawable>
    private val lock get() = lists.lockFragment.recyclerView!!
    private val unlock get() = lists.unlockFragment.recyclerView!!

    @Before
    fun openLists() {
        val apps = mapOf("mail" to "Mail", "maps" to "Maps", "camera" to "Camera", "calendar" to "Calendar")
        icons = apps.values.associateWith { install("com.example." + it.lowercase(), it) }
        runBlocking {
            LockDatabase.get().settingsDao().store(LockSetting(reLockTime = 30))
            for (name in listOf("Mail", "Maps")) LockDatabase.get().lockDao().insert(AppMeta("com.example." + name.lowercase(), name, "", null, true))
        }
        // HomeActivity is built only after the stored settings have reached SettingsHolder, so the
        // screen opens with them loaded.
        waitUntil { SettingsHolder.lockSetting?.reLockTime == 30 }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        lists = home.supportFragmentManager.findFragmentByTag("TAG_HOME") as HomeFragment
        // The lists fill after setup returns, so the test waits for both tabs to show their two
        // apps.
        waitUntil { names(lock).size == 2 && names(unlock).size == 2 }
    }

    /**
     * Names of the laid-out child rows, sorted so that the checks do not depend on list order.
     */
    private fun names(list: RecyclerView) =
        List(list.childCount) { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }.sorted()

    /**
     * single fails the test when the name is shown in no row or in more than one.
     */
    private fun row(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.nameTextView).text == name }

    /**
     * Idles the main looper so the tab change has been handled before the test goes on.
     */
    private fun selectTab(index: Int) {
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        idleMain()
    }

    @Test
    fun lockTabShowsTheStoredAppsAndUnlockTabTheOtherInstalledOnes() {
        assertEquals(listOf("Mail", "Maps"), names(lock))
        assertEquals(listOf("Calendar", "Camera"), names(unlock))
        for (name in listOf("Mail", "Calendar")) {
            val list = if (name == "Mail") lock else unlock
            assertSame(icons[name], row(list, name).findViewById<ImageView>(R.id.iconImageView).drawable)
        }
    }

    @Test
    fun searchFiltersTheVisibleTabIgnoringCaseAndATabChangeClearsBothFilters() {
        val search = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView
        search.setQuery("mAI", false)
        waitUntil { names(lock) == listOf("Mail") }
        // The Unlock tab is not the visible one, so the query leaves it unfiltered.
        assertEquals(listOf("Calendar", "Camera"), names(unlock))
        selectTab(1)
        // Changing tab clears the Lock tab's filter, so it shows both apps again.
        waitUntil { names(lock) == listOf("Mail", "Maps") }
        search.setQuery("CAM", false)
        waitUntil { names(unlock) == listOf("Camera") }
        selectTab(0)
        // Going back clears the Unlock tab's filter in turn.
        waitUntil { names(unlock) == listOf("Calendar", "Camera") }
    }

    @Test
    fun tapInUnlockLocksTheApp() {
        selectTab(1)
        row(unlock, "Camera").performClick()
        // Camera moves to Lock, giving 3 locked apps and 1 unlocked, and gains its own AppMeta
        // row.
        waitUntil { names(lock) == listOf("Camera", "Mail", "Maps") && names(unlock) == listOf("Calendar") }
        assertEquals(listOf("com.example.camera", "com.example.mail", "com.example.maps"),
            rows("SELECT packageName FROM AppMeta ORDER BY packageName").map { it[0] })
    }

    @Test
    fun tapInLockUnlocksTheApp() {
        row(lock, "Mail").performClick()
        waitUntil { names(lock) == listOf("Maps") && names(unlock) == listOf("Calendar", "Camera", "Mail") }
        // Unlocking deletes Mail's row, so only Maps stays stored.
        assertEquals(listOf(listOf("com.example.maps")), rows("SELECT packageName FROM AppMeta"))
    }

    @Test
    fun reLockPopupChecksTheDefaultThenTheAppsOwnChoiceAndStoresItForThatApp() {
        // Opens the popup from Mail's option icon and returns its radio group from the latest
        // popup window Robolectric recorded.
        fun openPopup(): RadioGroup {
            row(lock, "Mail").findViewById<View>(R.id.optionImageView).performClick()
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.radioGroup)
        }
        // The adapter shown now, kept so that the wait below can tell a newly delivered list from
        // this one.
        val shown = lists.lockFragment.adapter
        val popup = openPopup()
        // Before Mail has any choice of its own, the popup checks rb_3.
        assertEquals(R.id.rb_3, popup.checkedRadioButtonId)
        popup.check(R.id.rb_5)
        // Room may hand the same list in twice at start: the new list is waited for by its content too.
        waitUntil { lists.lockFragment.adapter.let { it !== shown && it!!.items.any { app -> app.appName == "Mail" && app.reLockMode == 600 } } && lock.childCount == 2 }
        // Only Mail's reLockMode changes, to 600; Maps keeps -1.
        assertEquals(listOf(listOf("com.example.mail", "600"), listOf("com.example.maps", "-1")),
            rows("SELECT packageName, reLockMode FROM AppMeta ORDER BY packageName"))
        // Reopened, the popup reflects Mail's stored 600 by checking rb_5.
        assertEquals(R.id.rb_5, openPopup().checkedRadioButtonId)
    }

    /** On a device performFiltering runs on a worker thread; Robolectric's Filter runs it with publishResults at once. */
    @Test
    fun filteringOffTheMainThreadLeavesBothShownListsAlone() {
        // performFiltering is protected on Filter, so reflection opens it to call it directly,
        // without publishResults following.
        val perform = Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java).apply { isAccessible = true }
        for (adapter in listOf(lists.lockFragment.adapter!!, lists.unlockFragment.adapter!!)) {
            perform.invoke((adapter as Filterable).filter, "zzz")
            // A query that matches no app must still leave itemCount at 2, because
            // performFiltering alone must not change the list the adapter shows.
            assertEquals(2, adapter.itemCount)
        }
    }
}
