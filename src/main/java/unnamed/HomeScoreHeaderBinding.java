/*
 * Gives the score card header's four views as non-null fields: the title, the collapse button, the
 * car animation view and the details view. The constructor is private, so instances come only from
 * bind, which finds each view by id under the given root.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.HeaderView;
import com.pririvia.bestdriver.ui.view.home.CarAnimationView;

/**
 * Binding of the score card's header: the title, the collapse button, the car animation that
 * plays each score's mode and the expandable details of the current score.
 */
public class HomeScoreHeaderBinding {

    @NonNull public final View root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView collapseButton;
    @NonNull public final CarAnimationView rankView;
    @NonNull public final HeaderView detailsView;

    private HomeScoreHeaderBinding(@NonNull View root, @NonNull TextView titleText, @NonNull TextView collapseButton,
                                   @NonNull CarAnimationView rankView, @NonNull HeaderView detailsView) {
        this.root = root;
        this.titleText = titleText;
        this.collapseButton = collapseButton;
        this.rankView = rankView;
        this.detailsView = detailsView;
    }

    @NonNull
    public static HomeScoreHeaderBinding bind(@NonNull View root) {
        TextView titleText = root.findViewById(R.id.score_header_title);
        TextView collapseButton = root.findViewById(R.id.score_header_collapse);
        CarAnimationView rankView = root.findViewById(R.id.score_header_car);
        HeaderView detailsView = root.findViewById(R.id.score_header_details);
        // All four views must be present. If any lookup returns null, bind throws
        // NullPointerException rather than return a binding whose @NonNull fields hold null.
        if (titleText == null || collapseButton == null || rankView == null || detailsView == null) {
            throw new NullPointerException("Missing view in the score card header");
        }
        return new HomeScoreHeaderBinding(root, titleText, collapseButton, rankView, detailsView);
    }

    @NonNull
    public View getRoot() {
        return root;
    }
}
