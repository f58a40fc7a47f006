/*
 * Runs when a locked app is left. It removes the overlay, records the app it was locking and
 * counts user unlocks within a 24-hour window. From the second unlock in a window, it may show a
 * rating prompt if the stored preferences allow it.
 */
package unnamed

import android.content.Context

import applock.password.fingerprint.lock.SecureService
import kotlin.jvm.internal.Ref.ObjectRef

suspend fun onLockedAppLeft(owner: SecureService, lockedApp: ObjectRef<AppMeta?>) {
    var showRatePrompt = false
    
    // Read before removeOverlay, so the decision uses the flag as it stood before removal.
    val unlockByUser = owner.overlay?.unlockByUser

    owner.removeOverlay(false)

    lockedApp.element = owner.overlay?.lockingApp

    owner.overlay?.let {
        it.updateIcon(null)
    }

    if (unlockByUser == true) {
        val packageName = lockedApp.element?.packageName
        // Unlocks of this service's own package are not counted.
        if (packageName != owner.packageName) {
            val time = System.currentTimeMillis()
            
            val diff = time - owner.unlockCountStart
            // More than 24 h since the window opened restarts it with this unlock as count 1.
            // Example: a window opened 25 h ago resets to 1, and the next unlock within a day
            // makes 2.
            if (diff > 1000 * 60 * 60 * 24) {
                owner.unlockCount = 1
                owner.unlockCountStart = System.currentTimeMillis()
            } else {
                owner.unlockCount++
            }
            
            if (owner.unlockCount >= 2) {
                val prefs = owner.getSharedPreferences("applock_data", Context.MODE_PRIVATE)
                val rate = prefs.getBoolean("rate", false)
                val rateTime = prefs.getLong("rateTime", 0)
                val rateCount = prefs.getInt("rateCount", 0)

                // Prompt only if not yet rated, more than 12 h after rateTime and fewer than 4
                // earlier prompts.
                if (!rate && (System.currentTimeMillis() - rateTime) > 1000 * 60 * 60 * 12 && rateCount < 4) {
                    showRatePrompt = true
                }
            }
            
            if (showRatePrompt) {
                RatePrompt(owner.applicationContext)
                EventTracker.logEvent("RateDialog")
            }
        }
    }
}
