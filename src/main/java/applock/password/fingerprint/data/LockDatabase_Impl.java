/*
 * Room database implementation that creates, validates and opens a SQLite schema of three tables:
 * AppMeta, keyed by package name, and PasswordInfo and LockSetting, each keyed by id.
 * createOpenHelper wires a RoomOpenHelper delegate that builds the tables on first creation and
 * checks the live schema against the expected columns. On each open, the delegate stores the
 * database and starts the invalidation tracker, which watches the same three tables. Each DAO
 * accessor lazily creates one shared implementation bound to this database, and clearAllTables
 * empties all three tables in one transaction.
 */
package applock.password.fingerprint.data;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import unnamed.AppLockStore;
import unnamed.AppLockStoreImpl;
import unnamed.LockDao;
import unnamed.LockDaoImpl;
import unnamed.SettingsDao;
import unnamed.SettingsDaoImpl;

public final class LockDatabase_Impl extends LockDatabase {
  /** Stored in room_master_table and checked on every open; changes with the schema above. */
  private static final String IDENTITY_HASH = "applock-lock-db-schema-1";

  /**
   * Handed to RoomOpenHelper as the legacy hash alongside IDENTITY_HASH, and holds the same
   * string.
   */
  private static final String IDENTITY_HASH_LEGACY = "applock-lock-db-schema-1";

  /**
   * Created lazily by settingsDao(); volatile so that an instance built inside the lock is fully
   * visible to threads that read it without locking.
   */
  public volatile SettingsDaoImpl _settingsDao;

  /**
   * Created lazily by lockDao() under the same volatile, double-checked scheme.
   */
  public volatile LockDaoImpl _lockDao;

  /**
   * Created lazily by passwordDao(), which exposes it as an AppLockStore.
   */
  public volatile AppLockStoreImpl _passwordDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate describes schema version 1, and getAutoMigrations supplies no migrations, so a
    // version change gets no automatic migration from this class.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match onValidateSchema exactly, or a
        // freshly created database fails its own validation. packageName is the primary key, so
        // AppMeta holds at most one row per package.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppMeta` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `activity` TEXT NOT NULL, `locked` INTEGER NOT NULL, `reLockMode` INTEGER NOT NULL, `password` TEXT NOT NULL, `fingerprint` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        // pinCode, pattern, question and answer are left nullable, and validation expects notNull
        // false for exactly these four.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PasswordInfo` (`id` INTEGER NOT NULL, `pinCode` TEXT, `pattern` TEXT, `mode` INTEGER NOT NULL, `question` TEXT, `answer` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LockSetting` (`id` INTEGER NOT NULL, `fingerprint` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `invisible` INTEGER NOT NULL, `reLockTime` INTEGER NOT NULL, `fakeIcon` INTEGER NOT NULL, `alertError` INTEGER NOT NULL, `attempt` INTEGER NOT NULL, `spyCamera` INTEGER NOT NULL, `fakeCrash` INTEGER NOT NULL, `newAppAlert` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the single identity row; INSERT OR REPLACE overwrites that row instead
        // of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `AppMeta`");
        _db.execSQL("DROP TABLE IF EXISTS `PasswordInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `LockSetting`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the tracker is initialised, so the tracker works
        // against this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column records name, SQL type, not-null flag, primary-key position (1 for the key
        // column, 0 otherwise) and no default value. Capacity 7 matches the seven columns.
        final HashMap<String, TableInfo.Column> _columnsAppMeta = new HashMap<String, TableInfo.Column>(7);
        _columnsAppMeta.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        _columnsAppMeta.put("appName", new TableInfo.Column("appName", "TEXT", true, 0, null, 1));
        _columnsAppMeta.put("activity", new TableInfo.Column("activity", "TEXT", true, 0, null, 1));
        _columnsAppMeta.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, null, 1));
        _columnsAppMeta.put("reLockMode", new TableInfo.Column("reLockMode", "INTEGER", true, 0, null, 1));
        _columnsAppMeta.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
        _columnsAppMeta.put("fingerprint", new TableInfo.Column("fingerprint", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysAppMeta = new HashSet<>(0);
        final HashSet _indicesAppMeta = new HashSet<>(0);
        final TableInfo _infoAppMeta = new TableInfo("AppMeta", _columnsAppMeta, _foreignKeysAppMeta, _indicesAppMeta);
        // TableInfo.read inspects the table as it exists on disk, and equals compares columns,
        // foreign keys and indices.
        final TableInfo _existingAppMeta = TableInfo.read(db, "AppMeta");
        // Tables are checked in order and the first mismatch returns at once. For example, if
        // AppMeta lacks its fingerprint column, the message shows Expected and Found for AppMeta,
        // and PasswordInfo and LockSetting are never read.
        if (! _infoAppMeta.equals(_existingAppMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "AppMeta(applock.password.fingerprint.data.AppMeta).\n"
                  + " Expected:\n" + _infoAppMeta + "\n"
                  + " Found:\n" + _existingAppMeta);
        }
        final HashMap<String, TableInfo.Column> _columnsPasswordInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsPasswordInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPasswordInfo.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, 1));
        _columnsPasswordInfo.put("pattern", new TableInfo.Column("pattern", "TEXT", false, 0, null, 1));
        _columnsPasswordInfo.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, 1));
        _columnsPasswordInfo.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, 1));
        _columnsPasswordInfo.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysPasswordInfo = new HashSet<>(0);
        final HashSet _indicesPasswordInfo = new HashSet<>(0);
        final TableInfo _infoPasswordInfo = new TableInfo("PasswordInfo", _columnsPasswordInfo, _foreignKeysPasswordInfo, _indicesPasswordInfo);
        final TableInfo _existingPasswordInfo = TableInfo.read(db, "PasswordInfo");
        if (! _infoPasswordInfo.equals(_existingPasswordInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "PasswordInfo(applock.password.fingerprint.data.PasswordInfo).\n"
                  + " Expected:\n" + _infoPasswordInfo + "\n"
                  + " Found:\n" + _existingPasswordInfo);
        }
        // Eleven columns, all NOT NULL INTEGER with id as the only primary key, mirroring the
        // LockSetting CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsLockSetting = new HashMap<String, TableInfo.Column>(11);
        _columnsLockSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLockSetting.put("fingerprint", new TableInfo.Column("fingerprint", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("vibrate", new TableInfo.Column("vibrate", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("invisible", new TableInfo.Column("invisible", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("reLockTime", new TableInfo.Column("reLockTime", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("fakeIcon", new TableInfo.Column("fakeIcon", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("alertError", new TableInfo.Column("alertError", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("attempt", new TableInfo.Column("attempt", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("spyCamera", new TableInfo.Column("spyCamera", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("fakeCrash", new TableInfo.Column("fakeCrash", "INTEGER", true, 0, null, 1));
        _columnsLockSetting.put("newAppAlert", new TableInfo.Column("newAppAlert", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysLockSetting = new HashSet<>(0);
        final HashSet _indicesLockSetting = new HashSet<>(0);
        final TableInfo _infoLockSetting = new TableInfo("LockSetting", _columnsLockSetting, _foreignKeysLockSetting, _indicesLockSetting);
        final TableInfo _existingLockSetting = TableInfo.read(db, "LockSetting");
        if (! _infoLockSetting.equals(_existingLockSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "LockSetting(applock.password.fingerprint.data.LockSetting).\n"
                  + " Expected:\n" + _infoLockSetting + "\n"
                  + " Found:\n" + _existingLockSetting);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH_LEGACY);
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // A null context is rejected before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // the configured factory must be the framework one
    ((FrameworkSQLiteOpenHelperFactory) configuration.sqliteOpenHelperFactory).getClass();
    // The helper takes its database name from the configuration and routes creation, opening and
    // validation through the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper _db = configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
    return _db;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and only the three entity
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppMeta", "PasswordInfo", "LockSetting");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface maps to an empty list because none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LockDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppLockStore.class, Collections.emptyList());
    _typeConvertersMap.put(SettingsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no auto-migrations, so this returns an empty fixed-size list.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, since the deletes below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If any execSQL throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back, leaving every table unchanged.
      super.beginTransaction();
      // Only rows are deleted; the tables and room_master_table remain.
      _db.execSQL("DELETE FROM `AppMeta`");
      _db.execSQL("DELETE FROM `PasswordInfo`");
      _db.execSQL("DELETE FROM `LockSetting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public SettingsDao settingsDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // inside the lock stops two racing threads from each creating an instance.
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDaoImpl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public LockDao lockDao() {
    // Same double-checked pattern as settingsDao, giving one LockDaoImpl per database.
    if (_lockDao != null) {
      return _lockDao;
    } else {
      synchronized(this) {
        if(_lockDao == null) {
          _lockDao = new LockDaoImpl(this);
        }
        return _lockDao;
      }
    }
  }

  @Override
  public AppLockStore passwordDao() {
    // Same double-checked pattern, giving one AppLockStoreImpl per database.
    if (_passwordDao != null) {
      return _passwordDao;
    } else {
      synchronized(this) {
        if(_passwordDao == null) {
          _passwordDao = new AppLockStoreImpl(this);
        }
        return _passwordDao;
      }
    }
  }
}
