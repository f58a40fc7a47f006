package unnamed

/** The app's one event logger: every event goes to the analytics agent. */
object EventTracker {
    @JvmStatic
    fun logEvent(event: String) {
        AnalyticsAgent.logEvent(event)
    }

    @JvmStatic
    fun logEventWithParams(event: String, params: Map<String, String>) {
        AnalyticsAgent.logEvent(event, params)
    }
}

/** Logs the receiver as an event through [EventTracker]. */
fun String.logEvent() {
    EventTracker.logEvent(this)
}
