package unnamed

import applock.password.fingerprint.data.LockDatabase

suspend fun onBindCoroutine(lockedApp: AppInfo<AppMeta>) {
    // Deletes the app held in lockedApp.value through the lock DAO.
    LockDatabase.get().lockDao().delete(lockedApp.value)
}
