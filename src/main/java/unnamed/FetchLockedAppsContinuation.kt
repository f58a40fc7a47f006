package unnamed

import applock.password.fingerprint.data.LockDatabase

class FetchLockedAppsContinuation(private val appRef: AppInfo<AppMeta>) {
	suspend fun invokeSuspend() {
		// appRef.value is read when this runs, so whichever AppMeta is assigned at that moment is
		// inserted.
		LockDatabase.get().lockDao().insert(appRef.value)
	}
}
