/*
 * Shows a list of VehicleData as cards inflated from a data-binding layout. setVehicles replaces
 * the whole list and redraws every row. Each bind sets the vehicle id, name and image. Depending
 * on the vehicleInfoCard config flag, it either wires up the tap listener and makes the card
 * clickable, or clears both.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.earnix.android.drive_it.R

class VehicleListAdapter(private val onVehicleTappedListener: CarViewHolder.ItemListener) :
    RecyclerView.Adapter<CarViewHolder>() {
    /**
     * Starts empty, so no rows show until setVehicles is called.
     */
    private var vehicles: List<VehicleData> = ArrayList()

    fun setVehicles(vehicles: List<VehicleData>) {
        // The caller's list is stored as given.
        this.vehicles = vehicles
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarViewHolder {
        val carBinding: FragmentVehicleBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.fragment_vehicle, parent, false
        )
        return CarViewHolder(carBinding)
    }

    override fun onBindViewHolder(viewHolder: CarViewHolder, i: Int) {
        val car = vehicles[i]
        viewHolder.binding.setVehicleId(car.id)
        // The flag is read on every bind, so a changed config applies to rows as they are rebound.
        if (AppContainer.getInstance().configRepository.config.uiComponents.vehicleInfoCard.enabled) {
            viewHolder.binding.setListener(onVehicleTappedListener)
            viewHolder.binding.actionIcon.visibility = View.VISIBLE
            viewHolder.binding.vehicleCard.isClickable = true
        } else {
            viewHolder.binding.setListener(null)
            // INVISIBLE rather than GONE keeps the space the icon takes up, so the card layout
            // stays the same.
            viewHolder.binding.actionIcon.visibility = View.INVISIBLE
            viewHolder.binding.vehicleCard.isClickable = false
        }

        viewHolder.binding.vehicleName.text = ""
        viewHolder.binding.vehicleName.text = VehicleTitleProvider(car).getVehicleDisplayName(
            AppContainer.getInstance().appContext
        )
        viewHolder.binding.vehicleImage.setImageURI(
            DeviceUtils.toUri(car.image.imageUrl),
            viewHolder.binding.root.context
        )
    }


    override fun getItemCount(): Int {
        return vehicles.size
    }

    companion object {
        private val TAG = VehicleListAdapter::class.java.simpleName
    }
}
