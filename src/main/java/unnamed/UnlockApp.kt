package unnamed

import applock.password.fingerprint.data.LockDatabase
import kotlin.jvm.internal.Ref.ObjectRef

suspend fun unlockApp(lockedApp: ObjectRef<AppMeta>) {
    // Deletes the app held in lockedApp.element through the lock DAO.
    LockDatabase.get().lockDao().delete(lockedApp.element)
}
