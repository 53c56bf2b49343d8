package unnamed;

import android.database.Cursor;
import android.os.Bundle;

/**
 * Helper for setting extras on a Cursor.
 */
public final class CursorExtras {

    /**
     * Sets the given extras on the given cursor.
     */
    public static void setCursorExtras(Cursor cursor, Bundle extras) {
        // Passes the bundle to the cursor unchanged, with no checks here.
        cursor.setExtras(extras);
    }
}
