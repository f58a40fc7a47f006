/*
 * Reads and writes the single password row with raw SQL, through the queryLive and write helpers
 * on RoomDatabase. Readers observe the LiveData from get, which updates after each insert or
 * update.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.room.RoomDatabase

/**
 * AppLockStore against room-runtime: the one PasswordInfo row, null while no password is stored.
 */
class AppLockStoreImpl(private val db: RoomDatabase) : AppLockStore {

    /**
     * Re-queries whenever PasswordInfo changes; the map turns an empty list into null and
     * otherwise keeps the first row.
     */
    override fun get(): LiveData<LockSettings?> = Transformations.map(
        db.queryLive("PasswordInfo", "SELECT * FROM PasswordInfo LIMIT 1") { c ->
            fun text(name: String) = c.getString(c.getColumnIndexOrThrow(name))
            // getColumnIndexOrThrow throws if the table lacks any of these columns.
            LockSettings(text("pinCode"), text("pattern"), c.getInt(c.getColumnIndexOrThrow("mode")), text("question"), text("answer"), c.getInt(c.getColumnIndexOrThrow("id")))
        }
    ) { it.firstOrNull() }

    /**
     * A row with the same id is replaced, so repeated inserts keep one row per id.
     */
    override suspend fun insert(password: LockSettings) = db.write {
        execSQL(
            "INSERT OR REPLACE INTO PasswordInfo (id, pinCode, pattern, mode, question, answer) VALUES (?, ?, ?, ?, ?, ?)",
            arrayOf<Any?>(password.id, password.pin, password.pattern, password.mode, password.question, password.answer)
        )
    }

    /**
     * An id that matches no row leaves the table unchanged.
     */
    override suspend fun update(password: LockSettings) = db.write {
        execSQL(
            "UPDATE PasswordInfo SET pinCode = ?, pattern = ?, mode = ?, question = ?, answer = ? WHERE id = ?",
            arrayOf<Any?>(password.pin, password.pattern, password.mode, password.question, password.answer, password.id)
        )
    }
}
