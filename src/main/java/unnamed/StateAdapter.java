package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The states of the address form's state list. */
public class StateAdapter extends ArrayAdapter<String> {

    public StateAdapter(Context context, int resource, String[] states) {
        super(context, resource, states);
    }
}
