package unnamed

import applock.password.fingerprint.data.LockDatabase

/**
 * Same update as setPatternSuspend; throws if SettingsHolder.settings is null.
 */
suspend fun setPinSuspend() {
    LockDatabase.get().passwordDao().insert(SettingsHolder.settings!!)
}
