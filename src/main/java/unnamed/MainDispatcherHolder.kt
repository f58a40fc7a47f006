package unnamed

import kotlinx.coroutines.Dispatchers

internal object MainDispatcherHolder {
    // The main dispatcher is used only when the system property opts in and it supports delays
    @JvmField
    val mainDispatcher: DelayScheduler = run {
        // Unreadable properties count as not opted in.
        val property = try {
            System.getProperty("kotlinx.coroutines.main.delay")
        } catch (e: SecurityException) {
            null
        }
        // Any value other than "true", ignoring case, selects the fallback.
        if (property == null || !property.toBoolean()) {
            FallbackDelayExecutor
        } else {
            val main = Dispatchers.Main
            main.isMissing()
            if (main !is DelayScheduler) FallbackDelayExecutor else main
        }
    }
}
