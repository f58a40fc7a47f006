package applock.password.fingerprint.data

import androidx.room.Room
import androidx.room.RoomDatabase
import applock.password.fingerprint.App
import unnamed.AppLockStore
import unnamed.LockDao
import unnamed.SettingsDao

abstract class LockDatabase : RoomDatabase() {

    abstract fun lockDao(): LockDao

    abstract fun settingsDao(): SettingsDao

    abstract fun passwordDao(): AppLockStore

    companion object Provider {
        private var INSTANCE: LockDatabase? = null

        /**
         * Builds the database on the first call from the application context; every later call
         * returns that same instance.
         * Synchronized, so that two threads' first calls don't build two.
         */
        @Synchronized
        fun get(): LockDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(
                    App.instance,
                    LockDatabase::class.java, "lock.db"
                )
                    .build()
            }
            // The check above has just assigned it, so this is non-null.
            return INSTANCE!!
        }
    }
}
