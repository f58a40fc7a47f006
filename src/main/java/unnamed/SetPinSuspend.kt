package unnamed

import applock.password.fingerprint.data.LockDatabase

/**
 * Same update as setPatternSuspend; throws if SettingsHolder.ALL is null.
 */
suspend fun setPinSuspend() {
    LockDatabase.getInstance().historyDao().setLocked(SettingsHolder.ALL!!)
}
