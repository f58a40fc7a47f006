package unnamed

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import androidx.lifecycle.Observer
import applock.password.fingerprint.lock.SecureService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * One check of the lock service: finds the app in front from the usage events. When a locked
 * app comes to the front its re-lock rule is checked; when the locked app in front is left, the
 * lock screen goes. This app's own screens (the fingerprint screen) change nothing.
 */
class ServiceTask(private val service: SecureService) : Runnable {
    /** The app in front at the last check; a new task (screen on) starts with none. */
    private var foreground: String? = null

    /** Start of the next query: just after the last event read, so each check reads only new events. */
    private var since = -1L

    override fun run() {
        try {
            val front = foregroundPackage() ?: return
            if (front == service.packageName || front == foreground) return
            val left = service.lockingApps.firstOrNull { it.packageName == foreground }
            foreground = front
            if (left != null) {
                CoroutineScope(Dispatchers.Main).launch { onLockedAppLeft(service, ObjectRef()) }
            }
            service.lockingApps.firstOrNull { it.packageName == front }?.let { service.reLockCheck(it) }
        } catch (e: Exception) {
            // The scheduler stops a task that throws; the next check tries again.
            e.printStackTrace()
        }
    }

    /** The package of the last activity that came to the front since the last check (the first looks back a day); null when none did. */
    private fun foregroundPackage(): String? {
        val manager = service.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        val events = manager.queryEvents(if (since < 0) now - 24 * 60 * 60 * 1000L else since, now + 1000) ?: return null
        val event = UsageEvents.Event()
        var front: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            since = event.timeStamp + 1
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) front = event.packageName
        }
        return front
    }
}

/** Keeps the lock service's list of locked apps in step with the store. */
class LockObserver(private val service: SecureService) : Observer<List<AppMeta>> {
    override fun onChanged(apps: List<AppMeta>?) {
        service.lockingApps = ArrayList(apps ?: emptyList())
    }
}
