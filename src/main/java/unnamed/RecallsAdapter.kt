package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.earnix.android.drive_it.R

/**
 * The recalls of a vehicle. A done recall shows only its title; ticking the box reports the change
 * to the listener, and the details fold away once the server accepted it.
 */
class RecallsAdapter(
    private var recalls: List<Recall>,
    private val actionListener: RecallsViewModel.RecallActionListener?
) : RecyclerView.Adapter<RecallsAdapter.RecallViewHolder>() {

    class RecallViewHolder(val binding: FragmentVehicleRecallBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateRecalls(recalls: List<Recall>) {
        this.recalls = recalls
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecallViewHolder {
        val binding = DataBindingUtil.inflate<FragmentVehicleRecallBinding>(
            LayoutInflater.from(parent.context), R.layout.fragment_vehicle_recall, parent, false
        )
        return RecallViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecallViewHolder, position: Int) {
        val recall = recalls[position]
        val binding = holder.binding
        binding.recallComponent.text = recall.component ?: ""
        binding.recallSummary.text = recall.summary ?: ""
        binding.recallRemedy.text = recall.remedy ?: ""

        // The listener is detached while the box is set, so binding does not count as a tap.
        binding.recallMarkAsDone.setOnCheckedChangeListener(null)
        binding.recallMarkAsDone.isChecked = recall.isCompleted
        binding.recallDetailsWrapper.visibility = if (recall.isCompleted) View.GONE else View.VISIBLE
        binding.recallMarkAsDone.setOnCheckedChangeListener { button, checked ->
            actionListener?.onRecallChecked(button, recall.id, checked, object : FlagCallback {
                override fun onFlagChanged(change: Boolean) {
                    if (change) {
                        binding.recallDetailsWrapper.visibility = if (checked) View.GONE else View.VISIBLE
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int = recalls.size
}
