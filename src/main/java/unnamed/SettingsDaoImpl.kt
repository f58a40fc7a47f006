/*
 * Maps the one LockSetting row between the database and LockSetting. Reads come back as LiveData
 * mapped to the first row, or null when the table is empty. A store writes every column with
 * INSERT OR REPLACE, so storing with an existing id replaces that row instead of adding a second.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.room.RoomDatabase

/**
 * SettingsDao against room-runtime: the one LockSetting row, null while none is stored.
 */
class SettingsDaoImpl(private val db: RoomDatabase) : SettingsDao {

    override fun get(): LiveData<LockSetting?> = Transformations.map(
        db.queryLive("LockSetting", "SELECT * FROM LockSetting LIMIT 1") { c ->
            fun int(name: String) = c.getInt(c.getColumnIndexOrThrow(name))
            // The arguments are positional, so their order must match LockSetting's constructor;
            // any non-zero integer reads as true.
            LockSetting(
                int("id"), int("fingerprint") != 0, int("vibrate") != 0, int("invisible") != 0,
                int("reLockTime"), int("fakeIcon"), int("alertError") != 0, int("attempt"),
                int("spyCamera") != 0, int("fakeCrash") != 0, int("newAppAlert") != 0
            )
        }
    ) { it.firstOrNull() }

    override suspend fun store(setting: LockSetting) = db.write {
        // Writes true as 1 and false as 0, the form that get turns back with != 0.
        fun Boolean.int() = if (this) 1 else 0
        with(setting) {
            execSQL(
                "INSERT OR REPLACE INTO LockSetting (id, fingerprint, vibrate, invisible, reLockTime, fakeIcon, alertError, attempt, spyCamera, fakeCrash, newAppAlert) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(id, fingerprint.int(), vibrate.int(), invisible.int(), reLockTime, fakeIcon, alertError.int(), attempt, spyCamera.int(), fakeCrash.int(), newAppAlert.int())
            )
        }
    }
}
