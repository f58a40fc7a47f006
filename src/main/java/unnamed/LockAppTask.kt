package unnamed

import applock.password.fingerprint.data.LockDatabase
import kotlin.jvm.internal.Ref.ObjectRef

class LockAppTask(private val appRef: ObjectRef<AppMeta>) {
	suspend fun run() {
		// appRef.element is read when this runs, so whichever AppMeta is assigned at that moment is
		// inserted.
		LockDatabase.get().lockDao().insert(appRef.element)
	}
}
