package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Popup menu of the API environments (hidden switch on the phone sign-in screen).
 */
public class ApiPopupMenu extends PopupMenu {

    public interface OnItemSelectedListener {
        boolean onItemSelected(MenuItem item);
    }

    public ApiPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnMenuItemClickListener(listener == null ? null : listener::onItemSelected);
    }
}
