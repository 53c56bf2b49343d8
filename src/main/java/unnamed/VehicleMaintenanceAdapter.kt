/*
 * RecyclerView adapter that shows one maintenance card per ServiceItem, with a checkbox that marks
 * the service done. onBindViewHolder sets the title and item names, then bindRow applies the
 * completion state. bindRow also attaches a listener that routes toggles through
 * handleCheckChanged to the view model's listener. Only when that listener reports success through
 * FlagCallback does the row's details section fade out or back in. A listener then flips its
 * visibility at the end of the animation.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.earnix.android.drive_it.R

class VehicleMaintenanceAdapter(
    private val context: Context?,
    private val checkStateListener: VehicleMaintenancesViewModel.CompoundButtonListener?,
    private var services: List<ServiceItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TAG = VehicleMaintenanceAdapter::class.java.simpleName
        const val ANIMATION_DURATION = 300
        const val ITEM_VIEW_TYPE = 1
        const val SECONDARY_VIEW_TYPE = 2

        fun handleCheckChanged(viewHolder: MaintenanceViewHolder, adapter: VehicleMaintenanceAdapter, button: CompoundButton, checked: Boolean) {

            // The id comes from the binding, set by bindRow, so it belongs to whichever item the
            // recycled holder currently shows.
            val maintenanceId = viewHolder.binding.serviceId

            adapter.checkStateListener?.onMaintenanceChecked(button, maintenanceId, checked, object : FlagCallback {

                override fun onFlagChanged(flag: Boolean) {
                    // A false flag animates nothing.
                    if (flag) {
                        adapter.animateRowVisibility(viewHolder, checked)
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaintenanceViewHolder {
        val view = DataBindingUtil.inflate<FragmentVehicleMaintenanceBinding>(LayoutInflater.from(parent.context), R.layout.fragment_vehicle_maintenance, parent, false)
        return MaintenanceViewHolder(view)
    }

    fun bindRow(holder: MaintenanceViewHolder, serviceItem: ServiceItem, position: Int) {

        // The listener is cleared before isChecked is set, because changing isChecked fires
        // OnCheckedChangeListener and would otherwise send a rebinding as a user toggle.
        holder.markAsDone.setOnCheckedChangeListener(null)

        // Completed items start with details hidden at alpha 0 and GONE, and open ones at alpha 1
        // and VISIBLE, the same end states animateRowVisibility produces.
        if (serviceItem.isCompleted){
            holder.markAsDone.isChecked = serviceItem.isCompleted
            holder.detailsWrapper.alpha = 0f
            holder.detailsWrapper.visibility = View.GONE
        } else {
            holder.markAsDone.isChecked = serviceItem.isCompleted
            holder.detailsWrapper.alpha = 1f
            holder.detailsWrapper.visibility = View.VISIBLE
        }

        holder.binding.serviceId = serviceItem.id
        holder.markAsDone.setOnCheckedChangeListener { compoundButton, checked ->
            handleCheckChanged(holder, this, compoundButton, checked)
        }
    }

    fun updateServices(services: List<ServiceItem>) {
        this.services = services
        // The whole list is rebound, since no per-item diff is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is MaintenanceViewHolder) {

            val serviceItem = services[position]


            var serviceName = ServiceRegistry.instance.tripStore.getServiceName(context, serviceItem.type)
            // With a null context the raw service name is used; otherwise the name is inserted
            // into the format resource.
            val formatter = context?.resources?.getString(R.string.digital_glovebox_service_format_label)
            if (formatter != null) {
                serviceName = String.format(formatter, serviceName)
            }

            val holder = viewHolder
            holder.card.setTitle(serviceName)

            holder.maintenanceItemsList.setListItems(serviceItem.services.toNameList())

            bindRow(holder, serviceItem, position)
        }
    }

    fun animateRowVisibility(holder: MaintenanceViewHolder, visible: Boolean) {
        // Here visible true means the box was checked: details fade to 0 over 300 ms and become
        // GONE at the end. False makes them VISIBLE first, so the fade back to 1 can be seen.
        if (visible) {
            holder.detailsWrapper.animate().alpha(0f).setDuration(ANIMATION_DURATION.toLong()).setListener(HideOnEndListener(holder))
        } else {
            holder.detailsWrapper.visibility = View.VISIBLE
            holder.detailsWrapper.animate().alpha(1f).setDuration(ANIMATION_DURATION.toLong()).setListener(ShowOnEndListener(holder))
        }
    }

    fun List<ServiceEntry>.toNameList(): List<String> {
        return map { it.name }
    }

    override fun getItemCount(): Int {
        return services.size
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_VIEW_TYPE
    }

    class HideOnEndListener(private val viewHolder: MaintenanceViewHolder) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            viewHolder.detailsWrapper.visibility = View.GONE
        }
    }

    class ShowOnEndListener(private val viewHolder: MaintenanceViewHolder) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            viewHolder.detailsWrapper.visibility = View.VISIBLE
        }
    }
}
