package unnamed

/**
 * A fragment that is one full screen of a flow (onboarding steps, tabs).
 */
abstract class BaseScreenFragment : BaseFragment()
