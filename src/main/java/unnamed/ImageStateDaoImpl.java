/*
 * Stores and reads FileTask rows of image_state_table through Room. insert writes one task inside
 * a transaction through a prepared INSERT OR REPLACE statement. findById runs a one-row query on
 * obj_id and maps the columns back by name. Both enums are stored as ordinals, so the order of the
 * constants in FileTask.Operation and FileTask.Category is part of the stored format.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * ImageStateDao as Room generates it, written by hand. The enums are stored as their ordinals
 * (operation, type).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageStateDaoImpl implements ImageStateDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<FileTask> __insertionAdapterOfFileTask;

    public ImageStateDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileTask = new EntityInsertionAdapter<FileTask>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a task with id 0 is not written with key
                // 0. Under OR REPLACE, an existing row that clashes on a unique key is deleted
                // before the new one is written.
                return "INSERT OR REPLACE INTO `image_state_table` (`id`,`img_id`,`obj_id`,`operation`,`type`,`optional`,`img_path`,`state`,`retries`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileTask value) {
                stmt.bindLong(1, value.id);
                bindText(stmt, 2, value.imageId);
                bindText(stmt, 3, value.objectId);
                // A null enum is written as 0, the ordinal of the first constant, so it reads back
                // as that constant and not as null. For example, a task with no operation comes
                // back as Operation.values()[0].
                stmt.bindLong(4, value.operation == null ? 0 : value.operation.ordinal());
                stmt.bindLong(5, value.category == null ? 0 : value.category.ordinal());
                bindText(stmt, 6, value.optional);
                // The url field is written to column img_path, just as category is written to
                // column type.
                bindText(stmt, 7, value.url);
                stmt.bindLong(8, value.state);
                stmt.bindLong(9, value.retries);
            }
        };
    }

    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public FileTask findById(String objectId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM image_state_table WHERE obj_id = ? LIMIT 1", 1);
        // A null id binds NULL, and obj_id = NULL is never true in SQL, so no row matches and the
        // result is null.
        if (objectId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, objectId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name, so the column order of SELECT * does not matter. A
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfImgId = CursorUtil.getColumnIndexOrThrow(_cursor, "img_id");
            final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "obj_id");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "optional");
            final int _cursorIndexOfImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "img_path");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "retries");
            FileTask _result = null;
            if (_cursor.moveToFirst()) {
                _result = new FileTask();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.imageId = _cursor.isNull(_cursorIndexOfImgId) ? null : _cursor.getString(_cursorIndexOfImgId);
                _result.objectId = _cursor.isNull(_cursorIndexOfObjId) ? null : _cursor.getString(_cursorIndexOfObjId);
                // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException
                // here.
                _result.operation = FileTask.Operation.values()[_cursor.getInt(_cursorIndexOfOperation)];
                _result.category = FileTask.Category.values()[_cursor.getInt(_cursorIndexOfType)];
                _result.optional = _cursor.isNull(_cursorIndexOfOptional) ? null : _cursor.getString(_cursorIndexOfOptional);
                _result.url = _cursor.isNull(_cursorIndexOfImgPath) ? null : _cursor.getString(_cursorIndexOfImgPath);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                _result.retries = _cursor.getInt(_cursorIndexOfRetries);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(FileTask task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        try {
            __insertionAdapterOfFileTask.insert(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The list is empty because the enums are converted inline by ordinal rather than by a Room
    // type converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
