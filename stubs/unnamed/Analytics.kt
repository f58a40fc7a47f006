// Stand-in for the analytics SDK the app was built with; it is not served by any package registry.
// It runs the posted tasks and records what it is given (events, settings) in memory; nothing is
// sent anywhere.
package unnamed

import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/** Whether the app starts the analytics stand-in at all. */
object AnalyticsGate {
    fun isEnabled(): Boolean = true
}

/** Keeps every logged message as (level, message). */
object AnalyticsLog {
    val messages: MutableList<Pair<Int, String>> = Collections.synchronizedList(ArrayList())
    var enabled: Boolean = false
    var level: Int = 0

    fun log(level: Int, message: String) {
        messages.add(level to message)
    }
}

object AnalyticsSetup {
    @Volatile
    var prepared: Boolean = false
        private set

    fun prepare() {
        prepared = true
    }
}

/** The application context the SDK keeps from start-up on. */
object AnalyticsContext {
    var appContext: Context? = null
}

class ApiConfig {
    var apiKey: Any? = null
    var currentKey: Any? = null

    companion object {
        private val shared = ApiConfig()

        @JvmStatic
        fun getInstance(): ApiConfig = shared
    }
}

object AnalyticsAgent {
    val initialized: AtomicBoolean = AtomicBoolean(false)

    /** Every event handed in, as (name, params), in arrival order. */
    val events: MutableList<Pair<String, Map<String, String>>> =
        Collections.synchronizedList(ArrayList())

    // What the start-up tasks recorded.
    @Volatile var registeredPackage: String? = null
    @Volatile var registeredEvents: List<String>? = null
    @Volatile var configuredKey: String? = null
    @Volatile var settingsApplied: Boolean = false
    @Volatile var appContext: Context? = null
    @Volatile var started: Boolean = false

    private val sharedWorker = Worker()

    fun getWorker(): Worker = sharedWorker

    fun logEvent(name: String, params: Map<String, String> = emptyMap()) {
        events.add(name to params.toMap())
    }

    /** Runs each posted task at once on the caller's thread, so tasks run in posting order. */
    class Worker {
        fun post(task: Runnable) {
            task.run()
        }
    }

    class RegisterTask(private val context: Context, private val events: ArrayList<String>) : Runnable {
        override fun run() {
            AnalyticsAgent.registeredPackage = context.packageName
            AnalyticsAgent.registeredEvents = events
        }
    }

    class ConfigTask : Runnable {
        override fun run() {
            AnalyticsAgent.configuredKey = ApiConfig.getInstance().currentKey as String?
        }
    }

    class SettingsTask : Runnable {
        override fun run() {
            AnalyticsAgent.settingsApplied = true
        }
    }

    class ContextTask(private val context: Context) : Runnable {
        override fun run() {
            AnalyticsAgent.appContext = context.applicationContext ?: context
        }
    }

    class FinishTask : Runnable {
        override fun run() {
            AnalyticsAgent.started = true
        }
    }
}

/** The observers the modules' providers are subscribed with. */
class ModuleObservers {
    val locationObserver = Observer("location")
    val networkObserver = Observer("network")
    val sessionObserver = Observer("session")
    val appStateObserver = Observer("appState")
    val deviceObserver = Observer("device")
    val reportingObserver = Observer("reporting")
    val consentObserver = Observer("consent")
    val crashObserver = Observer("crash")
    val configObserver = Observer("config")
    val userObserver = Observer("user")
    val lifecycleObserver = Observer("lifecycle")
    val idObserver = Observer("id")
    val timeObserver = Observer("time")
    val eventObserver = Observer("event")
    val dataObserver = Observer("data")

    /** Records every value a provider hands it. */
    class Observer(val name: String) {
        val received: MutableList<Any?> = Collections.synchronizedList(ArrayList())

        fun onUpdate(value: Any?) {
            received.add(value)
        }
    }

    companion object {
        private var shared: ModuleObservers? = null

        /**
         * Non-null on purpose: callers read it straight after a lazy-init check
         * (`if (instance == null) instance = ModuleObservers(); instance`) and then use the result
         * without a null check. Reading it creates the one shared instance when none exists yet,
         * so the `== null` check is simply never true.
         */
        var instance: ModuleObservers
            get() = synchronized(ModuleObservers::class.java) {
                shared ?: ModuleObservers().also { shared = it }
            }
            set(value) {
                synchronized(ModuleObservers::class.java) { shared = value }
            }
    }
}

/** The SDK's modules; every one is a [Provider]. */
class Modules {
    val locationProvider = Provider("location")
    val networkProvider = Provider("network")
    val sessionProvider = Provider("session")
    val appStateProvider = Provider("appState")
    val deviceProvider = Provider("device")
    val reportingProvider = Provider("reporting")
    val consentProvider = Provider("consent")
    val crashProvider = Provider("crash")
    val configProvider = Provider("config")
    val userProvider = Provider("user")
    val lifecycleProvider = Provider("lifecycle")
    val idProvider = Provider("id")
    val timeProvider = Provider("time")
    val eventProvider = Provider("event")
    val dataProvider = Provider("data")

    class Provider(val name: String) {
        val observers: MutableList<ModuleObservers.Observer> = Collections.synchronizedList(ArrayList())
        @Volatile var enabled: Boolean = false
        @Volatile var reportLocation: Boolean = true
        @Volatile var refreshCount: Int = 0
            private set
        @Volatile var locationReports: Int = 0
            private set

        fun subscribe(observer: ModuleObservers.Observer) {
            observers.add(observer)
        }

        /** Counts the refresh and tells each subscribed observer about it. */
        fun refresh() {
            refreshCount++
            synchronized(observers) { observers.toList() }.forEach { it.onUpdate("refresh") }
        }

        /** Runs the task at once on the caller's thread. */
        fun post(task: Runnable) {
            task.run()
        }

        internal fun recordLocationReport() {
            locationReports++
        }
    }

    companion object {
        private val shared = Modules()

        @JvmStatic
        fun getInstance(): Modules = shared
    }
}

/** Records a location report on [provider], but only while its reportLocation is on. */
class LocationReportTask(private val provider: Modules.Provider) : Runnable {
    override fun run() {
        if (provider.reportLocation) {
            provider.recordLocationReport()
        }
    }
}
