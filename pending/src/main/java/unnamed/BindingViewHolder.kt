package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the item binding; its root view, binding.v(), is the holder's view.
 */
class BindingViewHolder(private val binding: ItemBinding)
	: RecyclerView.ViewHolder(binding.v())
{
	interface ItemActionListener
	{
		fun onActionClicked()
	}

	fun getBinding(): ItemBinding
	{
		return this.binding
	}
}
