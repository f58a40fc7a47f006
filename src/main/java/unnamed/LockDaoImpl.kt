package unnamed

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LockDao against room-runtime: reads follow the AppMeta table through the invalidation tracker,
 * writes run in a transaction off the main thread so that the LiveData sees them.
 */
class LockDaoImpl(private val db: RoomDatabase) : LockDao {

    override fun getLockedApps(): LiveData<List<AppMeta>> =
        db.queryLive("AppMeta", "SELECT * FROM AppMeta") { c ->
            AppMeta(
                c.getString(c.getColumnIndexOrThrow("packageName")),
                c.getString(c.getColumnIndexOrThrow("appName")),
                c.getString(c.getColumnIndexOrThrow("activity")),
                null,
                c.getInt(c.getColumnIndexOrThrow("locked")) != 0,
                c.getInt(c.getColumnIndexOrThrow("reLockMode")),
                c.getString(c.getColumnIndexOrThrow("password")),
                c.getInt(c.getColumnIndexOrThrow("fingerprint"))
            )
        }

    override suspend fun insert(app: AppMeta) = insertAll(app)

    override suspend fun insertAll(vararg apps: AppMeta) = db.write {
        for (app in apps) {
            execSQL(
                "INSERT OR REPLACE INTO AppMeta (packageName, appName, activity, locked, reLockMode, password, fingerprint) VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(app.packageName, app.appName, app.activity, if (app.locked) 1 else 0, app.reLockMode, app.password, app.fingerprint)
            )
        }
    }

    override suspend fun delete(app: AppMeta) = db.write {
        execSQL("DELETE FROM AppMeta WHERE packageName = ?", arrayOf<Any?>(app.packageName))
    }

    override suspend fun update(app: AppMeta) = db.write {
        execSQL(
            "UPDATE AppMeta SET appName = ?, activity = ?, locked = ?, reLockMode = ?, password = ?, fingerprint = ? WHERE packageName = ?",
            arrayOf<Any?>(app.appName, app.activity, if (app.locked) 1 else 0, app.reLockMode, app.password, app.fingerprint, app.packageName)
        )
    }
}

/** Every row of [sql], read by [row], again each time [table] changes. */
internal fun <T> RoomDatabase.queryLive(table: String, sql: String, row: (Cursor) -> T): LiveData<List<T>> =
    invalidationTracker.createLiveData(arrayOf(table), false) {
        query(sql, null).use { c -> List(c.count) { c.moveToNext(); row(c) } }
    }

/** Runs [block] in one transaction on the IO dispatcher; the tracker then notifies the readers. */
internal suspend fun RoomDatabase.write(block: androidx.sqlite.db.SupportSQLiteDatabase.() -> Unit) =
    withContext(Dispatchers.IO) {
        runInTransaction(Runnable { openHelper.writableDatabase.block() })
    }
