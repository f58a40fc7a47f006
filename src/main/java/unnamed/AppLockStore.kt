package unnamed

/**
 * get returns a stream of state, while changing lock state suspends.
 */
interface AppLockStore {
    fun get(): DataStream
    suspend fun setLocked(app: AppEntry)
    suspend fun setUnlocked(pkg: AppEntry)
}
