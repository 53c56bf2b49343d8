package unnamed

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Base activity that sets its content view through data binding.
 */
abstract class BindingActivity<T : ViewDataBinding> : BaseActivity() {

    protected lateinit var binding: T

    /**
     * The id of the layout set as the content view of this activity.
     */
    abstract fun getLayoutId(): Int

    /**
     * Binds [getLayoutId] as the content view and makes this activity the binding's lifecycle owner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is unset until this runs, so touching it earlier throws.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        // Lets LiveData used in the layout update views while this activity is alive.
        binding.lifecycleOwner = this
    }
}
