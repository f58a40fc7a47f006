package applock.password.fingerprint.data;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppLockStore;
import unnamed.AppLockStoreImpl;
import unnamed.DatabaseConfiguration;
import unnamed.FrameworkOpenHelper;
import unnamed.FrameworkOpenHelperFactory;
import unnamed.InvalidationTracker;
import unnamed.LockDao;
import unnamed.LockDaoImpl;
import unnamed.Migration;
import unnamed.MigrationSpec;
import unnamed.OpenHelper;
import unnamed.OpenHelperCallback;
import unnamed.SettingsDao;
import unnamed.SettingsDaoImpl;
import unnamed.SqlDatabase;
import unnamed.TableInfo;

/**
 * Room database with the tables AppMeta, PasswordInfo and LockSetting. Each DAO is created lazily,
 * and at most one instance of each exists per database object.
 */
public final class LockDatabase_Impl extends LockDatabase {
  /**
   * The DAO fields are volatile so the double-checked locking in the getters never hands another
   * thread a partly built instance.
   */
  public volatile SettingsDaoImpl lockSettingDao;

  public volatile LockDaoImpl passwordInfoDao;

  public volatile AppLockStoreImpl appMetaDao;

  @Override
  public OpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate compares each table's live schema with the expected one. It stops at the first
    // mismatch, in the order AppMeta, PasswordInfo, LockSetting, so only one table's difference is
    // reported per open.
    final OpenHelperCallback _openCallback = new OpenHelperCallback(configuration, new OpenHelperCallback.Delegate() {
      @Override
      public OpenHelperCallback.ValidationResult onValidateSchema(SqlDatabase db) {
        // The seven columns here must match the AppMeta entity exactly. Changing a name, a type or
        // nullability without a migration makes validation fail.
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
        final TableInfo _existingAppMeta = TableInfo.read(db, "AppMeta");
        if (! _infoAppMeta.equals(_existingAppMeta)) {
          // A false result carries the expected and found schemas so the mismatch can be read from
          // the failure message.
          return new OpenHelperCallback.ValidationResult("AppMeta(applock.password.fingerprint.data.AppMeta).\n"
                  + " Expected:\n" + _infoAppMeta + "\n"
                  + " Found:\n" + _existingAppMeta, false);
        }
        // Only id and mode are non-null. pinCode, pattern, question and answer may be stored as
        // NULL.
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
          return new OpenHelperCallback.ValidationResult("PasswordInfo(applock.password.fingerprint.data.PasswordInfo).\n"
                  + " Expected:\n" + _infoPasswordInfo + "\n"
                  + " Found:\n" + _existingPasswordInfo, false);
        }
        // Every LockSetting column is a non-null INTEGER keyed by id. Adding a field means adding
        // a column here, with a matching initial capacity.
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
          return new OpenHelperCallback.ValidationResult("LockSetting(applock.password.fingerprint.data.LockSetting).\n"
                  + " Expected:\n" + _infoLockSetting + "\n"
                  + " Found:\n" + _existingLockSetting, false);
        }
        // A null message with true means all three tables matched.
        return new OpenHelperCallback.ValidationResult(null, true);
      }
    });
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // This check runs before the helper is built, so a configuration without a context fails here
    // and not later inside the framework helper.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // the configured factory must be the framework one
    ((FrameworkOpenHelperFactory) configuration.sqliteOpenHelperFactory).getClass();
    final FrameworkOpenHelper _db = new FrameworkOpenHelper(_context, _name, _openCallback, false);
    return _db;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These table names must be the same three that are validated above. A table left out here
    // would not notify observers when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppMeta", "PasswordInfo", "LockSetting");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LockDao.class, Collections.emptyList());
    _typeConvertersMap.put(AppLockStore.class, Collections.emptyList());
    _typeConvertersMap.put(SettingsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends MigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends MigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends MigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations() {
    // Arrays.asList gives a fixed-size list, so callers cannot add migrations to it.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public SettingsDao settingsDao() {
    if (lockSettingDao != null) {
      return lockSettingDao;
    } else {
      synchronized(this) {
        if(lockSettingDao == null) {
          lockSettingDao = new SettingsDaoImpl(this);
        }
        return lockSettingDao;
      }
    }
  }

  @Override
  public LockDao lockDao() {
    if (passwordInfoDao != null) {
      return passwordInfoDao;
    } else {
      synchronized(this) {
        if(passwordInfoDao == null) {
          passwordInfoDao = new LockDaoImpl(this);
        }
        return passwordInfoDao;
      }
    }
  }

  @Override
  public AppLockStore historyDao() {
    if (appMetaDao != null) {
      return appMetaDao;
    } else {
      synchronized(this) {
        if(appMetaDao == null) {
          appMetaDao = new AppLockStoreImpl(this);
        }
        return appMetaDao;
      }
    }
  }
}
