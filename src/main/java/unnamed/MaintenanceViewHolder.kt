/*
 * Wraps a FragmentVehicleMaintenanceBinding for a RecyclerView row. It exposes the card, bulleted
 * item list, mark-as-done checkbox and details wrapper as fields, so binders avoid repeated
 * binding lookups.
 */
package unnamed

import ai.driveway.insurance.views.BulletedListView
import ai.driveway.insurance.views.DrivewayCardView

import android.view.View
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

class MaintenanceViewHolder(
    val binding: FragmentVehicleMaintenanceBinding
) : RecyclerView.ViewHolder(binding.root) {
    val card: DrivewayCardView = binding.card
    val maintenanceItemsList: BulletedListView = binding.maintenanceItemsList
    val markAsDone: CheckBox = binding.serviceMarkAsDone
    val detailsWrapper: View = binding.maintenanceDetailsWrapper
}
