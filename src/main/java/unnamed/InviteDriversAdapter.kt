package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.earnix.android.drive_it.R

/**
 * Lists the enrollment's drivers; an inactive one offers an invite, which goes to [listener].
 */
class InviteDriversAdapter(private val listener: BindingViewHolder.ItemActionListener) : RecyclerView.Adapter<BindingViewHolder>() {

    var drivers: List<DriverData> = emptyList()
        private set

    fun updateDrivers(list: List<DriverData>?) {
        drivers = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = drivers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ListItemFamilyBinding>(LayoutInflater.from(parent.context), R.layout.list_item_family, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding() as ListItemFamilyBinding
        val driver = drivers[position]
        binding.name.text = listOfNotNull(driver.firstName, driver.lastName).joinToString(" ")
        binding.phone.text = driver.cellNumber ?: ""
        binding.status.setText(if (driver.isActive) R.string.uia_family_active else R.string.uia_family_inactive)
        binding.inviteButton.visibility = if (driver.isActive) View.GONE else View.VISIBLE
        binding.inviteButton.setOnClickListener { listener.onActionClicked() }
    }
}
