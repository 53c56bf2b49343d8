/*
 * Holds a copy of GPS tracker and MotionTracker state, so the values can be read after the
 * trackers are cleared. readSensorsAndReset takes seeds and values from a GpsSpeedTracker and then
 * resets it. writeSeeds later passes any pending seeds to a MotionTracker as its range.
 * parseStream copies step data into fixed buffers, and optionally into sized arrays, then either
 * marks a read or resets this snapshot, and finally clears the tracker's range and steps.
 * consumeCount reports that mark and clears it.
 */
package unnamed;

import java.util.Arrays;

/**
 * Point-in-time snapshot of all ride statistics.
 */
public class RideStatsSnapshot {

    /**
     * Length of the sized step arrays. It is set by readArrays and never cleared by reset, so it
     * and those arrays keep the last copy.
     */
    public int arrayLength;
    public float[] stepEnergies;
    public int[] stepValidFlags;
    public int[] stepDurations;
    public long[] stepEndTimes;
    public long[] stepStartTimes;
    public float[] stepPeaks;
    public float minMagnitude;
    public int primaryCount;
    public int secondaryCount;
    public int sampleTotal;
    public int maxSpeedInt;
    public int holdCount;
    public int frameCount;
    public int minSpeedSeen;
    /**
     * 1 after readSensorsFrom and 0 after reset.
     */
    public int validFlag;
    /**
     * Seeds taken from the GPS tracker. They count as pending for writeSeeds only while seedTimeB
     * is above 0.
     */
    public long seedTimeA = 0;
    public long seedTimeB = 0;
    /**
     * Set to 1 by a mode-1 parseStream; consumeCount returns it and sets it back to 0.
     */
    public int readCount = 0;
    // When 1, parseStream always reads the stream
    public int forceStreamRead = 0;
    // When 1, parseStream also copies the step data into the sized arrays
    public int useArrays = 0;
    public long windowEnd;
    public long windowStart;
    public long peakStart;
    public long lastSampleTime;
    public long lastCount;
    public long snapEndTime;
    public long lastSequenceTime;
    public long snapLastTime;
    public int stepCount = 0;
    /**
     * Fixed buffers hold at most MotionTracker.maxSteps steps. Entries past the last
     * stepCount keep earlier values until reset.
     */
    public float[] stepEnergyBuffer = new float[MotionTracker.maxSteps];
    public int[] stepValidBuffer = new int[MotionTracker.maxSteps];
    public int[] stepDurationBuffer = new int[MotionTracker.maxSteps];
    public long[] stepEndTimeBuffer = new long[MotionTracker.maxSteps];
    public long[] stepStartTimeBuffer = new long[MotionTracker.maxSteps];
    public float[] stepPeakBuffer = new float[MotionTracker.maxSteps];
    /**
     * These groups are filled from tracker values that do not match their names. accelerationX to
     * duration come from the snap values, gyroX to timeStamp from the prev values, magneticX to
     * speedTime from the trail values, and orientationX, magneticAccuracy, orientationY,
     * speedAccuracy and speed from the peak values.
     */
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;
    public float accuracy;
    public long duration;
    public double gyroX;
    public double gyroY;
    public double orientationZ;
    public float prevSpeed;
    public long timeStamp;
    public double orientationX;
    public double magneticAccuracy;
    public double orientationY;
    public float speedAccuracy;
    public long speed;
    public double magneticX;
    public double magneticY;
    public double magneticZ;
    public float heading;
    public long speedTime;

    public RideStatsSnapshot() {
    }

    /**
     * Reads the duration buffer. Like the other indexed getters, it returns 0 for an index at or
     * past maxSteps; a negative index still throws.
     */
    public int getIntSecondaryAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepDurationBuffer[index];
    }

    /**
     * Reads the step end-time buffer.
     */
    public long getLongValueAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepEndTimeBuffer[index];
    }

    /**
     * Reads the step peak buffer.
     */
    public float getFloatSecondaryAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepPeakBuffer[index];
    }

    /**
     * Copies the tracker's values into this snapshot.
     */
    private void readSensorsFrom(GpsSpeedTracker gpsTracker) {
        orientationX = gpsTracker.getPeakLat();
        magneticAccuracy = gpsTracker.getPeakLon();
        orientationY = gpsTracker.getPeakBearing();
        speedAccuracy = gpsTracker.getPeakSpeed();
        speed = gpsTracker.getPeakTime();

        magneticX = gpsTracker.getTrailLat();
        magneticY = gpsTracker.getTrailLon();
        magneticZ = gpsTracker.getTrailBearing();
        speedTime = gpsTracker.getTrailTime();
        heading = gpsTracker.getTrailSpeed();

        accelerationX = gpsTracker.getSnapLat();
        accelerationY = gpsTracker.getSnapLonValue();
        accelerationZ = gpsTracker.getSnapBearing();
        accuracy = gpsTracker.getSnapSpeed();
        duration = gpsTracker.getSnapTimeMs();

        gyroX = gpsTracker.getPrevLat();
        gyroY = gpsTracker.getPrevLon();
        orientationZ = gpsTracker.getPrevBearing();
        prevSpeed = gpsTracker.getPrevSpeed();
        timeStamp = gpsTracker.getPrevTime();

        // B goes to primaryCount and A to secondaryCount. Both are long values narrowed to int, so
        // values beyond the int range wrap.
        primaryCount = (int) gpsTracker.getSampleTimeB();
        secondaryCount = (int) gpsTracker.getSampleTimeA();
        sampleTotal = gpsTracker.getSampleCount();
        maxSpeedInt = gpsTracker.getMaxSpeedInt();
        holdCount = gpsTracker.getHoldCount();
        frameCount = gpsTracker.getFrameCount();
        minSpeedSeen = gpsTracker.getMinSpeedSeenInt();

        // The snap start and first times are stored in lastCount and lastSequenceTime, so their
        // getters return those tracker values.
        lastCount = gpsTracker.getSnapStartTime();
        snapEndTime = gpsTracker.getSnapEndTime();
        lastSequenceTime = gpsTracker.getSnapFirstTime();
        snapLastTime = gpsTracker.getSnapLastTime();
        validFlag = 1;
    }

    /**
     * Stores the tracker's seeds and values, then resets the tracker.
     */
    public void readSensorsAndReset(GpsSpeedTracker gpsTracker) {
        // Seeds come from index 0 of the tracker's last batch. They and the values are read before
        // resetState, so nothing is taken from a cleared tracker.
        setSeeds(gpsTracker.getLastBatchTs(0), gpsTracker.getLastEventBatch(0));
        readSensorsFrom(gpsTracker);
        gpsTracker.resetState();
    }

    // Copy current state from MotionTracker into this snapshot
    public void readFromStream(MotionTracker mt) {
        this.minMagnitude = mt.getMinMagnitude();
        this.windowEnd = mt.getWindowEnd();
        this.windowStart = mt.getWindowStart();
        this.lastSampleTime = mt.getRangeEndTime();
        this.peakStart = mt.getRangeStartTime();
        // stepCount is stored uncapped, but only the first maxSteps steps are copied. If the
        // tracker reports more, getSampleCount returns the full count while the buffers hold only
        // maxSteps entries.
        this.stepCount = mt.getStepCount();

        for (int k = 0; k < this.stepCount && k < MotionTracker.maxSteps; k++) {
            this.stepEnergyBuffer[k] = mt.getStepEnergy(k);
            this.stepValidBuffer[k] = mt.isStepValid(k);
            this.stepDurationBuffer[k] = mt.getStepDuration(k);
            this.stepEndTimeBuffer[k] = mt.getStepEnd(k);
            this.stepStartTimeBuffer[k] = mt.getStepStart(k);
            this.stepPeakBuffer[k] = mt.getStepPeak(k);
        }
    }

    /**
     * Copies the tracker's step data into arrays sized to the step count.
     */
    public void readArrays(MotionTracker mt) {
        // Unlike readFromStream, there is no cap against maxSteps here; the arrays take the full
        // step count.
        arrayLength = mt.getStepCount();
        stepEnergies = new float[arrayLength];
        stepValidFlags = new int[arrayLength];
        stepDurations = new int[arrayLength];
        stepEndTimes = new long[arrayLength];
        stepStartTimes = new long[arrayLength];
        stepPeaks = new float[arrayLength];
        for (int m = 0; m < arrayLength; m++) {
            stepEnergies[m] = mt.getStepEnergy(m);
            stepValidFlags[m] = mt.isStepValid(m);
            stepDurations[m] = mt.getStepDuration(m);
            stepEndTimes[m] = mt.getStepEnd(m);
            stepStartTimes[m] = mt.getStepStart(m);
            stepPeaks[m] = mt.getStepPeak(m);
        }
    }

    private void resetAccelerometer() {
        accelerationX = 0;
        accelerationY = 0;
        accelerationZ = 0;
        accuracy = 0;
        duration = 0;
    }

    /**
     * Reads the step start-time buffer.
     */
    public long getLongSecondaryAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepStartTimeBuffer[index];
    }

    /**
     * Clears every copied value and zeroes the fixed buffers in place, so their length stays
     * maxSteps. Seeds, readCount, arrayLength, the sized arrays, forceStreamRead and useArrays are
     * left unchanged.
     */
    private void resetAll() {
        primaryCount = 0;
        secondaryCount = 0;
        sampleTotal = 0;
        maxSpeedInt = 0;
        holdCount = 0;
        frameCount = 0;
        minSpeedSeen = 0;
        validFlag = 0;

        windowEnd = 0;
        windowStart = 0;
        peakStart = 0;
        lastSampleTime = 0;
        lastCount = 0;
        snapEndTime = 0;
        lastSequenceTime = 0;
        snapLastTime = 0;

        stepCount = 0;
        minMagnitude = 0f;
        Arrays.fill(stepEnergyBuffer, 0f);
        Arrays.fill(stepValidBuffer, 0);
        Arrays.fill(stepDurationBuffer, 0);
        Arrays.fill(stepEndTimeBuffer, 0l);
        Arrays.fill(stepStartTimeBuffer, 0l);
        Arrays.fill(stepPeakBuffer, 0f);
        resetAccelerometer();
        resetGyroscope();
        resetMagnetometer();
        resetOrientation();
    }

    private void resetGyroscope() {
        gyroX = 0;
        gyroY = 0;
        orientationZ = 0;
        prevSpeed = 0;
        timeStamp = 0;
    }

    /**
     * Passes pending seeds to the tracker.
     */
    public int writeSeeds(MotionTracker mt) {
        // Only seedTimeB is tested, so seedTimeA alone is never passed on. The seeds are cleared
        // after use, so a second call returns 0.
        if (hasPendingSeed() > 0) {
            mt.setRange(seedTimeA, seedTimeB);
            clearSeeds();
            return 1;
        }
        return 0;
    }

    private void resetMagnetometer() {
        magneticX = 0;
        magneticY = 0;
        magneticZ = 0;
        speedTime = 0;
        heading = 0f;
    }

    public void parseStream(int mode, MotionTracker mt) {
        try {
            // forceStreamRead overrides the mode the caller passed.
            if (forceStreamRead == 1) mode = 1;

            // Mode 1 keeps the copied data and marks readCount. Any other mode copies only when
            // useArrays is 1 and then resets, so the buffers end up zeroed while the sized arrays
            // keep that copy.
            if (mode == 1) {
                readFromStream(mt);
                if (useArrays == 1) readArrays(mt);
                readCount = 1;
            } else {
                if (useArrays == 1) {
                    readFromStream(mt);
                    readArrays(mt);
                }
                reset();
            }
            // On both paths the tracker's range and steps are cleared, so each call consumes the
            // tracker's current data.
            mt.clearRange();
            mt.clearSteps();
        } catch (Exception e) {
            e.printStackTrace();
            reset();
            clearSeeds();
            mt.clearRange();
            mt.clearSteps();
        }
    }

    private void resetOrientation() {
        orientationX = 0;
        magneticAccuracy = 0;
        orientationY = 0;
        speed = 0;
        speedAccuracy = 0f;
    }

    /**
     * Also clears readCount, which resetAll leaves alone.
     */
    public void reset() {
        this.readCount = 0;
        resetAll();
    }

    private void clearSeeds() {
        this.seedTimeA = 0;
        this.seedTimeB = 0;
    }

    public void setSeeds(long speedTimeA, long speedTimeB) {
        this.seedTimeA = speedTimeA;
        this.seedTimeB = speedTimeB;
    }

    /**
     * Reads the step energy buffer.
     */
    public float getFloatValueAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepEnergyBuffer[index];
    }

    /**
     * Read-and-clear: returns 1 once after a mode-1 parse, then 0 until the next one.
     */
    public int consumeCount() {
        int cnt = this.readCount;
        this.readCount = 0;
        return cnt;
    }

    /**
     * Reads the step valid-flag buffer.
     */
    public int getIntValueAt(int index) {
        return index >= MotionTracker.maxSteps ? 0 : this.stepValidBuffer[index];
    }

    public static String getVersionName() {
        return "1.0.6";
    }

    public static String getFormatVersion() {
        return "1.0.4";
    }

    public static String getSdkVersion() {
        return "1.2.8";
    }

    public long getLastSampleTime() {
        return this.lastSampleTime;
    }

    public long getLastSequenceTime() {
        return this.lastSequenceTime;
    }

    public long getLastCount() {
        return this.lastCount;
    }

    public int getSecondaryCount() {
        return this.secondaryCount;
    }

    public int getPrimaryCount() {
        return this.primaryCount;
    }

    public double getAccelerationZ() {
        return accelerationZ;
    }

    public double getAccelerationX() {
        return accelerationX;
    }

    public double getAccelerationY() {
        return accelerationY;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns stepCount, the uncapped step count from readFromStream, not sampleTotal.
     */
    public int getSampleCount() {
        return this.stepCount;
    }

    public double getOrientationZ() {
        return orientationZ;
    }

    public double getGyroX() {
        return gyroX;
    }

    public double getGyroY() {
        return gyroY;
    }

    public float getPrevSpeed() {
        return prevSpeed;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getMagneticZ() {
        return magneticZ;
    }

    public double getMagneticX() {
        return magneticX;
    }

    public double getMagneticY() {
        return magneticY;
    }

    public float getHeading() {
        return heading;
    }

    public long getSpeedTime() {
        return speedTime;
    }

    public double getOrientationY() {
        return orientationY;
    }

    public double getOrientationX() {
        return orientationX;
    }

    public double getMagneticAccuracy() {
        return magneticAccuracy;
    }

    public float getSpeedAccuracy() {
        return speedAccuracy;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Returns 1 or 0 rather than a boolean; writeSeeds compares the result with 0.
     */
    private int hasPendingSeed() {
        return this.seedTimeB > 0 ? 1 : 0;
    }

    public long getWindowEnd() {
        return this.windowEnd;
    }

    public long getWindowStart() {
        return this.windowStart;
    }

    public int getValidFlag() {
        return this.validFlag;
    }

    public float getMinMagnitude() {
        return this.minMagnitude;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public long getPeakStart() {
        return this.peakStart;
    }

    public long getSnapLastTime() {
        return this.snapLastTime;
    }

    public long getSnapEndTime() {
        return this.snapEndTime;
    }

    public int getSampleTotal() {
        return this.sampleTotal;
    }

    public int getHoldCount() {
        return this.holdCount;
    }

    public int getMaxSpeedInt() {
        return this.maxSpeedInt;
    }

    public int getMinSpeedSeen() {
        return this.minSpeedSeen;
    }
}
