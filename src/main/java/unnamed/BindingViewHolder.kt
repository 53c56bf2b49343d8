package unnamed

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the item binding; its root view is the holder's view.
 */
class BindingViewHolder(private val binding: ViewDataBinding)
	: RecyclerView.ViewHolder(binding.root)
{
	interface ItemActionListener
	{
		fun onActionClicked()
	}

	fun getBinding(): ViewDataBinding
	{
		return this.binding
	}
}
