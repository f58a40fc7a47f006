package unnamed

import applock.password.fingerprint.data.LockDatabase

/**
 * Throws NullPointerException when SettingsHolder.settings is null.
 */
suspend fun setPatternSuspend() {
    LockDatabase.get().passwordDao().insert(SettingsHolder.settings!!)
}
