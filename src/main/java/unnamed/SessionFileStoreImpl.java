/*
 * Stores file metadata rows in the files_meta_data table of a Room database using hand-written
 * SQL. The constructor builds an insert adapter, an update adapter and a shared delete statement
 * once, and every later call reuses them. openFile reads the newest row for a file name into a
 * FileMetadata, insert and update each run their adapter inside a transaction, and clear empties
 * the table. Each call blocks, and each first checks that it is not running inside a suspending
 * transaction. Insert and update both bind parameters 1 to 4 through bindMetadata, so both SQL
 * strings must list those four columns in the same order.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/** SessionFileStore as Room generates it, written by hand. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionFileStoreImpl implements SessionFileStore {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<FileMetadata> __insertionAdapterOfFileMetadata;
    private final EntityDeletionOrUpdateAdapter<FileMetadata> __updateAdapterOfFileMetadata;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public SessionFileStoreImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileMetadata = new EntityInsertionAdapter<FileMetadata>(__db) {
            @Override
            public String createQuery() {
                // nullif binds NULL instead of an id of 0, so an item whose id was never set is
                // not written with id 0. With OR REPLACE, a row that conflicts with the inserted
                // one is overwritten rather than failing.
                return "INSERT OR REPLACE INTO `files_meta_data` (`file_name`,`timestamp`,`upload_url`,`calc_md5`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileMetadata value) {
                bindMetadata(stmt, value);
                // bindMetadata has already filled parameters 1 to 4, so the id goes last, matching
                // the nullif slot.
                stmt.bindLong(5, value.id);
            }
        };
        this.__updateAdapterOfFileMetadata = new EntityDeletionOrUpdateAdapter<FileMetadata>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure end the statement with an exception, which
                // leaves the surrounding transaction unmarked, so it rolls back.
                return "UPDATE OR ABORT `files_meta_data` SET `file_name` = ?,`timestamp` = ?,`upload_url` = ?,`calc_md5` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileMetadata value) {
                bindMetadata(stmt, value);
                // Parameter 5 sets the id and parameter 6 selects the row, both from the same
                // field, so the update never changes a row's id. An item whose id matches no row
                // changes nothing.
                stmt.bindLong(5, value.id);
                stmt.bindLong(6, value.id);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM files_meta_data";
            }
        };
    }

    // Null strings are bound as SQL NULL, while the primitive timestamp is always bound as a
    // number.
    private static void bindMetadata(SupportSQLiteStatement stmt, FileMetadata value) {
        if (value.fileName == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.fileName);
        }
        stmt.bindLong(2, value.timestamp);
        if (value.uploadUrl == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.uploadUrl);
        }
        if (value.calcMd5 == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.calcMd5);
        }
    }

    @Override
    public FileMetadata openFile(String fileName) {
        // When several rows share a file name, the one with the highest id wins. When no row
        // matches, the method returns null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM files_meta_data WHERE file_name = ? ORDER BY id DESC LIMIT 1", 1);
        // A null name binds NULL, and in SQL "file_name = NULL" matches no row, so the result is
        // null.
        if (fileName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, fileName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so a column missing from the table throws here
            // instead of reading wrong data.
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_url");
            final int _cursorIndexOfCalcMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "calc_md5");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            FileMetadata _result = null;
            if (_cursor.moveToFirst()) {
                _result = new FileMetadata();
                _result.fileName = _cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.uploadUrl = _cursor.isNull(_cursorIndexOfUploadUrl) ? null : _cursor.getString(_cursorIndexOfUploadUrl);
                _result.calcMd5 = _cursor.isNull(_cursorIndexOfCalcMd5) ? null : _cursor.getString(_cursorIndexOfCalcMd5);
                _result.id = _cursor.getLong(_cursorIndexOfId);
            }
            return _result;
        } finally {
            // The cursor is closed and the query is released back to Room's pool even when reading
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(FileMetadata item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileMetadata.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(FileMetadata item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfFileMetadata.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released after it ends, in the
        // finally block, so it is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
