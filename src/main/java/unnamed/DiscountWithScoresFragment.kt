/*
 * Fills the home discount card from DiscountViewModel. The view model is scoped to this fragment
 * and created for the signed-in account. Each emission of discountsData rewrites the percent and
 * explanation texts while the view exists.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R
import java.math.RoundingMode

/**
 * Home card with the signed-in driver's current discount next to the explanation of how the
 * driving scores lead to it.
 */
class DiscountWithScoresFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_discount_with_scores

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout without these ids fail here at once.
        val percent = view.findViewById<TextView>(R.id.discount_with_scores_value)!!
        val explanation = view.findViewById<TextView>(R.id.discount_with_scores_explanation)!!
        // When no account is signed in, the factory gets an empty id.
        val factory = DiscountViewModel.RoundDiscountViewModelFactory(AccountSession.currentId() ?: "")
        val model = ViewModelProvider(this, factory).get(DiscountViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // captured TextViews are not written after that.
        model.discountsData.observe(viewLifecycleOwner) { data ->
            if (data.isEmpty) {
                percent.setText(R.string.uia_discount_none)
                explanation.setText(R.string.uia_discount_scores_empty)
            } else {
                // Rounded half up to a whole percent: a discount of 12.5 shows as 13, and 12.49
                // shows as 12.
                percent.text = getString(R.string.uia_discount_percent, data.driverDiscount.setScale(0, RoundingMode.HALF_UP).toPlainString())
                explanation.text = data.explanationText
            }
        }
    }
}
