/*
 * Renders a trips score summary. setSummary stores the model and sets the dirty flag under the
 * object's lock, then requests a rebind. executeBindings takes the model and clears the flag under
 * the same lock. It then writes the summary text, sets the empty-text visibility and rebuilds one
 * inflated row per pager item. Rows are rebuilt from scratch on each bind, so the list reflects
 * only the latest summary.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding for fragmet_trips_score: the days/trips/distance summary and one row per score
 * component (title, driver score, group average).
 */
public class FragmentTripsScoreBinding extends StaticBinding {

    public final TextView headerTitleView;
    public final TextView summaryText;
    public final TextView emptyText;
    public final LinearLayout scoreItems;

    private TripsScoreViewModel.TripsScoreUiModel mSummary;
    /** Set with a new summary; the rebind runs executeBindings only while it is set. */
    private boolean mSummaryDirty;

    public FragmentTripsScoreBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        headerTitleView = root.findViewById(R.id.header_title_view);
        summaryText = root.findViewById(R.id.trips_score_summary);
        emptyText = root.findViewById(R.id.trips_score_empty);
        scoreItems = root.findViewById(R.id.trips_score_items);
        root.setTag(null);
    }

    public void setSummary(TripsScoreViewModel.TripsScoreUiModel summary) {
        synchronized (this) {
            mSummary = summary;
            mSummaryDirty = true;
        }
        requestRebind();
    }

    @Override
    public synchronized boolean hasPendingBindings() {
        // Reports the dirty flag, so a pending-bindings check sees a summary that has not been
        // applied yet.
        return mSummaryDirty;
    }

    public TripsScoreViewModel.TripsScoreUiModel getSummary() {
        return mSummary;
    }

    @Override
    protected void executeBindings() {
        TripsScoreViewModel.TripsScoreUiModel summary;
        synchronized (this) {
            summary = mSummary;
            // The flag is cleared together with the read, so a summary set after this point marks
            // the binding dirty again and is applied on the next pass.
            mSummaryDirty = false;
        }
        // A null summary leaves every view as it was, including the existing rows.
        if (summary == null) {
            return;
        }
        summaryText.setText(summary.getSummary());
        emptyText.setVisibility(summary.getEmpty() ? View.VISIBLE : View.GONE);
        // Drops the old rows first; without this, each bind would append another full set.
        scoreItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getRoot().getContext());
        // Each item becomes one row; a negative percent shows "-", for example -1 gives "-" and 87
        // gives "87", and the group average follows the same rule.
        for (ScorePagerDataItem item : summary.getPagerItems()) {
            // attachToRoot is false, so scoreItems only supplies layout params and the row is
            // added explicitly below.
            View row = inflater.inflate(R.layout.item_trips_score, scoreItems, false);
            ImageView icon = row.findViewById(R.id.trips_score_item_icon);
            // An icon id of 0 means no icon, and the row keeps whatever image its layout defines.
            if (item.getIconResId() != 0) {
                icon.setImageResource(item.getIconResId());
            }
            ((TextView) row.findViewById(R.id.trips_score_item_title)).setText(item.getTitle());
            ((TextView) row.findViewById(R.id.trips_score_item_subtitle)).setText(item.getSubtitle());
            ((TextView) row.findViewById(R.id.trips_score_item_value))
                    .setText(item.getPercent() < 0 ? "-" : String.valueOf(item.getPercent()));
            ((TextView) row.findViewById(R.id.trips_score_item_avg))
                    .setText(item.getPercentAvg() < 0 ? "-" : String.valueOf(item.getPercentAvg()));
            scoreItems.addView(row);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variableId with null or a TripsScoreUiModel goes to setSummary, so null also marks
        // the binding dirty; other types return false.
        if (variable == null || variable instanceof TripsScoreViewModel.TripsScoreUiModel) {
            setSummary((TripsScoreViewModel.TripsScoreUiModel) variable);
            return true;
        }
        return false;
    }
}
