/*
 * Declares reading the locked-app rows as LiveData, and the suspending insert, delete and update
 * calls for them.
 */
package unnamed

import androidx.lifecycle.LiveData

/**
 * The locked apps (table AppMeta).
 */
interface LockDao {
    fun getLockedApps(): LiveData<List<AppMeta>>
    suspend fun insert(app: AppMeta)
    suspend fun insertAll(vararg apps: AppMeta)
    suspend fun delete(app: AppMeta)
    suspend fun update(app: AppMeta)
}
