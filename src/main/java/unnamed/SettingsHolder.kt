package unnamed

import applock.password.fingerprint.activity.FullscreenActivity

/**
 * The stored password and lock settings in memory, filled from the database by the observers
 * that App starts. loaded turns true once both rows have been read; callback hears it.
 */
object SettingsHolder {
    @JvmField
    var settings: LockSettings? = null

    @JvmField
    var lockSetting: LockSetting? = null

    var loaded = false

    var callback: Callback? = null

    var passwordRead = false
    var settingRead = false

    interface Callback {
        fun onLoaded()
    }
}

/**
 * Observes one stored row: 3 the password (PasswordInfo), 4 the lock settings (LockSetting).
 */
class StoredSettingsObserver(private val row: Int) : androidx.lifecycle.Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (row == 3) {
            SettingsHolder.settings = value as LockSettings?
            SettingsHolder.passwordRead = true
        } else {
            // With no row stored, LockSetting's own defaults apply until a change stores one.
            SettingsHolder.lockSetting = value as LockSetting? ?: LockSetting()
            SettingsHolder.settingRead = true
        }
        if (!SettingsHolder.loaded && SettingsHolder.passwordRead && SettingsHolder.settingRead) {
            SettingsHolder.loaded = true
            SettingsHolder.callback?.onLoaded()
        }
    }
}

/**
 * Routes the launcher screen once the settings are loaded.
 */
class SettingsObserver(private val activity: FullscreenActivity) : SettingsHolder.Callback {
    override fun onLoaded() {
        SettingsHolder.callback = null
        activity.route()
    }
}
