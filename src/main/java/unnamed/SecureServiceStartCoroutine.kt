package unnamed

import android.content.Context

import applock.password.fingerprint.lock.SecureService
import kotlin.jvm.internal.Ref.ObjectRef

suspend fun secureServiceStartCoroutine(owner: SecureService, lockedApp: ObjectRef<AppMeta?>) {
    var flag = false
    
    // Captured before removeOverlay runs.
    val unlockByUser = owner.overlay?.unlockByUser

    owner.removeOverlay(false)

    lockedApp.element = owner.overlay?.lockingApp

    owner.overlay?.let {
        it.updateIcon(null)
    }

    if (unlockByUser == true) {
        val appName = lockedApp.element?.packageName
        // Unlocking this app itself does not count.
        if (appName != owner.packageName) {
            val time = System.currentTimeMillis()
            
            val diff = time - owner.timestamp
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; past it, the count restarts at 1.
            if (diff > 1000 * 60 * 60 * 24) {
                owner.state = 1
                owner.timestamp = System.currentTimeMillis()
            } else {
                owner.state++
            }
            
            // Only from the second counted unlock within the day.
            if (owner.state >= 2) {
                val sp = owner.getSharedPreferences("applock_data", Context.MODE_PRIVATE)
                val rate = sp.getBoolean("rate", false)
                val rateTime = sp.getLong("rateTime", 0)
                val rateCount = sp.getInt("rateCount", 0)

                // Needs no rating yet, over 12 hours (43,200,000 ms) since rateTime, and fewer
                // than 4 prompts.
                if (!rate && (System.currentTimeMillis() - rateTime) > 1000 * 60 * 60 * 12 && rateCount < 4) {
                    flag = true
                }
            }
            
            if (flag) {
                RatePrompt(owner.applicationContext)
                EventTracker.logEvent("RateDialog")
            }
        }
    }
}
