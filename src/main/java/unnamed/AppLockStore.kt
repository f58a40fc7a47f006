package unnamed

import androidx.lifecycle.LiveData

/**
 * get returns a stream of state, while changing lock state suspends.
 */
interface AppLockStore {
    fun get(): LiveData<LockSettings?>
    suspend fun setLocked(app: LockSettings)
    suspend fun setUnlocked(pkg: LockSettings)
}
