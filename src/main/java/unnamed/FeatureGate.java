/*
 * Lazily created singleton FeatureProvider. It reads driving-event switches from the current app
 * config on every query, always reports itself active, and returns a new fragment from each
 * factory method.
 */
package unnamed;

public class FeatureGate implements FeatureProvider {
    public static FeatureProvider instance;

    /**
     * The static synchronized modifier and the inner block both lock FeatureGate.class, so
     * concurrent first calls create only one instance.
     */
    public static synchronized FeatureProvider getInstance() {
        FeatureProvider provider;
        synchronized (FeatureGate.class) {
            if (instance == null) {
                instance = new FeatureGate();
            }
            provider = instance;
        }
        return provider;
    }

    @Override
    public boolean isFeatureEnabled(int i) {
        AppConfig c = AppContainer.getInstance().getConfigRepository().getConfig();
        // Codes map as 1 acceleration, 2 braking, 3 cornering, 5 phone use, and 6 or 7 turn; 4 and
        // any other code return false.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 5) {
                        if (i != 6 && i != 7) {
                            return false;
                        }
                        return c.getDrivingEvents().getTurn().getEnabled();
                    }
                    return c.getDrivingEvents().getPhoneUse().getEnabled();
                }
                return c.getDrivingEvents().getCornering().getEnabled();
            }
            return c.getDrivingEvents().getBraking().getEnabled();
        }
        return c.getDrivingEvents().getAcceleration().getEnabled();
    }

    @Override
    public BaseFragment createPhoneFragment() {
        return new PhoneFragment();
    }

    @Override
    public BaseFragment createInternationalPhoneFragment() {
        return new InternationalPhoneFragment();
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
