package unnamed

import android.view.View
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.ui.home.HomeFragment
import applock.password.fingerprint.data.LockDatabase
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fills HomeFragment's two tabs: each time the stored locked apps change, "Lock" gets them and,
 * through AppListLoader (which also gives them their icons), "Unlock" gets the other installed
 * apps; then the progress bar goes.
 */
class HomeContentLoader(private val fragment: HomeFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var load: Job? = null
        LockDatabase.get().lockDao().getLockedApps().observe(fragment) { stored ->
            // A newer list cancels the load of the one before, so that an older list that loads
            // slower cannot replace it.
            load?.cancel()
            load = fragment.lifecycle.coroutineScope.launch {
                val locked = ArrayList(stored)
                val others = withContext(Dispatchers.IO) { AppListLoader(fragment, locked)() }
                fragment.lockFragment.adapter = LockedAppsAdapter(fragment.lockFragment, locked)
                fragment.unlockFragment.adapter = UnlockAppsAdapter(fragment.unlockFragment, others)
                fragment.view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            }
        }
    }
}

/**
 * Run when the settings screen is created: the lock settings it changes are LockSetting's own
 * defaults while none have been read from the store.
 */
class LoadTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (SettingsHolder.lockSetting == null) SettingsHolder.lockSetting = LockSetting()
    }
}
