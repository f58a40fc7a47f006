package unnamed

import applock.password.fingerprint.data.LockDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block started from the locked apps popup: passes the given app lock to the lock DAO.
 */
class LockedAppsPopupContinuation4(@JvmField val appLock: AppMeta) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Writes the given lock back through the DAO's update call.
        LockDatabase.Provider.get().lockDao().update(appLock)
    }
}
