package applock.password.fingerprint.lock

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.App
import applock.password.fingerprint.activity.FingerprintActivity
import applock.password.fingerprint.activity.FullscreenActivity
import applock.password.fingerprint.data.LockDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.EventTracker
import unnamed.LockObserver
import unnamed.AppMeta
import unnamed.LockScreenView
import unnamed.ServiceTask
import unnamed.SettingsHolder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SecureService : Service(){

    var lockingApps = ArrayList<AppMeta>()

    var unlockCount: Int = DEFAULT_VALUE

    /**
     * Packages unlocked by the user since the screen was last turned on.
     */
    private val unlockedPackages = HashSet<String>()

    /**
     * Map of package name to last unlock timestamp for timed re-locking.
     * Stores the System.currentTimeMillis() when an app was unlocked.
     */
    private val lastUnlockTimes = HashMap<String, Long>()

    var unlockCountStart: Long = 0
    var overlay: LockScreenView? = null
    private var scheduler: ScheduledExecutorService? = null

    private val binder: LocalBinder = LocalBinder()

    // The store's locked apps and their observer, kept so that onDestroy can stop observing.
    private val lockedApps =
        LockDatabase.get().lockDao().getLockedApps()
    private val lockObserver = LockObserver(this)

    // Coroutine scope for the service
    private val scope = CoroutineScope(Dispatchers.Main)


    ///////////////////////////////////////////////////////////////////////////
    // Service Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate() {
        super.onCreate()

        // Build the foreground notification
        val notificationId = 1
        val notification = NotificationCompat.Builder(this, App.CHANNEL_ID)
            .setContentText(getString(R.string.slogan))
            .setSmallIcon(R.drawable.ic_lock)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 0,
                    Intent(this, FullscreenActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .build()
        // Promoted to foreground right away in onCreate, before the observer and receiver are set
        // up.
        startForeground(notificationId, notification)

        // Observe database changes
        lockedApps.observeForever(lockObserver)

        // Register screen receiver
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(screenReceiver, filter)

        // Start polling
        scheduler = Executors.newScheduledThreadPool(2)
        // Polls every 200 ms with no initial delay; the pool is replaced rather than reused after
        // screen-off.
        scheduler?.scheduleAtFixedRate(
            ServiceTask(this),
            0, 200L,
            TimeUnit.MILLISECONDS
        )
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    inner class LocalBinder : Binder() {
        fun getSecureService() = this@SecureService
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenReceiver)
        scheduler?.shutdownNow()
        scope.cancel()
        lockedApps.removeObserver(lockObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    inner class ScreenReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                // Stop polling and hide the overlay
                scheduler?.shutdownNow()
                removeOverlay(isUnlock = false)
                overlay?.updateIcon(null)

            } else if (intent?.action == Intent.ACTION_SCREEN_ON) {
                // Clear unlocked states when the screen turns on
                unlockedPackages.clear()
                // Both the unlocked set and the timestamps are reset, so every app locks again
                // after the screen comes back on.
                lastUnlockTimes.clear()
                
                // Restart polling
                scheduler = Executors.newScheduledThreadPool(2)
                scheduler?.scheduleAtFixedRate(
                    ServiceTask(this@SecureService),
                    0, 200L, TimeUnit.MILLISECONDS
                )
            } else if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                // Nothing to do here
            }
        }
    }

    private var screenReceiver = ScreenReceiver()

    fun removeOverlay(isUnlock: Boolean) {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Remove overlay
        try {
            // Unlock bookkeeping runs only when an overlay was actually on screen. The broadcast
            // below is sent either way.
            if (isOverlayAttached()) {
                windowManager.removeView(overlay)
                overlay?.unlockByUser = isUnlock
                if (isUnlock) {
                    // Track the unlocked app so it won't trigger AppLock again
                    // until the screen turns off and back on (or until re-lock timeout).
                    overlay?.lockingApp?.packageName?.let {
                        unlockedPackages.add(it)
                    }
                    
                    // Record unlock timestamp for timed re-locking
                    overlay?.lockingApp?.packageName?.let {
                        lastUnlockTimes[it] = System.currentTimeMillis()
                    }
                }
                EventTracker.logEvent("unlock")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Broadcast the unlock action locally
        val intent = Intent("LockAppService.INTENT_ACTION_UNLOCK")
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(intent)
    }

    /**
     * A view has a window token only while it is attached to the window manager.
     */
    private fun isOverlayAttached() = overlay?.windowToken != null

    fun launchFingerprintScreen() {
        if (overlay?.fingerprintAvailable != true) return
        // Only an explicit false stops it; missing preferences still open the fingerprint screen.
        if (SettingsHolder.lockSetting?.fingerprint == false) return
        val intent = Intent(this, FingerprintActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    fun reLockCheck(app: AppMeta) {
        // Check if app should be re-locked; a negative value falls back to the default setting
        val reLockTime = if (app.reLockMode < 0) SettingsHolder.lockSetting?.reLockTime else app.reLockMode
        when (reLockTime) {
            0 -> {
                // Always re-lock
                scope.launch {
                    showLock(this@SecureService, app)
                }
            }
            1 -> {
                // Only re-lock if not unlocked
                if (!unlockedPackages.contains(app.packageName)) {
                    scope.launch {
                        showLock(this@SecureService, app)
                    }
                }
            }
            else -> {
                // Re-lock if the given number of seconds has passed since unlock
                val unlockTime = lastUnlockTimes[app.packageName]
                // The value is read as seconds: 30 relocks once more than 30000 ms have passed
                // since the unlock. If no unlock time is recorded, it locks at once. If there is
                // no preference, it never locks.
                if (reLockTime != null && (unlockTime == null || System.currentTimeMillis() - unlockTime > reLockTime * 1000L)) {
                    scope.launch {
                        showLock(this@SecureService, app)
                    }
                }
            }
        }
    }

    companion object{
        const val DEFAULT_VALUE = 0

        fun showLock(service: SecureService, app: AppMeta) {
            val windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            try {
                // Recreate the overlay when its view no longer matches the lock style
                val current = service.overlay
                // The overlay is rebuilt when the current style's type 1 no longer matches whether
                // the lock view is visible. Otherwise the existing overlay is reused.
                if (current == null ||
                    (SettingsHolder.settings?.mode == 1) != (current.pinView?.visibility == View.VISIBLE)
                ) {
                    // An overlay still on screen is taken off before it is replaced.
                    if (service.isOverlayAttached()) windowManager.removeView(current)
                    service.overlay = LockScreenView(service)
                }
                // Clears any earlier user unlock before the overlay is shown for this app.
                service.overlay?.unlockByUser = false
                service.overlay?.updateIcon(app)
                service.overlay?.applySettings()
                // Only added when not already attached, so repeated polling ticks for a locked app
                // don't add the same view twice.
                if (!service.isOverlayAttached()) {
                    windowManager.addView(service.overlay, service.overlay?.getWindowParam())
                    EventTracker.logEvent("lock")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs even if adding the overlay failed above. The call itself returns early unless
            // the overlay reports fingerprintAvailable.
            service.launchFingerprintScreen()
        }
    }
}
