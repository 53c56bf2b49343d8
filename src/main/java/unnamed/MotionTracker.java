/*
 * Stores three-axis samples with sensor and system timestamps in parallel circular arrays, then
 * finds runs of samples whose vector magnitude exceeds stepThreshold (called steps) inside a
 * requested system-time range. addSample filters samples and writes them at writeIndex. setRange
 * followed by analyze runs detectSteps, which uses updateRangeIndices to map the range to
 * sensor-time bounds and padded buffer indices, then builds steps through startStep, updateStep
 * and finishStep. hasValidStep checks the recorded steps against the configured limits.
 * Separately, selectSamples must precede readSamples. All state is in public mutable fields
 * without synchronization.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class MotionTracker {
    /**
     * Read by the constructor to size the six event arrays and by recordEvent as the count limit.
     */
    public static int maxEvents = 1000;
    public static int maxSteps = 1000;
    public long windowEnd;
    public long windowStart;
    public float lastMinMagnitude;
    public int readStart;
    public int readEnd;
    public double timeScale = 0.0;
    public double timeOffset = 0.0;
    /**
     * A new sample is rejected when its sensor time or system time runs more than this far past
     * the last stored sample.
     */
    public long maxGap = 90000000L;
    /**
     * Set to 1 by the first initialise call so later calls skip the clearing; markUninitialized
     * sets it back to 0.
     */
    public int initialized = 0;
    // 1 while no sample has been stored since the last initialisation
    public int empty = 1;
    /**
     * Slot for the next sample; the newest stored sample is at writeIndex - 1, wrapping to
     * bufferSize - 1.
     */
    public int writeIndex = 0;
    public long lastTime = 0L;
    public long lastSystemTime = 0L;
    /**
     * Logical length of the sample arrays; setInSampFreq reallocates all five to this size, and
     * every scan wraps at it.
     */
    public int bufferSize = 18000;
    public float[] xValues = new float[18000];
    public float[] yValues = new float[18000];
    public float[] zValues = new float[18000];
    public long[] times = new long[18000];
    public long[] systemTimes = new long[18000];
    /**
     * System-time bounds set by setRange; hasRange needs rangeStart >= 0 and rangeEnd > 0 before
     * any analysis runs.
     */
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public int rangeStartIndex = 0;
    public int rangeEndIndex = 0;
    /**
     * Sensor-time bounds computed by updateRangeIndices: validFrom is the range start minus
     * leadTime, validTo the sensor time of the newest sample at or before rangeEnd; hasValidStep
     * accepts a step only if its start lies between them.
     */
    public long validFrom = 0L;
    public long validTo = 0L;
    public int storeEvents = 1;
    public int eventCount = 0;
    /**
     * Event arrays mirror the step arrays, but only initialise empties them, so events build up
     * across analyses up to maxEvents.
     */
    public long[] eventDurations;
    public long[] eventStarts;
    public long[] eventEnds;
    public double[] eventEnergies;
    public int[] eventSampleCounts;
    public double[] eventPeaks;
    /**
     * The limits below are compared directly against magnitudes, step durations and energies in
     * detectSteps, hasValidStep and isStepValid.
     */
    public float stepThreshold;
    public long maxStepGap;
    public int minDuration;
    public int maxDuration;
    public float maxMinMagnitude;
    public float minPeak;
    public float minEnergy;
    public float maxEnergy;
    public int leadTime;
    public int trailTime;
    public float minMagnitude;
    public int sampleInterval;
    public int stepCount;
    public long[] stepDurations;
    public long[] stepStarts;
    public long[] stepEnds;
    public double[] stepEnergies;
    public int[] stepSampleCounts;
    public double[] stepPeaks;
    /**
     * -1 means no step is open (see isInStep); while a step is open, the current* fields
     * accumulate it.
     */
    public long currentStart;
    public long currentEnd;
    public double currentEnergy;
    public int currentSampleCount;
    public double currentPeak;
    /**
     * Slot 0 is used by detectSteps, 1 by selectSamples and 2 by readSamples: each stores its
     * iteration count when a scan runs past bufferSize steps; analyze zeroes all three.
     */
    public int[] overflowCounters;
    public long rangeEndTime;
    public long rangeStartTime;
    public int lastSampleValid;

    /**
     * Event and step arrays are sized from the static limits at this point, so later changes to
     * maxEvents or maxSteps do not resize them.
     */
    public MotionTracker() {
        int eventCapacity = MotionTracker.maxEvents;
        eventDurations = new long[eventCapacity];
        eventStarts = new long[eventCapacity];
        eventEnds = new long[eventCapacity];
        eventEnergies = new double[eventCapacity];
        eventSampleCounts = new int[eventCapacity];
        eventPeaks = new double[eventCapacity];
        stepThreshold = 3.0F;
        maxStepGap = 30L;
        minDuration = 35;
        maxDuration = 300;
        maxMinMagnitude = 1.0F;
        minPeak = 5.0F;
        minEnergy = 3.5F;
        maxEnergy = 40.0F;
        leadTime = 8000;
        trailTime = 2000;
        // Starts far above maxMinMagnitude, so hasValidStep returns 0 until detectSteps has stored
        // a real minimum.
        minMagnitude = 100000.0F;
        sampleInterval = 10;
        stepCount = 0;
        int stepCapacity = MotionTracker.maxSteps;
        stepDurations = new long[stepCapacity];
        stepStarts = new long[stepCapacity];
        stepEnds = new long[stepCapacity];
        stepEnergies = new double[stepCapacity];
        stepSampleCounts = new int[stepCapacity];
        stepPeaks = new double[stepCapacity];
        currentStart = -1L;
        currentEnd = 0L;
        currentEnergy = 0.0;
        currentSampleCount = 0;
        currentPeak = 0.0;
        overflowCounters = new int[3];
        rangeEndTime = -1L;
        rangeStartTime = -1L;
        lastSampleValid = 0;
    }

    // Locates the buffer indices that cover the requested range plus lead and trail time
    public final void updateRangeIndices() {
        if (hasRange() == 0) {
            return;
        }
        // The first pass walks backward from the newest sample to find the range in sensor time.
        int index = writeIndex - 1;
        if (index < 0) {
            index += bufferSize;
        }
        long startTime = -1L;
        validTo = -1L;
        long candidate = -1L;
        int steps = 0;
        // At the first slot whose system time is in (0, rangeEnd], validTo and candidate take its
        // sensor time. Moving back, candidate keeps the oldest sensor time whose system time is
        // still >= rangeStart. The first slot that is empty or earlier fixes startTime. Example:
        // system times 100,200,300,400 with range [150,350] give validTo = time at 300 and
        // startTime = time at 200. At most bufferSize + 1 slots are visited; a bound that is not
        // found stays -1.
        do {
            long end = validTo;
            if (end >= 0L && startTime >= 0L) {
                break;
            }
            if (end < 0L) {
                if (systemTimes[index] > 0L && systemTimes[index] <= rangeEnd) {
                    validTo = times[index];
                    candidate = times[index];
                }
            }
            if (candidate >= 0L) {
                if (systemTimes[index] == 0L || systemTimes[index] < rangeStart) {
                    startTime = candidate;
                } else {
                    candidate = times[index];
                }
            }
            if (--index < 0) {
                index = bufferSize - 1;
            }
            steps++;
        } while (steps <= bufferSize);
        // Reported values have timeOffset added; the internal bounds stay in raw sensor time.
        rangeEndTime = (long) applyTimeOffset(validTo);
        rangeStartTime = (long) applyTimeOffset(startTime);
        long end = validTo;
        int searchIndex = writeIndex - 1;
        if (searchIndex < 0) {
            searchIndex = bufferSize - 1;
        }
        // Example: with startTime 50000, the default leadTime 8000 and trailTime 2000, and validTo
        // 60000, the sensor-time window is 42000 to 62000.
        long windowFrom = validFrom = startTime - leadTime;
        long windowTo = end + trailTime;
        windowStart = (long) applyTimeOffset(windowFrom);
        windowEnd = (long) applyTimeOffset(windowTo);
        int candidateIndex = -1;
        int startFound = 0;
        int endFound = 0;
        int count = 0;
        // The second backward pass works on sensor time. rangeEndIndex is the newest slot with
        // time in (0, windowTo]. The scan then continues while times stay >= validFrom. On
        // reaching an unwritten slot (time 0), the start becomes candidateIndex - 1, floored at 0;
        // otherwise it is the oldest slot still in the window.
        while (startFound == 0 || endFound == 0) {
            if (endFound == 0) {
                if (times[searchIndex] > 0L && times[searchIndex] <= windowTo) {
                    rangeEndIndex = searchIndex;
                    candidateIndex = searchIndex;
                    endFound = 1;
                }
            }
            if (candidateIndex >= 0) {
                if (times[searchIndex] == 0L) {
                    if ((rangeStartIndex = candidateIndex - 1) < 0) {
                        rangeStartIndex = 0;
                    }
                    startFound = 1;
                } else if (times[searchIndex] >= validFrom) {
                    candidateIndex = searchIndex;
                } else {
                    rangeStartIndex = candidateIndex;
                    startFound = 1;
                }
            }
            if (--searchIndex < 0) {
                searchIndex = bufferSize - 1;
            }
            count++;
            // If a bound is never found within bufferSize + 1 slots, the previous index values
            // stay, which setRange leaves at 0.
            if (count > bufferSize) {
                break;
            }
        }
    }

    public void addSample(long time, long systemTime, float x, float y, float z) {
        try {
            // Runs on every call, but only the first call after construction or markUninitialized
            // clears the buffers.
            initialise();
            int valid;
            // Samples with a negative time are refused. The first sample after initialisation is
            // always accepted and restarts writing at slot 0. After that, sensor time must
            // strictly increase, and neither clock may jump more than maxGap. Example: with
            // lastTime 1000, a time of 1000 is refused and so is 90001001, while 2000 is accepted.
            // System time only has to stay within the gap.
            if (time >= 0L && systemTime >= 0L) {
                if (this.empty == 1) {
                    this.writeIndex = 0;
                    this.lastTime = time;
                    this.lastSystemTime = systemTime;
                    valid = 1;
                } else {
                    long previousTime = this.lastTime;
                    if (time <= previousTime) {
                        valid = 0;
                    } else {
                        long gap = this.maxGap;
                        if (time - previousTime > gap || systemTime - this.lastSystemTime > gap) {
                            valid = 0;
                        } else {
                            valid = 1;
                        }
                    }
                }
            } else {
                valid = 0;
            }
            lastSampleValid = valid;
            if (valid == 0) {
                // Rejected samples are formatted only while storeEvents is 1, and the returned
                // text is discarded here.
                if (storeEvents == 1) {
                    formatInvalidSample(time, x, y, z);
                }
                return;
            }
            int index = this.writeIndex;
            times[index] = time;
            systemTimes[index] = systemTime;
            xValues[index] = x;
            yValues[index] = y;
            zValues[index] = z;
            // Once the buffer is full, the oldest sample is overwritten.
            if ((this.writeIndex = index + 1) >= this.bufferSize) {
                this.writeIndex = 0;
            }
            this.lastTime = time;
            this.lastSystemTime = systemTime;
            this.empty = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a step at the given sensor time with empty totals; updateStep adds the samples.
     */
    public final void startStep(long time) {
        currentStart = time;
        currentEnd = 0L;
        currentEnergy = 0.0;
        currentSampleCount = 0;
        currentPeak = 0.0;
    }

    /**
     * Closes the step state without recording it; currentStart = -1 is what isInStep tests.
     */
    public final void clearEvent() {
        currentStart = -1L;
        currentEnd = 0L;
        currentEnergy = 0.0;
        currentSampleCount = 0;
        currentPeak = 0.0;
    }

    /**
     * Only the step arrays are reset, not the event arrays; analyze never calls this, so steps
     * from earlier runs stay counted.
     */
    public void clearSteps() {
        stepCount = 0;
        Arrays.fill(stepDurations, 0L);
        Arrays.fill(stepStarts, 0L);
        Arrays.fill(stepEnds, 0L);
        Arrays.fill(stepEnergies, 0.0);
        Arrays.fill(stepSampleCounts, 0);
        Arrays.fill(stepPeaks, 0.0);
    }

    /**
     * validTo = -1 means no step start can satisfy hasValidStep until updateRangeIndices runs
     * again, because stored sensor times are never negative.
     */
    public void clearRange() {
        rangeStart = 0L;
        rangeEnd = 0L;
        rangeStartIndex = 0;
        rangeEndIndex = 0;
        validFrom = 0L;
        validTo = -1L;
    }

    /**
     * Once maxSteps entries are recorded, further steps are dropped without notice.
     */
    public final void recordStep(long duration, long start, long end, double energy, int sampleCount, double peak) {
        int index = stepCount;
        if (index < maxSteps) {
            stepDurations[index] = duration;
            stepStarts[index] = start;
            stepEnds[index] = end;
            stepEnergies[index] = energy;
            stepSampleCounts[index] = sampleCount;
            stepPeaks[index] = peak;
            index++;
            stepCount = index;
        }
    }

    public final void recordEvent(long duration, long start, long end, double energy, int sampleCount, double peak) {
        int index = this.eventCount;
        if (index < maxEvents) {
            eventDurations[index] = duration;
            eventStarts[index] = start;
            eventEnds[index] = end;
            eventEnergies[index] = energy;
            eventSampleCounts[index] = sampleCount;
            eventPeaks[index] = peak;
            index++;
            this.eventCount = index;
        }
    }

    /**
     * Steps found here are appended to the steps already recorded.
     */
    public final void detectSteps() {
        if (hasRange() != 1) {
            return;
        }
        updateRangeIndices();
        int index = this.rangeStartIndex;
        // Both indices at 0 is the value setRange leaves behind, so it is treated as no samples
        // found for the range.
        if (index == 0 && rangeEndIndex == 0) {
            return;
        }
        // Starting previousTime at the first sample's own time gives the first sample a delta of 0
        // and hence no energy.
        long previousTime = times[index];
        double minValue = 1E06;
        // stop is one slot past rangeEndIndex, wrapping, so the end index itself is included.
        int next = rangeEndIndex + 1;
        int stop = next >= this.bufferSize ? 0 : next;
        int count = 0;
        while (index != stop) {
            if (count > this.bufferSize) {
                overflowCounters[0] = count;
                break;
            }
            double value = magnitude(index);
            minValue = Math.min(minValue, value);
            long time = times[index];
            long delta = time - previousTime;
            // When the gap from the previous sample exceeds maxStepGap (default 30 time units),
            // the open step is closed and the delta is replaced by sampleInterval, so the gap adds
            // no energy to a new step.
            if (delta > maxStepGap) {
                if (isInStep() == 1) {
                    finishStep();
                }
                delta = sampleInterval;
            }
            // A step runs while magnitude stays above stepThreshold (default 3.0); the first
            // sample at or below it closes the step.
            if (value > stepThreshold) {
                if (isInStep() == 0) {
                    startStep(time);
                }
                updateStep(time, delta, value);
            } else if (isInStep() == 1) {
                finishStep();
            }
            index++;
            if (index >= this.bufferSize) {
                index = 0;
            }
            count++;
            previousTime = time;
        }
        // A step still open at the window end is recorded too.
        if (isInStep() == 1) {
            finishStep();
        }
        // The minimum covers every visited sample, not only those in steps; it stays at 1E06 if
        // the loop visited none.
        lastMinMagnitude = minMagnitude = (float) minValue;
    }

    /**
     * Returns 1 only when a range is set and some recorded step passes every limit; the overflow
     * counters are zeroed first, so they reflect activity since this call.
     */
    public int analyze() {
        clearOverflowCounters();
        int result;
        if (hasRange() == 1) {
            detectSteps();
            result = hasValidStep();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * rate is samples per unit as used in sampleInterval = 1000 / rate; a non-positive rate
     * becomes 100. The buffer holds rate * 180 samples, e.g. 50 gives 9000 slots and an interval
     * of 20, and 100 gives 18000 and 10. The old samples are discarded, and the next addSample
     * restarts at slot 0 because empty is set to 1.
     */
    public void setInSampFreq(int rate) {
        if (rate <= 0) {
            rate = 100;
        }
        int size = (int) (rate / 100.0F * 18000.0F);
        this.bufferSize = size;
        this.writeIndex = 0;
        this.empty = 1;
        sampleInterval = 1000 / rate;
        xValues = new float[size];
        yValues = new float[size];
        zValues = new float[size];
        times = new long[size];
        systemTimes = new long[size];
    }

    /**
     * Adds timeOffset, then formats in the fixed GMT+2 zone; non-positive times give "" and a
     * formatting failure leaves the fallback text.
     */
    public String formatDateTime(long time) {
        String result;
        if (time > 0L) {
            result = "Inavlid";
            try {
                long shifted = time + (long) timeOffset;
                Date date = new Date(shifted);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                result = format.format(date);
            } catch (Exception e) {
                // keep the fallback text
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Only the bounds and derived indices change; steps and events from earlier analyses are kept.
     */
    public void setRange(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;
        rangeStartIndex = 0;
        rangeEndIndex = 0;
        validFrom = 0L;
        validTo = -1L;
    }

    public final void updateStep(long time, long duration, double value) {
        if (isInStep() == 0) {
            return;
        }
        // Energy is (magnitude - 1), floored at 0, times 10 times the delta divided by 1000.
        // Example: magnitude 3.5 over 10 gives 2.5 * 10 * 10 / 1000 = 0.25.
        double energy = Math.max(0.0, value - 1.0) * 10.0 * duration / 1000.0;
        currentPeak = Math.max(currentPeak, value);
        currentEnergy += energy;
        currentEnd = time;
        currentSampleCount++;
    }

    /**
     * Unlike formatDateTime, no timeOffset is added here.
     */
    public String formatTime(long time) {
        String result;
        if (time > 0L) {
            result = "Inavlid";
            try {
                Date date = new Date(time);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                result = format.format(date);
            } catch (Exception e) {
                // keep the fallback text
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Fills only the first bufferSize entries of each sample array. If anything throws,
     * initialized goes back to 0 so the next call retries.
     */
    public void initialise() {
        if (initialized == 1) {
            return;
        }
        initialized = 1;
        try {
            this.empty = 1;
            lastTime = 0L;
            lastSystemTime = 0L;
            writeIndex = 0;
            eventCount = 0;
            Arrays.fill(xValues, 0, bufferSize, 0.0F);
            Arrays.fill(yValues, 0, bufferSize, 0.0F);
            Arrays.fill(zValues, 0, bufferSize, 0.0F);
            Arrays.fill(times, 0, bufferSize, 0L);
            Arrays.fill(systemTimes, 0, bufferSize, 0L);
            Arrays.fill(eventDurations, 0L);
            Arrays.fill(eventEnds, 0L);
            Arrays.fill(eventEnergies, 0.0);
            Arrays.fill(eventPeaks, 0.0);
            Arrays.fill(eventSampleCounts, 0);
            Arrays.fill(eventStarts, 0L);
            Arrays.fill(stepDurations, 0L);
            Arrays.fill(stepStarts, 0L);
            Arrays.fill(stepEnds, 0L);
            Arrays.fill(stepEnergies, 0.0);
            Arrays.fill(stepSampleCounts, 0);
            Arrays.fill(stepPeaks, 0.0);
        } catch (Exception e) {
            e.printStackTrace();
            initialized = 0;
        }
    }

    /**
     * Logs and returns a message only when the time is negative or an axis lies outside [-10, 10].
     * Samples refused for ordering or a gap alone return "". Each out-of-range side (below -10,
     * above 10) appends its own reason.
     */
    public String formatInvalidSample(long time, float x, float y, float z) {
        String result = "";
        try {
            String reason;
            int valid;
            if (time < 0L) {
                reason = " timestamp out of range: " + formatTime(time) + " (" + time + ")";
                valid = 0;
            } else {
                valid = 1;
                reason = "";
            }
            if (x < -10.0F || y < -10.0F || z < -10.0F) {
                reason = reason + " g values out of range: " + x + " " + y + " " + z;
                valid = 0;
            }
            if (x > 10.0F || y > 10.0F || z > 10.0F) {
                reason = reason + " g values out of range: " + x + " " + y + " " + z;
                valid = 0;
            }
            if (valid == 0) {
                String dateTime = formatDateTime(time);
                String rawTime = "" + (time + (long) timeOffset);
                String message = dateTime + " (" + rawTime + ")" + reason + "x: " + x + "y: " + y + "z: " + z;
                logInvalidSample("invalid Acc sample", message);
                return message;
            }
        } catch (Exception e) {
            result = "Invalid = NA???";
        }
        return result;
    }

    /**
     * Returns 1 at the first step that passes all limits. With the defaults, that means a range
     * minimum magnitude of at most 1.0, a peak of at least 5.0, a duration in [35, 300], an energy
     * in [3.5, 40.0] and a start in [validFrom, validTo]. The minimum-magnitude test is the same
     * for every step.
     */
    public final int hasValidStep() {
        for (int i = 0; i < stepCount; i++) {
            if (minMagnitude <= maxMinMagnitude && stepPeaks[i] >= minPeak) {
                if (stepDurations[i] >= minDuration && stepDurations[i] <= maxDuration) {
                    if (stepEnergies[i] >= minEnergy && stepEnergies[i] <= maxEnergy) {
                        if (stepStarts[i] >= validFrom && stepStarts[i] <= validTo) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Euclidean norm of the three axes; the squares are summed in float before the square root.
     */
    public final double magnitude(int index) {
        float x = xValues[index];
        float y = yValues[index];
        float z = zValues[index];
        return Math.sqrt(x * x + y * y + z * z);
    }

    public final void finishStep() {
        if (isInStep() == 0) {
            return;
        }
        long end = currentEnd;
        long start = currentStart;
        // One sampleInterval is added so that the last sample's span is counted; a single-sample
        // step with start = end = 1000 and interval 10 lasts 10.
        long duration = end - start + sampleInterval;
        recordStep(duration, start, end, currentEnergy, currentSampleCount, currentPeak);
        // Each finished step is also stored as an event while storeEvents is 1, and then the
        // open-step state is cleared.
        if (storeEvents == 1) {
            recordEvent(duration, currentStart, currentEnd, currentEnergy, currentSampleCount, currentPeak);
        }
        clearEvent();
    }

    // Copies the window selected by selectSamples into the given arrays, with the time offset applied
    public int readSamples(long[] outTimes, long[] outSystemTimes, float[] outX, float[] outY, float[] outZ, int max) {
        int count = 0;
        // Only outTimes and outX are checked for null; the other output arrays are written as
        // given.
        if (outTimes != null && outX != null) {
            int index = this.readStart;
            if (index >= 0) {
                int end = this.readEnd;
                if (end >= 0) {
                    // readEnd is inclusive, so copying stops one slot past it, wrapping to 0.
                    end++;
                    if (end >= this.bufferSize) {
                        end = 0;
                    }
                    count = 0;
                    int guard = 0;
                    while (index != end && count != max) {
                        int size = this.bufferSize;
                        if (guard > size) {
                            overflowCounters[2] = guard;
                            break;
                        }
                        long time = times[index];
                        double offset = this.timeOffset;
                        // timeOffset is truncated to long and added to both clocks; the sample
                        // values are copied unchanged.
                        outTimes[count] = time + (long) offset;
                        outSystemTimes[count] = systemTimes[index] + (long) offset;
                        outX[count] = xValues[index];
                        outY[count] = yValues[index];
                        outZ[count] = this.zValues[index];
                        count++;
                        if (++index >= size) {
                            index = 0;
                        }
                        guard++;
                    }
                    // The window is cleared after every read, so a second read returns 0 until
                    // selectSamples runs again.
                    resetReadWindow();
                    return count;
                }
            }
            resetReadWindow();
            return count;
        }
        resetReadWindow();
        return 0;
    }

    public final void resetReadWindow() {
        readStart = -1;
        readEnd = -1;
    }

    // Selects the buffered samples whose system time lies in [start, start + length]
    public int selectSamples(long start, long length) {
        if (start < 0L) {
            start = 0L;
        }
        long end = start + length;
        // An empty buffer, a start after the newest system time, or a non-positive length all
        // yield 0 and a cleared window.
        if (empty == 1) {
            resetReadWindow();
            return 0;
        }
        int index = writeIndex - 1;
        if (index < 0) {
            index = this.bufferSize - 1;
        }
        if (start <= systemTimes[index] && length > 0L) {
            int endIndex = -1;
            int startIndex = -1;
            int previous = index;
            int count = 0;
            int next;
            // The scan walks backward from the newest slot and stops before writeIndex. endIndex
            // becomes the newest slot with system time <= end. startIndex becomes the slot visited
            // just before the first one with system time <= start. Example: system times 100..500
            // in slots 0..4 with start 250 and length 100 give endIndex 2 and startIndex 2.
            for (; (endIndex == -1 || startIndex == -1) && index != writeIndex; index = next) {
                if (endIndex == -1 && systemTimes[index] <= end) {
                    endIndex = index;
                }
                if (startIndex == -1 && systemTimes[index] <= start) {
                    startIndex = previous;
                }
                next = this.bufferSize;
                if (count > next) {
                    overflowCounters[1] = count;
                    break;
                }
                int candidate = index - 1;
                if (candidate < 0) {
                    // next holds bufferSize here, so the decrement wraps the scan to the last
                    // slot.
                    next--;
                } else {
                    next = candidate;
                }
                count++;
                previous = index;
            }
            // If no sample is at or before start, the window begins at the oldest slot visited.
            if (startIndex != -1) {
                previous = startIndex;
            }
            if (endIndex == -1) {
                endIndex = writeIndex;
            }
            readStart = previous;
            readEnd = endIndex;
            if (previous != -1 && endIndex != -1) {
                int size = endIndex - previous + 1;
                // The count allows for wrap-around: with bufferSize 100, a start at 95 and an end
                // at 4 give 4 - 95 + 1 = -90, hence 10.
                return size < 0 ? size + this.bufferSize : size;
            }
            resetReadWindow();
            return 0;
        }
        resetReadWindow();
        return 0;
    }

    public long getWindowStart() {
        return windowStart;
    }

    public long getRangeEndTime() {
        return rangeEndTime;
    }

    public long getRangeStartTime() {
        return rangeStartTime;
    }

    /**
     * Index is not checked against stepCount; entries past it hold zeros after a clear.
     */
    public float getStepEnergy(int index) {
        return (float) stepEnergies[index];
    }

    /**
     * Applies the same limits as hasValidStep to a single recorded step.
     */
    public int isStepValid(int index) {
        if (minMagnitude <= maxMinMagnitude && stepPeaks[index] >= minPeak) {
            if (stepDurations[index] >= minDuration && stepDurations[index] <= maxDuration) {
                if (stepEnergies[index] >= minEnergy && stepEnergies[index] <= maxEnergy) {
                    if (stepStarts[index] >= validFrom && stepStarts[index] <= validTo) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public int getStepCount() {
        return stepCount;
    }

    public float getMinMagnitude() {
        return minMagnitude;
    }

    public int getStepDuration(int index) {
        // The long duration is truncated to int.
        return (int) stepDurations[index];
    }

    public long getStepEnd(int index) {
        // Step bounds are stored in raw sensor time; this getter and getStepStart add timeOffset.
        return (long) applyTimeOffset(stepEnds[index]);
    }

    public long getStepStart(int index) {
        return (long) applyTimeOffset(stepStarts[index]);
    }

    public float getStepPeak(int index) {
        return (float) stepPeaks[index];
    }

    /**
     * currentStart is set by startStep and reset to -1 by clearEvent.
     */
    public final int isInStep() {
        return currentStart >= 0L ? 1 : 0;
    }

    /**
     * rangeStart may be 0 but rangeEnd must be positive; clearRange sets both to 0, which disables
     * analysis.
     */
    public final int hasRange() {
        return rangeStart >= 0L && rangeEnd > 0L ? 1 : 0;
    }

    public void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
    }

    public void setTimeOffset(double timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * The result is a double; callers cast it back to long, which truncates any fractional offset.
     */
    public double applyTimeOffset(long time) {
        return time + timeOffset;
    }

    /**
     * Like any initialise call, this clears nothing once initialized is already 1.
     */
    public void prepare() {
        initialise();
    }

    /**
     * leadTime and trailTime widen the sensor-time window in updateRangeIndices: validFrom and
     * hence hasValidStep use the lead, while only the sample indices use the trail.
     */
    public void setLeadTime(int leadTime) {
        this.leadTime = leadTime;
    }

    public void setTrailTime(int trailTime) {
        this.trailTime = trailTime;
    }

    public void setStepThreshold(float threshold) {
        stepThreshold = threshold;
    }

    public void setMaxEnergy(float value) {
        maxEnergy = value;
    }

    public void setMinEnergy(float value) {
        minEnergy = value;
    }

    /**
     * Compared with sensor-time deltas between consecutive samples in detectSteps.
     */
    public void setMaxStepGap(long gap) {
        maxStepGap = gap;
    }

    public void setMaxDuration(int duration) {
        maxDuration = duration;
    }

    public void setMinPeak(float value) {
        minPeak = value;
    }

    public void setMinDuration(int duration) {
        minDuration = duration;
    }

    /**
     * The next initialise or addSample will clear all buffers, steps and events.
     */
    public void markUninitialized() {
        initialized = 0;
    }

    public void setMaxMinMagnitude(float value) {
        maxMinMagnitude = value;
    }

    /**
     * Does nothing here; formatInvalidSample passes each message to it, and subclasses may
     * override it.
     */
    public void logInvalidSample(String title, String message) {}

    public final void clearOverflowCounters() {
        Arrays.fill(overflowCounters, 0);
    }

    public long getWindowEnd() {
        return windowEnd;
    }
}
