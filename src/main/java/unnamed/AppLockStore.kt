package unnamed

import androidx.lifecycle.LiveData

/**
 * The stored password (table PasswordInfo): get follows it, and the writes suspend.
 */
interface AppLockStore {
    fun get(): LiveData<LockSettings?>
    suspend fun insert(password: LockSettings)
    suspend fun update(password: LockSettings)
}
