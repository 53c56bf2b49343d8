/*
 * Gives fragments a data binding inflated from the subclass's layoutId, with the fragment as its
 * lifecycle owner, and returns the binding's root as the fragment view.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BindingFragment<T : ViewDataBinding> : BaseScreenFragment() {
    /**
     * Reading binding before onCreateView or inflateBinding has run throws, since it is lateinit.
     */
    lateinit var binding: T

    abstract override val layoutId: Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflateBinding(inflater, container)
        return binding.root
    }

    /**
     * returns inflated binding for this fragment
     */
    fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewDataBinding {
        // Passing false leaves attaching the root to the container to the fragment system.
        binding = DataBindingUtil.inflate(
            inflater,
            layoutId,
            container, false
        )
        binding.setLifecycleOwner(this)
        return binding
    }
}
