/*
 * Implements PingEventDao over Room. Inserts and deletes each run inside a database transaction,
 * and reads release their cursor and query statement in finally. getEvents pages forward by id,
 * deleteOlderThan removes rows up to an id, lastEventTime returns the row count and eventCount
 * returns the smallest id.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PingEventDao as Room generates it, written by hand. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PingEventDaoImpl implements PingEventDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PingEvent> __insertionAdapterOfPingEvent;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public PingEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPingEvent = new EntityInsertionAdapter<PingEvent>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that has the same id. nullif turns an unset
                // id of 0 into NULL, so the row gets a new key instead of id 0.
                return "INSERT OR REPLACE INTO `ping_event` (`timestamp`,`is_encrypted`,`id`,`ping_msg`) VALUES (?,?,nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PingEvent value) {
                stmt.bindLong(1, value.timestamp);
                // Booleans are stored as 1 or 0 and read back as nonzero.
                stmt.bindLong(2, value.isEncrypted ? 1 : 0);
                stmt.bindLong(3, value.id);
                if (value.pingMsg == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.pingMsg);
                }
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ping_event WHERE id <= ?";
            }
        };
    }

    @Override
    public void insert(PingEvent event) {
        // This is Room's guard against running inside a suspending transaction. The single insert
        // is still wrapped in its own transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPingEvent.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOlderThan(long eventId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally, even when the delete throws, so later calls
        // can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        _stmt.bindLong(1, eventId);
        __db.beginTransaction();
        try {
            // Deletes every id up to and including eventId. For example, with ids 3, 4 and 5 and
            // an eventId of 4, only 5 remains.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public List<PingEvent> getEvents(long eventId, int limit) {
        // Selects ids strictly greater than eventId, in ascending order. With ids 3, 4, 5 and 6,
        // getEvents(4, 1) returns only event 5, so passing the last id read gives the next page.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ping_event WHERE id > ? ORDER BY id ASC LIMIT ?", 2);
        _statement.bindLong(1, eventId);
        _statement.bindLong(2, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name, so the read does not depend on the
            // column order of SELECT *.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrypted");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPingMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "ping_msg");
            final List<PingEvent> _result = new ArrayList<PingEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PingEvent _item = new PingEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.isEncrypted = _cursor.getInt(_cursorIndexOfIsEncrypted) != 0;
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.pingMsg = _cursor.isNull(_cursorIndexOfPingMsg) ? null : _cursor.getString(_cursorIndexOfPingMsg);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long lastEventTime() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ping_event", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // lastEventTime returns the row count. COUNT(*) yields one row even on an empty table,
            // which gives 0.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Long eventCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MIN(id) FROM ping_event", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // MIN(id) is NULL on an empty table, and that comes back as a null Long rather than 0.
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed, because every column is a plain long, int or string.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
