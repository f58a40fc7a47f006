/*
 * Sets up process-wide state when the app starts. It stores the Application singleton and creates
 * a low-importance notification channel on Android O and newer. It attaches permanent observers to
 * the stored password and lock settings. When AnalyticsGate allows it and AnalyticsAgent is not
 * yet flagged as initialized, it starts the analytics SDK: it sets the context and API key,
 * subscribes the shared ModuleObservers to each module provider, and posts the register, config,
 * settings, context and finish tasks to one worker, in that order, before raising the initialized
 * flag.
 */
package applock.password.fingerprint

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.text.TextUtils
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.data.LockDatabase
import unnamed.AnalyticsAgent
import unnamed.AnalyticsContext
import unnamed.AnalyticsGate
import unnamed.AnalyticsLog
import unnamed.AnalyticsSetup
import unnamed.ApiConfig
import unnamed.LocationReportTask
import unnamed.ModuleObservers
import unnamed.Modules
import unnamed.StoredSettingsObserver

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is assigned before anything else runs. Reading the lateinit instance before
        // Application.onCreate throws UninitializedPropertyAccessException.
        instance = this

        // Notification channels exist only from API 26; older versions post notifications without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val description = getString(R.string.app_name)
            // Low importance shows the notification without sound or heads-up.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(
                CHANNEL_ID,
                name, importance
            )
            channel.description = description
            channel.setShowBadge(false)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every start; re-creating a channel with an existing id does not add a
            // second channel.
            notificationManager.createNotificationChannel(channel)
        }

        val passwordDao = LockDatabase.Provider.get().passwordDao()
        // The observers load the stored password and lock settings into SettingsHolder.
        val password = passwordDao.get()
        // observeForever has no lifecycle owner, so the observer stays attached for the life of
        // the process and is never removed here.
        password.observeForever(StoredSettingsObserver(3))

        val settingsDao = LockDatabase.Provider.get().settingsDao()
        val settings = settingsDao.get()
        settings.observeForever(StoredSettingsObserver(4))

        // The list is handed to RegisterTask and nothing is added to it in this method.
        val registeredEvents = ArrayList<String>()
        if (AnalyticsGate.isEnabled()) {
            // Analytics SDK start-up
            if (TextUtils.isEmpty("YOUR_FLURRY_API_KEY")) {
                throw IllegalArgumentException("API key not specified")
            }
            AnalyticsContext.appContext = applicationContext
            ApiConfig.getInstance().apiKey = "YOUR_FLURRY_API_KEY"
            val worker = AnalyticsAgent.getWorker()
            if (AnalyticsAgent.initialized.get()) {
                AnalyticsLog.log(2, "Invalid call to Init. Flurry is already initialized")
            } else {
                AnalyticsLog.log(2, "Initializing Flurry SDK")
                if (AnalyticsAgent.initialized.get()) {
                    AnalyticsLog.log(2, "Overridden call to register. Flurry is already initialized")
                }
                AnalyticsSetup.prepare()
                worker.post(AnalyticsAgent.RegisterTask(this, registeredEvents))
                // The lock on the class object makes concurrent callers create at most one
                // ModuleObservers and share it.
                val observers = synchronized(ModuleObservers::class.java) {
                    if (ModuleObservers.instance == null) {
                        ModuleObservers.instance = ModuleObservers()
                    }
                    ModuleObservers.instance
                }
                val modules = Modules.getInstance()
                if (modules != null) {
                    modules.locationProvider.subscribe(observers.locationObserver)
                    modules.networkProvider.subscribe(observers.networkObserver)
                    modules.sessionProvider.subscribe(observers.sessionObserver)
                    modules.appStateProvider.subscribe(observers.appStateObserver)
                    modules.deviceProvider.subscribe(observers.deviceObserver)
                    modules.reportingProvider.subscribe(observers.reportingObserver)
                    modules.consentProvider.subscribe(observers.consentObserver)
                    modules.crashProvider.subscribe(observers.crashObserver)
                    modules.configProvider.subscribe(observers.configObserver)
                    modules.userProvider.subscribe(observers.userObserver)
                    modules.lifecycleProvider.subscribe(observers.lifecycleObserver)
                    modules.idProvider.subscribe(observers.idObserver)
                    modules.timeProvider.subscribe(observers.timeObserver)
                    modules.eventProvider.subscribe(observers.eventObserver)
                    modules.dataProvider.subscribe(observers.dataObserver)
                }
                val apiConfig = ApiConfig.getInstance()
                // An existing currentKey is kept; only an empty or null one is filled from apiKey.
                if (TextUtils.isEmpty(apiConfig.currentKey as String?)) {
                    apiConfig.currentKey = apiConfig.apiKey as String?
                }
                // Like the subscriptions, the module calls are skipped when Modules has no instance.
                if (modules != null) {
                    Modules.getInstance().configProvider.refresh()
                    val locationReporter = Modules.getInstance().locationProvider
                    // Location reporting is switched off before the location task is posted, so
                    // that task runs with reporting disabled.
                    locationReporter.reportLocation = false
                    AnalyticsLog.log(5, "Location analytics report is disabled, please enable it to improve your Flurry analytics metrics.")
                    locationReporter.post(LocationReportTask(locationReporter))
                    Modules.getInstance().reportingProvider.enabled = true
                }
                AnalyticsLog.enabled = true
                AnalyticsLog.level = 5
                worker.post(AnalyticsAgent.ConfigTask())
                worker.post(AnalyticsAgent.SettingsTask())
                worker.post(AnalyticsAgent.ContextTask(this))
                worker.post(AnalyticsAgent.FinishTask())
                // The flag is set on the calling thread right after posting, not when the worker
                // has run the tasks, so a second pass through onCreate takes the
                // already-initialized branch.
                AnalyticsAgent.initialized.set(true)
            }
        }

    }

    companion object {
        /**
         * Channel id used when the channel is created above.
         */
        const val CHANNEL_ID = "applock_foreground"
        lateinit var instance: App
    }
}
