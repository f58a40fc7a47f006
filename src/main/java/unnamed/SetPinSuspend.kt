package unnamed

import applock.password.fingerprint.data.LockDatabase

/**
 * Same update as setPatternSuspend; throws if SettingsHolder.ALL is null.
 */
suspend fun setPinSuspend() {
    LockDatabase.get().passwordDao().insert(SettingsHolder.settings!!)
}
