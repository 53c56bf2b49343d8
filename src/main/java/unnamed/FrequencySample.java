package unnamed;

/**
 * One reading of one CPU core: the core (radio) id and its current frequency in MHz, -1 when it
 * could not be read.
 */
public class FrequencySample {
    private final int radioId;
    private final int mhz;

    public FrequencySample(int radioId, int mhz) {
        this.radioId = radioId;
        this.mhz = mhz;
    }

    public int getRadioId() {
        return radioId;
    }

    public int getMhz() {
        return mhz;
    }
}
