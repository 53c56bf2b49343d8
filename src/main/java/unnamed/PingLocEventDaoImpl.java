/*
 * Implements PingLocEventDao over Room for table ping_loc_event. Single and batch inserts share
 * one prepared INSERT OR REPLACE, and each insert runs in a transaction. getEvents reads the
 * oldest rows up to a limit, and getCount counts them. Reads release their cursor and query
 * statement in finally.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PingLocEventDao as Room generates it, written by hand. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PingLocEventDaoImpl implements PingLocEventDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PingLocationEvent> __insertionAdapterOfPingLocEvent;

    public PingLocEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPingLocEvent = new EntityInsertionAdapter<PingLocationEvent>(__db) {
            @Override
            public String createQuery() {
                // The column order differs from PingEventDaoImpl, so the bind indexes follow this
                // query: 1 id, 2 timestamp, 3 is_encrypted, 4 ping_msg. An id of 0 becomes NULL,
                // so the table assigns the key.
                return "INSERT OR REPLACE INTO `ping_loc_event` (`id`,`timestamp`,`is_encrypted`,`ping_msg`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PingLocationEvent value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.timestamp);
                stmt.bindLong(3, value.isEncrypted ? 1 : 0);
                if (value.pingMsg == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.pingMsg);
                }
            }
        };
    }

    @Override
    public void insert(PingLocationEvent event) {
        // The single insert runs in its own transaction, which is committed only when
        // setTransactionSuccessful is reached.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPingLocEvent.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<PingLocationEvent> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in under one transaction, so if any row throws, none of the rows
            // are kept.
            __insertionAdapterOfPingLocEvent.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PingLocationEvent> getEvents(int maxCount) {
        // There is no id filter, so repeated calls return the same oldest rows while the table is
        // unchanged. For example, with ids 1 to 10 and a maxCount of 3, the result is ids 1, 2 and
        // 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ping_loc_event ORDER BY id ASC LIMIT ?", 1);
        _statement.bindLong(1, maxCount);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrypted");
            final int _cursorIndexOfPingMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "ping_msg");
            final List<PingLocationEvent> _result = new ArrayList<PingLocationEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PingLocationEvent _item = new PingLocationEvent();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.isEncrypted = _cursor.getInt(_cursorIndexOfIsEncrypted) != 0;
                // A NULL ping_msg stays null here, and PingLocationEvent.getValue turns it into an
                // empty string.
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
    public long getCount() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ping_loc_event", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty table still yields one row holding 0.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed, because all columns map to primitives or String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
