/*
 * Binds a list of trip records to history rows through data binding and forwards taps to two
 * listeners. setItems replaces the list and redraws every row. onBindViewHolder fills one row from
 * its record and the app config, choosing icons, indicator visibility, text colors and a two-line
 * time text. Taps on the row body go to the history listener. Taps on the transport icon, role
 * icon or role layout go to the role listener. Each tap passes the record's timestamp, and only
 * when that timestamp is positive.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.pririvia.bestdriver.ui.view.MiniChartView
import com.pririvia.sdk.model.TripType
import com.earnix.android.drive_it.R

import java.util.ArrayList
import java.util.Locale

class TripHistoryAdapter constructor(
    private val onHistoryItemSelectedListener: HistoryItemListener,
    private val onRoleItemSelectedListener: RoleItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface HistoryItemListener {
        fun onItemSelected(id: Long)
    }

    interface RoleItemListener {
        fun onRoleSelected(id: Long)
    }

    /**
     * Replaced by setItems rather than copied. Bind and click code index into it by position, so
     * it should not change without a notify call.
     */
    var data: List<TripRecord3> = ArrayList()

    fun setItems(data: List<TripRecord3>) {
        this.data = data
        // Every row is redrawn because the new list is not compared with the old one.
        this.notifyDataSetChanged()
    }

    /**
     * Every row uses the same layout, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding =
            DataBindingUtil.inflate(inflater, R.layout.history_list_item, parent, false) as HistoryListItemBinding
        return TripViewHolder(itemBinding)
    }

    override fun onBindViewHolder(
        vh: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Read from the config on each bind, so a config change shows up as rows are rebound.
        val businessTripsEnabled =
            AppContainer.getInstance().getConfigRepository().getConfig().uiComponents.businessTripsButton.enabled

        // Holders of any other type are left untouched.
        if (vh !is TripViewHolder) {
            return
        }

        if (data[position].isDeleted) {
            vh.itemView.findViewById<ImageView>(R.id.icon_business_trip)
                .setImageResource(R.drawable.business_small_green)
        } else {
            vh.itemView.findViewById<ImageView>(R.id.icon_business_trip)
                .setImageResource(R.drawable.business_small_grey)
        }

        if (businessTripsEnabled) {
            if (data[position].isDeleted) {
                vh.itemView.findViewById<ImageView>(R.id.icon_business_trip)
                    .setImageResource(R.drawable.business_small_green)
            } else {
                vh.itemView.findViewById<ImageView>(R.id.icon_business_trip)
                    .setImageResource(R.drawable.business_small_grey)
            }
            // Cost is averageSpeed × the year's mileage rate. With the default rate 0.54, 12.5
            // gives 6.75, shown as "$6.75". The app config carries no rate table.
            val costMile: Double = data[position].averageSpeed * MapViewModel.getRateForYear(emptyMap())
            // Formats with Locale.US and two decimals, so 6.754 shows as "$6.75" whatever the
            // device locale.
            val tripCost: String = String.format(Locale.US, "$" + "%.2f", *arrayOf<Any>(costMile))
            vh.itemView.findViewById<TextView>(R.id.tv_business_trip)
                .setText("" + tripCost)
        } else {
            // With the business trips feature off, the whole cost area is hidden.
            vh.itemView.findViewById<View>(R.id.business_trip_wrapper)
                .setVisibility(View.GONE)
        }

        // Addresses get a "- " prefix. A null address prints as "- null", because a Kotlin string
        // template writes null that way.
        var text: String? = data[position].startAddress
        with(vh as TripViewHolder) {
            binding.startAddressText.setText("- $text")
        }

        text = data[position].endAddress
        with(vh as TripViewHolder) {
            binding.endAddressText.setText("- $text")
        }

        // Both values are read now and applied to the mini chart at the end of the bind.
        val isManual: Boolean = data[position].isManual

        val distance: Int = data[position].distance

        // The listener captures the position at bind time, so a tap looks up the record at that
        // index.
        vh.itemView.findViewById<LinearLayout>(R.id.trip_data_container_layout)
            .setOnClickListener(View.OnClickListener { view ->
                onTripClick(
                    position,
                    view
                )
            })

        with(vh as TripViewHolder) {
            // The start, end, vehicle and notes texts all get the same fixed color on every bind.
            // A recycled row therefore never keeps a color set for another record.
            binding.startAddressText.setTextColor(0xFF808080.toInt())
        }

        with(vh as TripViewHolder) {
            binding.endAddressText.setTextColor(0xFF808080.toInt())
        }

        with(vh as TripViewHolder) {
            binding.vehicleText.setTextColor(0xFF808080.toInt())
            binding.vehicleText.setText(data[position].vehicleId)
        }

        with(vh as TripViewHolder) {
            binding.notesText.setTextColor(0xFF808080.toInt())
            binding.notesText.setText(data[position].notes)
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not shift
        // between valid and invalid records.
        if (data[position].isValid) {
            with(vh as TripViewHolder) {
                binding.validIndicator.visibility = View.VISIBLE
            }
        } else {
            with(vh as TripViewHolder) {
                binding.validIndicator.visibility = View.INVISIBLE
            }
        }

        val enumLocation = data[position].location
        // A null location, or any value other than the three listed, leaves both side indicators
        // unchanged.
        if (enumLocation != null) {
            when (enumLocation) {
                TripSide.RIGHT -> {
                    with(vh as TripViewHolder) {
                        binding.leftIndicator.visibility = View.INVISIBLE
                    }
                    with(vh as TripViewHolder) {
                        binding.rightIndicator.visibility = View.VISIBLE
                    }
                }
                TripSide.LEFT -> {
                    with(vh as TripViewHolder) {
                        binding.leftIndicator.visibility = View.VISIBLE
                    }
                    with(vh as TripViewHolder) {
                        binding.rightIndicator.visibility = View.INVISIBLE
                    }
                }
                TripSide.NONE -> {
                    with(vh as TripViewHolder) {
                        binding.leftIndicator.visibility = View.INVISIBLE
                    }
                    with(vh as TripViewHolder) {
                        binding.rightIndicator.visibility = View.INVISIBLE
                    }
                }
                else -> {
                }
            }
        }

        // Time texts containing minutes are split over two lines
        val innerDelimiter = 'm'
        // When the text has an 'm' (case ignored), the character just before the split index is
        // dropped and a newline goes in its place. With an index of 3, "1h 20m" becomes "1h", a
        // newline, then "20m". An index of 0 or less keeps the text on one line.
        var time = data[position].driverId
        val hasDelimiter = time.contains(innerDelimiter, true)
        if (hasDelimiter) {
            var index1: Int = ActivityHelper.getSplitIndex(time)
            if (index1 > 0) {
                val index = index1 - 1
                val left = time.substring(0, index)
                val right = time.substring(index1)
                time = "$left\n$right"
            }
        }
        with(vh as TripViewHolder) {
            binding.timeText.setText(time)
        }

        with(vh as TripViewHolder) {
            binding.scoreKindView.setKind(data[position].score)
        }

        val tripType: TripType = data[position].tripType
        with(vh as TripViewHolder) {
            // The transport icon is shown on every bind, and getTransportIcon picks the image from
            // the trip type.
            binding.transportIcon.setVisibility(View.VISIBLE)
            binding.transportIcon.setImageResource(getTransportIcon(tripType))
        }
        with(vh as TripViewHolder) {
            binding.transportIcon.setOnClickListener(View.OnClickListener { view ->
                onTransportIconClick(
                    position,
                    view
                )
            })
        }

        with(vh as TripViewHolder) {
            binding.roleIcon.setVisibility(View.VISIBLE)
            binding.roleIcon.setOnClickListener(View.OnClickListener { view -> onIconClick(position, view) })
        }
        with(vh as TripViewHolder) {
            binding.roleLayout.setVisibility(View.VISIBLE)
            binding.roleLayout.setOnClickListener(View.OnClickListener { view ->
                onLayoutClick(
                    position,
                    view
                )
            })
        }

        val chart: MiniChartView =
            ((vh as TripViewHolder)).binding.miniChart
        chart.setDisabled(isManual)
        chart.setPercentage(distance)
        chart.visibility = View.GONE
    }

    /**
     * Records with a zero or negative timestamp are skipped, so tapping such a row does nothing.
     */
    private fun onTripClick(position: Int, view: View) {
        if (data[position].timestamp > 0) {
            onHistoryItemSelectedListener.onItemSelected(data[position].timestamp)
        }
    }

    /**
     * Same rule as onTripClick, but reports to the role listener. onIconClick and onLayoutClick
     * below do the same.
     */
    private fun onTransportIconClick(position: Int, view: View) {
        if (data[position].timestamp > 0) {
            onRoleItemSelectedListener.onRoleSelected(data[position].timestamp)
        }
    }

    private fun onIconClick(position: Int, view: View?) {
        if (data[position].timestamp > 0) {
            onRoleItemSelectedListener.onRoleSelected(data[position].timestamp)
        }
    }

    private fun onLayoutClick(position: Int, view: View) {
        if (data[position].timestamp > 0) {
            onRoleItemSelectedListener.onRoleSelected(data[position].timestamp)
        }
    }

    /**
     * Maps each listed trip type to its own icon. Any other type gets the generic other icon.
     */
    private fun getTransportIcon(type: TripType): Int {
        return when (type) {
            TripType.NONE -> R.drawable.ic_trip_captured_icon
            TripType.DRIVER -> R.drawable.ic_driver_icon
            TripType.PASSENGER -> R.drawable.ic_passenger_icon
            TripType.BUS -> R.drawable.ic_bus_icon
            TripType.TRAIN -> R.drawable.ic_train_icon
            TripType.TAXI -> R.drawable.ic_taxi_icon
            TripType.AIRPLANE -> R.drawable.ic_airplane_icon
            TripType.BOAT -> R.drawable.ic_boat_icon
            TripType.BICYCLE -> R.drawable.ic_bicycle_icon
            TripType.MOTOR_BIKE -> R.drawable.ic_motorbike
            TripType.KICK_SCOOTER -> R.drawable.ic_scooter_icon
            else -> R.drawable.ic_other_icon
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Inner, so it holds a reference to the adapter. It keeps the generated binding for
     * onBindViewHolder to reach the row's views.
     */
    inner class TripViewHolder constructor(val binding: HistoryListItemBinding) : RecyclerView.ViewHolder(
        binding.root
    )
}
