/*
 * Adapter over a list of country names. The closed view reuses ArrayAdapter's own TextView. Each
 * drop-down row is inflated from item_country and shows a divider under the third entry. Both
 * paths take their text from a private copy of the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends ArrayAdapter<String> {
    /**
     * Copy taken at construction; rows look their text up here by position.
     */
    public final List<String> countries = new ArrayList<>();
    public LayoutInflater inflater;

    public CountryAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);

        if (objects != null) {
            countries.addAll(objects);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    public View createItemView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_country, parent, false);
        TextView tvCountry = view.findViewById(R.id.tv_country);
        tvCountry.setText(countries.get(position));

        // Only index 2, the third entry, turns its divider on.
        if (position == 2) {
            View divider = view.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the resource layout's root to be a TextView, as ArrayAdapter requires
        // when no field id is given.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(countries.get(position));
        return tv;
    }

    public List<String> getCountries() {
        return countries == null ? new ArrayList<>() : countries;
    }
}
