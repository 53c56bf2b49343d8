package unnamed;

/**
 * The app flavour: which features are on and which onboarding screens it uses.
 */
public interface FeatureProvider {

    boolean isFeatureEnabled(int feature);

    BaseFragment createPhoneFragment();

    BaseFragment createInternationalPhoneFragment();

    boolean isActive();

    /**
     * The first onboarding screen a new user sees.
     */
    default BaseFragment createStartFragment() {
        return new GetStartedFragment();
    }
}
