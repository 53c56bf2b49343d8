/*
 * Replaces the spinner's drop-down with a dialog built in code: a search field above a list of the
 * adapter's items shown as text. The spinner listens to its own touches and opens the dialog when
 * a finger lifts. Typing rebuilds the shown list, and a parallel list of original adapter
 * positions lets a pick in the filtered list select the right spinner item. The title and button
 * text are optional and are read only when a dialog is built.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that opens a dialog with a search field instead of its drop-down: typing filters the
 * adapter's items by their text, and picking one selects it in the spinner.
 */
public class BaseSearchableSpinner extends AppCompatSpinner implements View.OnTouchListener {

    private String title;
    private String positiveButton;
    private AlertDialog dialog;

    public BaseSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch, so the spinner's own touch handling, which would
        // open its built-in pop-up, never runs. A dialog opens only on ACTION_UP and only while an
        // adapter is set.
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            showSearchDialog();
        }
        return true;
    }

    private void showSearchDialog() {
        // Repeated taps while the dialog is up would otherwise stack a second dialog and overwrite
        // the dialog field.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final SpinnerAdapter source = getAdapter();
        final List<String> labels = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        // The labels are a snapshot taken when the dialog opens, and String.valueOf turns a null
        // item into "null". Items the adapter gains later appear only after the dialog is
        // reopened.
        for (int i = 0; i < source.getCount(); i++) {
            labels.add(String.valueOf(source.getItem(i)));
            positions.add(i);
        }
        // ArrayAdapter works on the list it is given, so shown gets its own copy; otherwise
        // shown.clear() while filtering would also empty labels.
        final ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(labels));
        final List<Integer> shownPositions = new ArrayList<>(positions);

        EditText search = new EditText(getContext());
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(shown);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the trimmed query, and an empty
                // query matches every label. Example: "  FO " becomes "fo" and matches "Ford".
                String query = s.toString().trim().toLowerCase();
                shown.clear();
                shownPositions.clear();
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).toLowerCase().contains(query)) {
                        shown.add(labels.get(i));
                        // shownPositions stays index-aligned with shown. For example, labels
                        // [Audi, BMW, Ford] with query "f" leave shown [Ford] and shownPositions
                        // [2].
                        shownPositions.add(positions.get(i));
                    }
                }
                shown.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener((parent, v, position, id) -> {
            // Continuing that example, tapping row 0 selects spinner position 2.
            setSelection(shownPositions.get(position));
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(content);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, (d, which) -> d.dismiss());
        }
        // show() both creates and displays the dialog. The field keeps it so the reopen guard and
        // the item click can reach it.
        dialog = builder.show();
    }
}
