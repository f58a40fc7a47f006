package unnamed

/** The app's one event logger: every event goes to the analytics agent. */
object EventTracker {
    @JvmStatic
    fun track(event: String) {
        AnalyticsAgent.logEvent(event)
    }

    @JvmStatic
    fun logEvent(event: String) {
        AnalyticsAgent.logEvent(event)
    }

    @JvmStatic
    fun logEventWithParams(event: String, params: Map<String, String>) {
        AnalyticsAgent.logEvent(event, params)
    }
}

/** Another name callers use for [EventTracker.logEvent]. */
object EventLogger {
    @JvmStatic
    fun log(event: String) {
        EventTracker.logEvent(event)
    }
}

/** Logs the receiver as an event through [EventTracker]. */
fun String.logEvent() {
    EventTracker.logEvent(this)
}

object CommonUtils {
    @JvmStatic
    fun logEvent(event: String) {
        EventTracker.logEvent(event)
    }

    /** Adds [other] to [target]'s suppressed exceptions. */
    @JvmStatic
    fun addSuppressed(target: Throwable, other: Throwable) {
        target.addSuppressed(other)
    }
}
