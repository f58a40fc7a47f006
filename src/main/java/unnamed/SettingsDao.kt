package unnamed

import androidx.lifecycle.LiveData

/**
 * The lock settings (table LockSetting, one row).
 */
interface SettingsDao {
    fun get(): LiveData<LockSetting?>
    suspend fun store(setting: LockSetting)
}
