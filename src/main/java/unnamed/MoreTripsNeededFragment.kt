package unnamed

import android.os.Bundle
import android.view.View
import com.earnix.android.drive_it.R

/**
 * Home card telling the driver that more trips are needed before a discount can be estimated.
 */
class MoreTripsNeededFragment : BindingFragment<FragmentHomeMoreTripsNeededBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_home_more_trips_needed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.setText(R.string.uia_more_trips_title)
        binding.message.setText(R.string.uia_more_trips_message)
    }
}
