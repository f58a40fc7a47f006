package unnamed

import applock.password.fingerprint.data.LockDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block started from the locked apps popup: passes the given app to the lock DAO.
 */
class UpdateAppTask(@JvmField val app: AppMeta) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Writes the given app back through the DAO's update call.
        LockDatabase.Provider.get().lockDao().update(app)
    }
}
