package unnamed;

/**
 * Server command "reg": t is the number of minutes the driver's registration stays off, r whether
 * the insurance use is on (1) or off. Both are kept in the SDK's storage for the SDK to read.
 */
public class RegistrationJob extends JobBase {

    private final int minutesOff;
    private final int useInsurance;

    public RegistrationJob(int id, int minutesOff, int useInsurance) {
        super(id, 125);
        this.minutesOff = minutesOff;
        this.useInsurance = useInsurance;
    }

    @Override
    public int runJob() {
        KeyValueStorage storage = ServiceLocator3.storageManager;
        storage.put("reg_off_until", System.currentTimeMillis() + minutesOff * 60_000L, false);
        storage.put("reg_use_insurance", useInsurance == 1, false);
        return 4;
    }
}
