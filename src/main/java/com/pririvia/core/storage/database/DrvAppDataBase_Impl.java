/*
 * Opens and maintains a Room database of four tables at schema version 3: ping_event,
 * ping_loc_event, files_meta_data and image_state_table. createOpenHelper gives Room a delegate
 * that creates the tables on first use and drops them for a destructive migration. On every open,
 * the delegate checks the live schema against the expected columns and indices and fails at the
 * first table that differs. Each DAO accessor lazily builds one implementation bound to this
 * database and caches it in a volatile field. The invalidation tracker watches the same four
 * tables, and clearAllTables empties all of them in one transaction.
 */
package com.pririvia.core.storage.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import unnamed.ImageStateDao;
import unnamed.ImageStateDaoImpl;
import unnamed.PingEventDao;
import unnamed.PingEventDaoImpl;
import unnamed.PingLocEventDao;
import unnamed.PingLocEventDaoImpl;
import unnamed.SessionFileStore;
import unnamed.SessionFileStoreImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DrvAppDataBase_Impl extends DrvAppDataBase {
  // Each cached DAO field is volatile. A thread that reads a non-null value therefore also sees a
  // fully constructed implementation object.
  public volatile PingEventDao pingEventDao;

  public volatile PingLocEventDao pingLocEventDao;

  public volatile SessionFileStore fileMetaDataDao;

  public volatile ImageStateDao imageStateDao;

  // Uses double-checked locking. The unlocked volatile read lets later calls skip the lock. The
  // second null check inside synchronized(this) stops two first callers from each building a
  // PingEventDaoImpl. All four accessors follow this pattern and share the same lock, the database
  // object itself.
  public PingEventDao pingEventDao() {
    if (pingEventDao != null) {
      return pingEventDao;
    } else {
      synchronized(this) {
        if(pingEventDao == null) {
          pingEventDao = new PingEventDaoImpl(this);
        }
        return pingEventDao;
      }
    }
  }

  public PingLocEventDao pingLocEventDao() {
    if (pingLocEventDao != null) {
      return pingLocEventDao;
    } else {
      synchronized(this) {
        if(pingLocEventDao == null) {
          pingLocEventDao = new PingLocEventDaoImpl(this);
        }
        return pingLocEventDao;
      }
    }
  }

  // Returns the DAO for the files_meta_data table under the SessionFileStore type, cached in
  // fileMetaDataDao.
  public SessionFileStore fileMetaDataDao() {
    if (fileMetaDataDao != null) {
      return fileMetaDataDao;
    } else {
      synchronized(this) {
        if(fileMetaDataDao == null) {
          fileMetaDataDao = new SessionFileStoreImpl(this);
        }
        return fileMetaDataDao;
      }
    }
  }

  public ImageStateDao imageStateDao() {
    if (imageStateDao != null) {
      return imageStateDao;
    } else {
      synchronized(this) {
        if(imageStateDao == null) {
          imageStateDao = new ImageStateDaoImpl(this);
        }
        return imageStateDao;
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to the delegate is the schema version. When the stored version differs,
    // RoomOpenHelper runs the Migration objects from the configuration. If destructive fallback is
    // allowed and no migration path exists, it calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each NOT NULL here must line up with a notNull of true in onValidateSchema. Each index
        // must have a matching TableInfo.Index there, or every later open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ping_event` (`timestamp` INTEGER NOT NULL, `is_encrypted` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ping_msg` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ping_event_timestamp` ON `ping_event` (`timestamp`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ping_loc_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `is_encrypted` INTEGER NOT NULL, `ping_msg` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ping_loc_event_timestamp` ON `ping_loc_event` (`timestamp`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `files_meta_data` (`file_name` TEXT, `timestamp` INTEGER NOT NULL, `upload_url` TEXT, `calc_md5` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_files_meta_data_file_name` ON `files_meta_data` (`file_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_state_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `img_id` TEXT, `obj_id` TEXT, `operation` INTEGER NOT NULL, `type` INTEGER NOT NULL, `optional` TEXT, `img_path` TEXT, `state` INTEGER NOT NULL, `retries` INTEGER NOT NULL)");
        // This is the only unique index in the schema. Two rows with the same non-null obj_id
        // violate it. Under SQLite, several rows may still have a NULL obj_id.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_image_state_table_obj_id` ON `image_state_table` (`obj_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row. The stored string must equal
        // the first hash passed to RoomOpenHelper at the end of this method, because
        // RoomOpenHelper compares the two when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02dce5f4ed1c9212bdebcc2a609f123f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four data tables; room_master_table is left in place. RoomOpenHelper then
        // calls createAllTables, whose INSERT OR REPLACE overwrites the stored hash.
        _db.execSQL("DROP TABLE IF EXISTS `ping_event`");
        _db.execSQL("DROP TABLE IF EXISTS `ping_loc_event`");
        _db.execSQL("DROP TABLE IF EXISTS `files_meta_data`");
        _db.execSQL("DROP TABLE IF EXISTS `image_state_table`");
        // Callbacks hear onDestructiveMigration after the drop, so they observe the emptied
        // database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened connection is stored on RoomDatabase and the invalidation tracker is set up
        // on it before any callback's onOpen runs. This means callbacks that query already use
        // this connection and tracking.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS content-sync triggers left after a migration. This schema declares no FTS
        // tables of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is validated in turn, and the method returns at the first mismatch. A false
        // result carries the expected and found table descriptions, and RoomOpenHelper fails the
        // open with that text.
        final HashMap<String, TableInfo.Column> _columnsPingEvent = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, SQL type, not-null, primary-key position, default value and
        // how the column was created. Timestamp has position 0, so it is not in the key. The id
        // column has position 1 as the sole primary-key column.
        _columnsPingEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPingEvent.put("is_encrypted", new TableInfo.Column("is_encrypted", "INTEGER", true, 0, null, 1));
        _columnsPingEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPingEvent.put("ping_msg", new TableInfo.Column("ping_msg", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPingEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPingEvent = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders. This index is non-unique
        // and ascending on timestamp, matching the CREATE INDEX in createAllTables.
        _indicesPingEvent.add(new TableInfo.Index("index_ping_event_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoPingEvent = new TableInfo("ping_event", _columnsPingEvent, _foreignKeysPingEvent, _indicesPingEvent);
        final TableInfo _existingPingEvent = TableInfo.read(_db, "ping_event");
        // TableInfo.read loads the actual table from the database. Equality compares the column
        // and index sets, so a column added to createAllTables but not here, or the reverse, fails
        // every open.
        if (! _infoPingEvent.equals(_existingPingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "ping_event(com.pririvia.core.storage.database.ping.PingEvent).\n"
                  + " Expected:\n" + _infoPingEvent + "\n"
                  + " Found:\n" + _existingPingEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsPingLocEvent = new HashMap<String, TableInfo.Column>(4);
        _columnsPingLocEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPingLocEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsPingLocEvent.put("is_encrypted", new TableInfo.Column("is_encrypted", "INTEGER", true, 0, null, 1));
        _columnsPingLocEvent.put("ping_msg", new TableInfo.Column("ping_msg", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPingLocEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPingLocEvent = new HashSet<TableInfo.Index>(1);
        _indicesPingLocEvent.add(new TableInfo.Index("index_ping_loc_event_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoPingLocEvent = new TableInfo("ping_loc_event", _columnsPingLocEvent, _foreignKeysPingLocEvent, _indicesPingLocEvent);
        final TableInfo _existingPingLocEvent = TableInfo.read(_db, "ping_loc_event");
        if (! _infoPingLocEvent.equals(_existingPingLocEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "ping_loc_event(com.pririvia.core.storage.database.location.PingLocEvent).\n"
                  + " Expected:\n" + _infoPingLocEvent + "\n"
                  + " Found:\n" + _existingPingLocEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsFilesMetaData = new HashMap<String, TableInfo.Column>(5);
        _columnsFilesMetaData.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
        _columnsFilesMetaData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsFilesMetaData.put("upload_url", new TableInfo.Column("upload_url", "TEXT", false, 0, null, 1));
        _columnsFilesMetaData.put("calc_md5", new TableInfo.Column("calc_md5", "TEXT", false, 0, null, 1));
        _columnsFilesMetaData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilesMetaData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilesMetaData = new HashSet<TableInfo.Index>(1);
        _indicesFilesMetaData.add(new TableInfo.Index("index_files_meta_data_file_name", false, Arrays.asList("file_name"), Arrays.asList("ASC")));
        final TableInfo _infoFilesMetaData = new TableInfo("files_meta_data", _columnsFilesMetaData, _foreignKeysFilesMetaData, _indicesFilesMetaData);
        final TableInfo _existingFilesMetaData = TableInfo.read(_db, "files_meta_data");
        if (! _infoFilesMetaData.equals(_existingFilesMetaData)) {
          return new RoomOpenHelper.ValidationResult(false, "files_meta_data(com.pririvia.core.storage.database.file_metadata.FileMetaData).\n"
                  + " Expected:\n" + _infoFilesMetaData + "\n"
                  + " Found:\n" + _existingFilesMetaData);
        }
        // Sized for the nine columns of image_state_table. Nullable text columns carry a not-null
        // flag of false, and integer columns a flag of true.
        final HashMap<String, TableInfo.Column> _columnsImageState = new HashMap<String, TableInfo.Column>(9);
        _columnsImageState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsImageState.put("img_id", new TableInfo.Column("img_id", "TEXT", false, 0, null, 1));
        _columnsImageState.put("obj_id", new TableInfo.Column("obj_id", "TEXT", false, 0, null, 1));
        _columnsImageState.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, 1));
        _columnsImageState.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsImageState.put("optional", new TableInfo.Column("optional", "TEXT", false, 0, null, 1));
        _columnsImageState.put("img_path", new TableInfo.Column("img_path", "TEXT", false, 0, null, 1));
        _columnsImageState.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        _columnsImageState.put("retries", new TableInfo.Column("retries", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageState = new HashSet<TableInfo.Index>(1);
        // The unique flag of true mirrors CREATE UNIQUE INDEX. Creating it as non-unique in
        // createAllTables would make this comparison fail.
        _indicesImageState.add(new TableInfo.Index("index_image_state_table_obj_id", true, Arrays.asList("obj_id"), Arrays.asList("ASC")));
        final TableInfo _infoImageState = new TableInfo("image_state_table", _columnsImageState, _foreignKeysImageState, _indicesImageState);
        final TableInfo _existingImageState = TableInfo.read(_db, "image_state_table");
        if (! _infoImageState.equals(_existingImageState)) {
          return new RoomOpenHelper.ValidationResult(false, "image_state_table(com.pririvia.core.storage.database.image_state.ImageState).\n"
                  + " Expected:\n" + _infoImageState + "\n"
                  + " Found:\n" + _existingImageState);
        }
        // Only reached when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02dce5f4ed1c9212bdebcc2a609f123f", "5f1949fd3c441b2b644bf95fd966f485");
    // Uses the database name from the configuration. The open callback built above is what
    // creates, migrates and validates the schema.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches exactly the four named
    // tables. A table left out of this list never notifies its observers of changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ping_event","ping_loc_event","files_meta_data","image_state_table");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless main-thread queries were allowed
    // when the database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls back all
    // four deletes. The finally block still runs the checkpoint.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ping_event`");
      _db.execSQL("DELETE FROM `ping_loc_event`");
      _db.execSQL("DELETE FROM `files_meta_data`");
      _db.execSQL("DELETE FROM `image_state_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main database file. The returned
      // cursor is closed at once, since only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, it is still open after endTransaction, so VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation needs. Room checks these
    // against the converters given when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PingEventDao.class, PingEventDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PingLocEventDao.class, PingLocEventDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SessionFileStore.class, SessionFileStoreImpl.getRequiredConverters());
    _typeConvertersMap.put(ImageStateDao.class, ImageStateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, and getAutoMigrations below returns an empty list. Version changes therefore rely
    // only on Migration objects in the configuration or on destructive fallback.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }
}
