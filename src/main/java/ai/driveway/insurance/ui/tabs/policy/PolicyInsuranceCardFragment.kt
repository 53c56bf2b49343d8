/*
 * Hosts the policy's insurance card, whose content comes from the layout's data binding to an
 * InsuranceCardViewModel. onCreateView fetches the view model only after the base class has
 * created the binding, and onDestroyView calls onBind on it before the base teardown runs.
 */
package ai.driveway.insurance.ui.tabs.policy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.BindingFragment
import unnamed.FragmentPolicyInsuranceCardBinding
import unnamed.InsuranceCardViewModel
import unnamed.ModuleDefinition

/**
 * Shows the insurance card of the policy.
 */
class PolicyInsuranceCardFragment : BindingFragment<FragmentPolicyInsuranceCardBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_policy_insurance_card

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewModel = ModuleDefinition(this).get(InsuranceCardViewModel::class.java)
        binding.viewModel = viewModel
        return view
    }

    override fun onDestroyView() {
        binding.viewModel?.onBind()
        super.onDestroyView()
    }

    companion object
}
