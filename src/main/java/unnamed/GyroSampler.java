/*
 * Collects timestamped three-axis gyroscope samples into 18000-slot ring buffers and, at each
 * sample, derives a magnitude from duration-weighted sums over roughly the last 2 seconds, scaled
 * by 180/pi. recordSample, reached through addSample, writes the ring. findPeakIndex and
 * findMaxIndex scan it backwards from the newest sample, counting and logging what they find so
 * that discardExpired can lower those counts later. saveSegment holds a requested window until the
 * caller's clock reaches it; copyWindow then sizes that window with measureRun and appends it to
 * 50000-slot raw buffers. All methods share public field state, which reset() clears only on its
 * first call after construction or stop().
 */
package unnamed;

public class GyroSampler {
    // Ring buffers of the raw gyro samples
    public float[] g_x = new float[18000];
    public float[] g_y = new float[18000];
    public float[] g_z = new float[18000];
    /**
     * Sample timestamps in milliseconds, parallel to g_x. The first sample fills every slot with
     * its own time, and the backward scans treat that value as the start of history.
     */
    public long[] g_t = new long[18000];
    /**
     * Timestamp of that first sample; measureRun stops when it reaches a slot that still holds it.
     */
    public long g_t0 = 0;
    /**
     * Interval in ms between each sample and the one before it; it falls back to 30 when the gap
     * is outside 1..200.
     */
    public long[] g_dt = new long[18000];
    /**
     * Magnitude computed at each sample from the sliding-window sums; this is the value the peak
     * and maximum searches scan.
     */
    public float[] g_mag = new float[18000];
    /**
     * Index of the newest stored sample. It trails gidx by one slot, and both wrap at bufferSize.
     */
    public int cidx = 0;
    /**
     * Slot the next sample will be written to.
     */
    public int gidx = 0;
    /**
     * Set to 1 by the first reset() call, which turns later reset() calls into no-ops until stop()
     * clears it.
     */
    public int g_started = 0;
    /**
     * When 1, addSample drops samples without recording them.
     */
    public int g_suppressed = 0;
    /**
     * saveSegment returns -1 while this is 0. reset() sets it to 0 and no method here sets it
     * otherwise, so callers must raise it before a save proceeds.
     */
    public int ready = 0;
    /**
     * Boundary plus 5000 ms, as set by markBreak.
     */
    public long breakTime = 0;
    /**
     * End time of a save that saveSegment has accepted but not yet copied; 0 means nothing is
     * pending.
     */
    public long pendingStartTime = 0;
    /**
     * Length in ms of the pending save. It starts at g_maxTDur on a first request, grows by up to
     * 10000 per follow-up request and is capped at 40000.
     */
    public long pendingDuration = 0;
    /**
     * Number of samples that passed the time-range check, including the first one, whose axis
     * values are not stored.
     */
    public long sampleCount = 0;

    /**
     * Loop bound for the ring buffers. The arrays are allocated at 18000 independently of this
     * value, so it must not exceed 18000.
     */
    public int bufferSize = 18000;
    public int bufferCapacity = 18000;
    /**
     * Window length in ms given to a fresh pending save.
     */
    public long g_maxTDur = 20000;
    /**
     * Running sum of sample intervals, capped at 20000 ms; reset and the first sample set it to 0.
     */
    public long breakBudget = 0;
    public int initialised = 0;
    public float sumX = 0;
    public float sumY = 0;
    public float sumZ = 0;
    /**
     * findPeak passes this to findPeakIndex as its duration argument; the sliding window in
     * recordSample uses a fixed 2000 ms instead.
     */
    public long g_slidingWindowSize = 2000;
    /**
     * Sum of g_dt over the samples currently in the sliding window; together with sumX, sumY and
     * sumZ it makes up the window totals.
     */
    public long g_nDurationSum = 0;
    public long g_nCountOf_nDurationValuesInWindow = 0;
    /**
     * Ring index of the oldest sample still in the window; it advances as old samples are
     * subtracted and wraps to 0 past the last slot.
     */
    public long g_nIndexOfBeginOfWindow = 0;
    public long g_nIndexOfEndOfWindow = 0;
    public long tLastSample = 0;
    /**
     * Sample rate in Hz, smoothed with weight 0.9 on the previous value and starting at 33.3333.
     */
    public float currentFreq = 0;
    /**
     * Count of peaks accepted by findPeakIndex, whose timestamps are logged in gyroP1.
     */
    public long g_nNumberOfPeaks = 0;
    /**
     * Count of events recorded by recordEvent with flag 1, whose timestamps are logged in gyroPks.
     */
    public long g_nNumberOfGyroPks = 0;
    /**
     * Count of events recorded by recordEvent with any other flag, whose timestamps are logged in
     * gyroP.
     */
    public long g_nNumberOfArea1 = 0;
    public long[] gyroPks = new long[18000];
    public long[] gyroP = new long[18000];
    public long[] gyroP1 = new long[18000];
    /**
     * Fill counts of gyroPks, gyroP and gyroP1. They stop growing at bufferSize while the matching
     * counters keep rising.
     */
    public int nHighGyroSmp = 0;
    public int nMedGyroSmp = 0;
    public int nDMedGyroSmp = 0;
    /**
     * Lower and upper bounds, in the units of g_mag, that findPeakIndex applies to a window's
     * maximum.
     */
    public float thresholdLow = 70f;
    public float thresholdHigh = 150f;
    /**
     * Maximum magnitude of the last accepted peak, returned by getPeakValue.
     */
    public float maxGyroSmp = 0f;
    /**
     * Largest timestamp recordSample accepts; a later sample is dropped and the call returns 0.
     */
    public long maxSmpTime = 90000000;
    public double pi = 3.141592653589793;
    /**
     * How far, in ms, a save's end time may lie after the caller's current time; saveSegment adds
     * a further 1000 ms margin to it.
     */
    public long g_maxTSDeltaToCurrentNow = 10000;
    /**
     * Capacity bound for the raw copy buffers t_gr_raw, x_gr_raw, y_gr_raw and z_gr_raw.
     */
    public int gyroRawBufferSize = 50000;
    /**
     * Next free slot in the raw buffers. copyWindow appends there, and reset() is what rewinds it.
     */
    public int nGyroRawSmpCounter = 0;
    /**
     * Number of samples copied into the raw buffers since the last reset; copyWindow stops once it
     * nears the raw buffer size.
     */
    public long nGyroRawSmpCSnm = 0;
    /**
     * Sum of the positive time gaps between each copied sample and the ring slot before it.
     */
    public long nGyroRawDSnm = 0;
    public long[] t_gr_raw = new long[50000];
    public float[] x_gr_raw = new float[50000];
    public float[] y_gr_raw = new float[50000];
    public float[] z_gr_raw = new float[50000];
    /**
     * Counts saves that reached copyWindow while debug is 1.
     */
    public int gyroRD = 0;
    // Enables the diagnostic log output when set to 1
    public int debug = 0;

    public long getBreakTime() {
        return breakTime;
    }

    public void setSecondaryOffset(double g_secondaryOffset) {
        this.g_secondaryOffset = g_secondaryOffset;
    }

    public double g_secondaryOffset = 0d;



    public void setTimeOffset(double timeOffset) {
        this.g_timeOffset = timeOffset;
    }

    public double g_timeOffset = 0d;
    /**
     * Returns the time shifted by g_timeOffset as a double; callers cast it back to long where
     * they need a whole number.
     */
    public double applyTimeOffset(long inputTime) {
        return inputTime + g_timeOffset;
    }

    public long getLastPeakTime() {
        return g_lastPeakTime;
    }

    public long g_lastPeakTime = 0;

    public void setWindowSize(long getWindowSize) {
        this.g_slidingWindowSize = getWindowSize;
    }

    public void setThresholdHigh(float thresholdHigh) {
        this.thresholdHigh = thresholdHigh;
    }

    public void setThresholdLow(float thresholdLow) {
        this.thresholdLow = thresholdLow;
    }

    /**
     * Clearing g_started lets the next reset() call wipe all buffers and counters. recordSample,
     * measureRun and copyWindow each make that call.
     */
    public void stop() {
        g_started = 0;
    }

    public void setSuppressed(int suppressed) {
        this.g_suppressed = suppressed;
    }

    public void log(String tag, String msg){

    }


    public float getThresholdHigh(){
        return thresholdHigh;
    }

    public float getThresholdLow(){
        return thresholdLow;
    }


    public long getPeakCount() {
        return g_nNumberOfPeaks;
    }
    public long getPrimaryCount() {
        return g_nNumberOfGyroPks;
    }

    public long getSecondaryCount() {
        return g_nNumberOfArea1;
    }

    public long getWindowSize() {
        return g_slidingWindowSize;
    }

    /**
     * Entry point for new samples: suppression is checked first, and any exception from
     * recordSample is printed rather than passed on.
     */
    public void addSample(long t, float x, float y, float z){
        try {
            if(g_suppressed == 1)
            {
                return;
            }
            recordSample(t, x, y, z);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" for non-positive input and "Inavlid" if formatting throws. Otherwise it renders
     * the time plus g_timeOffset in the fixed GMT+2 zone, so 1000 with no offset shows as
     * 1970-01-01 02:00:01 followed by the zone.
     */
    public String  formatDateTime(long g_TS_of_SpO2sample_Max)
    {
        String dt = "";
        if (g_TS_of_SpO2sample_Max > 0)
        {
            dt = "Inavlid";
            try
            {
                // The offset is truncated to whole milliseconds before it is added.
                g_TS_of_SpO2sample_Max = g_TS_of_SpO2sample_Max + (long)g_timeOffset;
                java.util.Date meseged_time2 = new java.util.Date(g_TS_of_SpO2sample_Max);
                java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                sdf2.setTimeZone(java.util.TimeZone.getTimeZone("GMT+2"));
                String time_stemp2 = sdf2.format(meseged_time2);
                dt = time_stemp2;
                return dt;
            }
            catch (Exception ex)
            {
                return dt;
            }
        }
        return dt;
    }

    /**
     * Follows the same rules as formatDateTime but does not apply g_timeOffset and shows only
     * HH:mm:ss, so 3600000 gives 03:00:00 in GMT+2.
     */
    public String  formatTime(long numericTime)
    {
        String dt = "";
        if (numericTime > 0)
        {
            dt = "Inavlid";
            try
            {
                java.util.Date meseged_time2 = new java.util.Date(numericTime);
                java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("HH:mm:ss");
                sdf2.setTimeZone(java.util.TimeZone.getTimeZone("GMT+2"));
                String time_stemp2 = sdf2.format(meseged_time2);
                dt = time_stemp2;
                return dt;
            }
            catch (Exception ex)
            {
                return dt;
            }
        }
        return dt;
    }

    /**
     * Lowers each counter by one for every logged timestamp at or after the given time, never
     * going below 0. The log arrays and their fill counts are left as they are, so repeating a
     * call lowers the counters again.
     */
    public void discardExpired(long nTS_to_ignorOld) {
        int i;

        for (i=0; i<nHighGyroSmp; i++) {
            if (gyroPks[i] >= nTS_to_ignorOld) {
                if (g_nNumberOfGyroPks > 0) {
                    g_nNumberOfGyroPks--;
                }
            }
        }

        for (i=0; i<nMedGyroSmp; i++){
            if (gyroP[i] >= nTS_to_ignorOld) {
                if (g_nNumberOfArea1 > 0) {
                    g_nNumberOfArea1--;
                }
            }
        }

        for (i=0; i<nDMedGyroSmp; i++){
            if (gyroP1[i] >= nTS_to_ignorOld) {
                if (g_nNumberOfPeaks > 0) {
                    g_nNumberOfPeaks--;
                }
            }
        }
    }

    /**
     * Acts as a one-shot initialiser: the guard turns every call after the first into a no-op
     * until stop(), so the methods that call it on each sample do not wipe the history.
     * Thresholds, offsets, the window size, debug and sampleCount survive a reset.
     */
    public void reset() {
        int i;

        if (g_started == 1) {
            return;
        }

        g_started = 1;
        g_suppressed = 0;
        ready = 0;
        pendingStartTime = 0;
        pendingDuration = 0;
        breakTime = 0;
        gidx = 0;
        cidx = 0;
        initialised = 0;
        maxGyroSmp = 0f;
        g_lastPeakTime = 0;
        breakBudget = 0;
        g_nDurationSum = 0;
        g_nCountOf_nDurationValuesInWindow = 0;
        g_nIndexOfBeginOfWindow = 0;
        sumX = 0f;
        sumY = 0f;
        sumZ = 0f;
        g_nIndexOfEndOfWindow = 0;
        tLastSample = 0;
        currentFreq = 0f;
        g_lastWindowStart = 0;
        g_lastPendingStart = 0;
        g_lastWindowLength = 0;
        g_lastResult = 0;

        g_nNumberOfPeaks = 0;
        g_nNumberOfGyroPks = 0;
        g_nNumberOfArea1 = 0;

        // Clears the ring arrays and the three event logs together, up to bufferSize.
        for (i = 0; i < bufferSize; i++) {
            g_x[i] = 0f;
            g_y[i] = 0f;
            g_z[i] = 0f;
            g_t[i] = 0;
            gyroPks[i] = 0;
            gyroP[i] = 0;
            gyroP1[i] = 0;
            g_dt[i] = 0;
            g_mag[i] = 0f;
        }

        g_t0 = 0;

        nHighGyroSmp = 0;
        nMedGyroSmp = 0;
        nDMedGyroSmp = 0;

        nGyroRawSmpCounter = 0;
        nGyroRawSmpCSnm = 0;
        nGyroRawDSnm = 0;

        gyroRD = 0;

        // The raw copy buffers are cleared in the same pass, so saved data also restarts from slot
        // 0.
        for (i = 0; i < gyroRawBufferSize; i++) {
            t_gr_raw[i] = 0;
            x_gr_raw[i] = 0f;
            y_gr_raw[i] = 0f;
            z_gr_raw[i] = 0f;
        }
    }

    // Copies the most recent samples of the ring buffer into the raw buffers
    public long copyWindow(long providedEndTS, long providedDurationNSec) {
        // Returns the number of samples appended: offset on a full copy, the loop index on an
        // early stop, and 0 when the raw buffer has no room for the whole run. It returns -100,
        // -101, -102 or -103 for a failed size, a bad start index, a bad size or an exception.
        try {
            long nSmpBeginIdx;
            int i;
            int j;
            int jPrev;
            int rawIdx;

            reset();

            // New samples go after whatever earlier saves left in the raw buffers, since only
            // reset() rewinds this counter.
            long rawStartIdx = nGyroRawSmpCounter;
            long dataAvailable = providedDurationNSec;
            // When the end time is smaller than the requested length, the length is cut to the end
            // time with a ceiling of 40000, so end 15000 with length 20000 gives 15000.
            if (providedEndTS < providedDurationNSec) {
                dataAvailable = providedEndTS > 40000 ? 40000 : providedEndTS;
            }
            // Number of samples covering that length back from the newest sample, capped at 2000.
            // The end-time argument does not move the starting point of this count.
            long offset = measureRun(providedEndTS, dataAvailable, 2000);
            if (offset <= 0) {
                return -100;
            }
            // Index of the oldest sample to copy, chosen so the run ends at cidx and wrapped into
            // range: cidx 5 and offset 10 give -4, which becomes 17996.
            nSmpBeginIdx = (cidx - offset + 1);
            if (nSmpBeginIdx < 0) {
                nSmpBeginIdx = nSmpBeginIdx + bufferSize;
            }
            if ((nSmpBeginIdx < 0) || (nSmpBeginIdx >= bufferSize)) {
                return -101;
            }
            if ((offset <= 0) || (offset >= bufferSize) || (offset >= gyroRawBufferSize)){
                return -102;
            }
            // A run that would overflow the raw buffer is refused whole, and the call returns 0.
            if ((nGyroRawSmpCounter+offset) >= gyroRawBufferSize) { return 0;
            }

            for (i = 0; i < offset; i++) {
                if (nGyroRawSmpCSnm + 1 >= gyroRawBufferSize) { return i;
                }
                j = (int) nSmpBeginIdx + i;
                if (j >= bufferSize) { j = j - bufferSize;
                }
                rawIdx = (int) rawStartIdx + i;
                if (rawIdx >= gyroRawBufferSize) { return i;
                }
                t_gr_raw[rawIdx] = g_t[j];
                x_gr_raw[rawIdx] = g_x[j];
                y_gr_raw[rawIdx] = g_y[j];
                z_gr_raw[rawIdx] = g_z[j];
                nGyroRawSmpCounter = rawIdx + 1;
                if (nGyroRawSmpCounter >= gyroRawBufferSize) { return i;
                }
                // The gap to the preceding ring slot is added only when time moved forward, so
                // repeated or wrapped stamps add nothing.
                jPrev = j - 1;
                if (jPrev < 0) { jPrev = jPrev + bufferSize;
                }
                if (g_t[j] > g_t[jPrev]) {
                    nGyroRawDSnm = nGyroRawDSnm + g_t[j] - g_t[jPrev];
                }
                nGyroRawSmpCSnm++;
            }
            return offset;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -103;
    }

    // Counts samples backwards from the newest one until the duration or the count limit is reached
    public long measureRun(long providedEndTS, long providedDurationNSec, long nMaxSmpCount) {

        // Counts samples backwards from cidx. The first interval counts two samples and each later
        // one adds one, so with 30 ms spacing and a 100 ms target the sums 30, 60 and 90 give 2, 3
        // and 4, and the fourth interval (120) returns 4. It returns -200 on an exception.
        long result = 0;
        long dur = 0;

        try {
            long getTS_to_newestSmp;
            long getTS_to_currentItstrdSmp;
            long getTS_to_previousItstrdSmp;

            int nextRef;
            int cycleOffs;
            int i = 0;

            long dptoa;

            reset();

            getTS_to_newestSmp = g_t[cidx];

            while (i < bufferSize) {
                cycleOffs = cidx - i;
                if(cycleOffs < 0 ) {
                    cycleOffs = cycleOffs + bufferSize;
                }
                nextRef = cycleOffs-1;

                if(nextRef < 0) {
                    nextRef = nextRef + bufferSize;
                }
                getTS_to_currentItstrdSmp = g_t[cycleOffs];
                getTS_to_previousItstrdSmp = g_t[nextRef];
                // Returns 0 if the newest stamp is not strictly later than the slot being
                // compared, which covers a ring still holding only the first sample's pre-filled
                // time.
                if (getTS_to_newestSmp <= getTS_to_previousItstrdSmp) {
                    return 0;
                }

                dptoa = getTS_to_currentItstrdSmp - getTS_to_previousItstrdSmp;
                if (dptoa < 0) {
                    return 0;
                }

                // A zeroed slot or the pre-filled first timestamp marks the start of real data, so
                // the count reached so far is returned.
                if (getTS_to_currentItstrdSmp == 0
                        || getTS_to_previousItstrdSmp == 0
                        || getTS_to_currentItstrdSmp == g_t0) {
                    return result;
                }

                // Three equal stamps in a row end the scan and drop two from a count above 2; a
                // single repeat is counted with a zero interval.
                if (getTS_to_currentItstrdSmp == getTS_to_previousItstrdSmp) {
                    nextRef = nextRef - 1;
                    if(nextRef < 0 ) {
                        nextRef = nextRef + bufferSize;
                    }
                    if(getTS_to_previousItstrdSmp == g_t[nextRef]) {
                        if(result > 2L) {
                            result=result-2;
                            if (result < 0) {
                                return 0;
                            }
                        }

                        return result;
                    }
                }
                if (getTS_to_currentItstrdSmp <= getTS_to_previousItstrdSmp) {
                    dptoa = 0L;
                }
                dur=dur + dptoa;
                // The interval that reaches the target is not counted, so the samples returned
                // span less than the requested length.
                if (dur >= providedDurationNSec) {
                    return result;
                }

                if (result == 0) {
                    result = 1;
                }
                result=result+1;
                // The count stops at nMaxSmpCount, which copyWindow sets to 2000.
                if (result >= nMaxSmpCount) {
                    break;
                }
                i++;
            }

            return result;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -200;
    }

    /**
     * Returns the accepted peak's magnitude, or 0 when either time is 0, no peak qualifies or an
     * exception occurs. A qualifying window is also counted and logged by findPeakIndex.
     */
    public float findPeak(long startTs, long endTs) {
        float peak = 0;

        if ((endTs != 0) && (startTs != 0)) {
            try {
                int newIdx = findPeakIndex(startTs,endTs,getWindowSize(), getThresholdLow(), getThresholdHigh());
                if ( newIdx != -1) {

                    long _t = g_t[newIdx];

                    g_lastPeakTime = g_t[newIdx];
                    peak = getPeakValue();

                    if (debug == 1) {
                        applyTimeOffset(_t);
                        String n1 = "newIdx="+ newIdx + ", Peak time="+formatTime(_t) + ", Peak Value=" + String.format("%.1f",peak);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return peak;
    }

    /**
     * Finds the largest magnitude in the given length before the boundary and returns it, but
     * counts it as an event only when it is at most 10. A length of 0 passes the check here, but
     * findMaxIndex rejects it, so the result is 0.
     */
    public float recordEvent(long t_to_Boundary, long getDurationBeforeBoundary, int boolpnmr) {
        float newGyroMax = 0;
        if ((t_to_Boundary > 0) && (getDurationBeforeBoundary >= 0) && (getDurationBeforeBoundary < 10000)) {
            try {
                int newIdx = findMaxIndex(t_to_Boundary, getDurationBeforeBoundary);
                if ( newIdx != -1) {
                    newGyroMax = g_mag[newIdx];
                    long TS_ToGyroMax = g_t[newIdx];

                    if (newGyroMax <= 10) {
                        if (boolpnmr == 1) {
                            g_nNumberOfGyroPks = g_nNumberOfGyroPks + 1;
                            // The counter rises even when the log array is full, so the count can
                            // exceed the number of stored timestamps.
                            if (nHighGyroSmp < bufferSize) {
                                gyroPks[nHighGyroSmp] = TS_ToGyroMax;
                                nHighGyroSmp = nHighGyroSmp + 1;
                            }
                        } else {
                            g_nNumberOfArea1 = g_nNumberOfArea1 + 1;
                            if (nMedGyroSmp < bufferSize) {
                                gyroP[nMedGyroSmp] = TS_ToGyroMax;
                                nMedGyroSmp = nMedGyroSmp + 1;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return newGyroMax;
    }



    /**
     * Sets the break time 5000 ms after the boundary and returns it, so 12000 gives 17000. A
     * non-positive boundary returns 0 and leaves the previous value in place.
     */
    public long markBreak(long t_to_Boundary) {
        if (t_to_Boundary <= 0) {
            return 0;
        }
        breakTime = t_to_Boundary + 5000;
        if (debug == 1) {
            long tts = (long) applyTimeOffset(breakTime);
            String n1 = tts + ", " + "BrkEvent";
            n1 += ", " + formatTime(tts);
            log("SaveRD", n1);
        }
        return  breakTime;
    }


    /**
     * Builds text only for a negative time; any other time returns "". For time -5, a zero offset
     * and values 1, 2 and 3, the date part is empty, giving " (-5) Time=-5x: 1.0y: 2.0z: 3.0".
     */
    public String  describeSample(long _t, float _x, float _y, float _z)
    {
        String dt = "";
        boolean e1 = true;
        try
        {
            String e = "";
            if (_t < 0)
            {
                e1 = false;
                e = " Time=" + _t;
            }
            if (e1 == false)
            {
                String time_stamp = formatDateTime(_t);
                double ott = g_timeOffset;
                String n = "" + (_t + ((long)ott));
                n = time_stamp  + " (" + n+ ")" + e + "x: " + _x + "y: " + _y + "z: " + _z;
                dt = n;
            }
        }
        catch (Exception ex)
        {
            dt = "Invalid = NA???"  ;
            return dt;
        }
        return dt;

    }


    /**
     * Returns -1 when not ready and -2 to -4 for an end time that is non-positive, too far past
     * now, or above 30000000. It returns -5 for a repeat of the pending end, -6 when only one
     * pending field is set, -7 on an exception, and -8 while the pending end still lies after now.
     * Otherwise it returns copyWindow's result.
     */
    public long saveSegment(long timestampToNow, long currentTS_) {
        long result = 0;
        try {

            if (ready == 0) {
                return -1;
            }

            if (timestampToNow <= 0) {
                if (debug == 1) {
                    log("", "!!!Argument Problem (GyroSave)!!! TS_to_new <= 0 TS_to_new: " + timestampToNow);
                }
                return -2;
            }

            // With the default 10000 ms limit, an end time up to 11000 ms after the current time
            // is accepted.
            if (timestampToNow > g_maxTSDeltaToCurrentNow + currentTS_ + 1000) {
                if (debug == 1) {
                    log("", "!!!Argument Problem (GyroSave)!!! TS_to_new > TSD_now+" + (g_maxTSDeltaToCurrentNow + 1000) / 1000 + "sec"
                            + " TS_to_new: " + timestampToNow
                            + " TSD_now: " + currentTS_
                            + " deltaSec: " + ((timestampToNow - currentTS_) / 1000));
                }
                return -3;
            }

            if (timestampToNow > 30000000) {
                if (debug == 1) {
                    log("", "!!!Argument Problem (GyroSave)!!! TS_to_new > 10h TS_to_new: " + timestampToNow);
                }
                return -4;
            }

            if (currentTS_ < pendingStartTime) {
                if (timestampToNow == pendingStartTime) {
                    return -5;
                }
            }

            long nDurationMSecOfGyroRawSaveBuffer = 40000;
            // On a follow-up request the end moves to the new time, and the length grows by the
            // forward step, clamped to 0..10000 and capped at 40000. A pending end of 15000 with
            // length 20000 followed by a request at 18000 gives end 18000 and length 23000.
            if (pendingDuration != 0 || pendingStartTime != 0) {
                if ((pendingDuration == 0) || (pendingStartTime == 0)) {
                    if (debug == 1) {
                        log("", "!!!Sync Problem (GyroSave)!!! nnDurationMSecOfGyroRawSaveBuffer: " + pendingDuration
                                + " TS_toMSecOfGyroRawSaveBuffer: " + pendingStartTime
                                + " TSD_now: " + currentTS_
                                + " TS_to_new: " + timestampToNow);
                    }
                    pendingDuration = 0;
                    pendingStartTime = 0;
                    return -6;
                }
                long delta = timestampToNow - pendingStartTime;
                if (delta <= 0) {
                    delta = 0;
                }
                if (delta >= 10000) {
                    delta = 10000;
                }
                pendingStartTime = timestampToNow;
                pendingDuration = pendingDuration + delta;
                if (pendingDuration > 40000) {
                    pendingDuration = 40000;
                }
            } else {
                pendingStartTime = timestampToNow;
                pendingDuration = g_maxTDur;
            }

            // The copy runs only once the caller's current time has reached the pending end; until
            // then the request stays pending and the call returns -8.
            if (currentTS_ >= pendingStartTime && pendingStartTime > 0) {
                // The copied length is the smaller of the pending end and the pending length: end
                // 18000 with length 23000 gives 18000, and end 60000 with length 20000 gives
                // 20000.
                if (pendingStartTime < pendingDuration) {
                    if (pendingStartTime <= 40000) {
                        nDurationMSecOfGyroRawSaveBuffer = pendingStartTime;
                    }
                } else {
                    nDurationMSecOfGyroRawSaveBuffer = pendingDuration;
                }
                result = copyWindow(pendingStartTime, nDurationMSecOfGyroRawSaveBuffer);
                g_lastPendingStart = pendingStartTime;
                g_lastWindowLength = nDurationMSecOfGyroRawSaveBuffer;
                // The start is the end minus the length, so 60000 and 20000 give 40000; the
                // getters expose it along with the other last-save values.
                g_lastWindowStart = g_lastPendingStart - nDurationMSecOfGyroRawSaveBuffer;
                g_lastResult = result;
                if (debug == 1) {
                    gyroRD++;
                }
                if (debug == 1) {
                    long tts = (long) applyTimeOffset(timestampToNow);
                    long requestTS0 = tts - pendingDuration;
                    String n1 = requestTS0 + ", " + tts + ", " + pendingDuration + ", " + result;
                    n1 += ", " + formatTime(requestTS0);
                    n1 += ", " + formatTime(tts);
                    log("g_y_r_o_save_rd", n1);
                }
                // Pending state is cleared after every copy attempt, whatever copyWindow returned.
                pendingDuration = 0;
                pendingStartTime = 0;
            }

            if (currentTS_ < pendingStartTime) {
                return -8;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return -7;
        }
        return result;
    }


    public float getPeakValue() {
        return maxGyroSmp;
    }

    /**
     * Stores one sample and updates the window and magnitude. It returns 0 for a time below 0 or
     * above maxSmpTime and 1 otherwise, including when an exception is printed. The first accepted
     * sample only seeds timestamps, intervals and g_t0; its x, y and z are not stored.
     */
    public int recordSample(long t, float x, float y, float z) {
        try {

            reset();

            if (((t < 0) || (t > maxSmpTime))){
                if (debug == 1) {
                    log("invalid Gyro sample", " " + describeSample(t,x,y,z));
                }
                return 0;
            }

            long tDuration = 30;

            // Pre-filling every g_t slot with the first time gives the backward scans a flat
            // history that makes them stop there.
            if (initialised == 0) {
                initialised = 1;
                cidx = 0;
                gidx = 1;
                breakBudget = 0;
                g_nIndexOfEndOfWindow = 0;
                g_nIndexOfBeginOfWindow = 0;
                currentFreq = 33.3333F;
                tLastSample = t;
                for (int i = 0; i < bufferSize; i++) {
                    g_t[i] = t;
                    g_dt[i] = 30;
                }
                g_t0 = t;
            } else {
                g_x[gidx] = x;
                g_y[gidx] = y;
                g_z[gidx] = z;
                g_t[gidx] = t;
                // Gaps outside 1..200 ms fall back to 30 ms, so a pause or a clock jump cannot
                // swamp the window sums.
                long nDur = (int)(t - tLastSample);
                tLastSample = t;
                if (nDur > 0 && nDur <= 200) {
                    tDuration = nDur;
                } else if (debug == 1) {
                    log("err_gyro_data", "!!!!GYRO!!!!! nDur > 200 || nDur <= 0 => Problematic Duration: " + (nDur) + " => SetDur(30)");
                }
                g_dt[gidx] = tDuration;
                // With a previous value of 33.3333 and a 20 ms gap, the new estimate is 30 + 5 =
                // 35 Hz.
                currentFreq = currentFreq * 0.9F + (1.0F - 0.9F) * (float) (1000d / tDuration);
                breakBudget = breakBudget + tDuration;
                if (breakBudget > 20000) {
                    breakBudget = 20000;
                }

                // Sliding window of about 2 seconds over the duration-weighted rates
                if (g_nDurationSum < 2000) {
                    if (g_nDurationSum == 0) {
                        g_nIndexOfBeginOfWindow = gidx;
                    }
                    // Each rate is weighted by its interval in ms, so each sum is the rate
                    // integrated over time, multiplied by 1000.
                    sumX = sumX + x * tDuration;
                    sumY = sumY + y * tDuration;
                    sumZ = sumZ + tDuration * z;
                    g_nDurationSum = g_nDurationSum + tDuration;
                    g_nCountOf_nDurationValuesInWindow = g_nCountOf_nDurationValuesInWindow + 1;
                    g_nIndexOfEndOfWindow = gidx;
                }

                // Oldest samples are subtracted until the total falls back under 2000 ms. At 1990
                // ms plus a 30 ms sample the sum reaches 2020, and dropping a 30 ms oldest sample
                // leaves 1990.
                if (g_nDurationSum >= 2000) {
                    while (g_nDurationSum >= 2000 && g_nCountOf_nDurationValuesInWindow > 0) {
                        int indexOfBegin = (int) g_nIndexOfBeginOfWindow;
                        long beginDuration = g_dt[indexOfBegin];
                        sumX = sumX - g_x[indexOfBegin] * beginDuration;
                        sumY = sumY - g_y[indexOfBegin] * beginDuration;
                        sumZ = sumZ - g_z[indexOfBegin] * beginDuration;
                        g_nDurationSum = g_nDurationSum - beginDuration;
                        g_nCountOf_nDurationValuesInWindow = g_nCountOf_nDurationValuesInWindow - 1;
                        g_nIndexOfBeginOfWindow = g_nIndexOfBeginOfWindow + 1;
                        if (g_nIndexOfBeginOfWindow > bufferSize - 1) {
                            g_nIndexOfBeginOfWindow = 0;
                        }
                    }
                }

                // Rotation over the window in degrees
                float aX = sumX / (float)(1000);
                float aY = sumY / (float)(1000);
                float aZ = sumZ / (float)(1000);

                // Dividing the sums by 1000 gives rate times seconds on each axis. The vector
                // length is then scaled by 180/pi, which converts radians to degrees when the
                // rates are in radians per second.
                float _m = (float) Math.sqrt(aX * aX + aY * aY + aZ * aZ);

                _m = _m / (float) pi * (float) 180;

                g_mag[gidx] = _m;

                // cidx advances after the write, so it ends on the slot just filled while gidx
                // moves one further.
                cidx++;

                if (cidx >= bufferSize) {
                    cidx = 0;
                }

                gidx++;

                if (gidx >= bufferSize) {
                    gidx = 0;
                }
            }
            sampleCount++;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }


    /**
     * Returns -1 if either time is 0, the times are out of order or more than 300000 ms apart, the
     * ring does not cover the window, any magnitude reaches the high threshold, or the largest
     * stays below the low one. Otherwise it records the peak's count, value, time and gyroP1 entry
     * and returns its index. With thresholds 70 and 150, a maximum of 95 is accepted, a single 160
     * rejects the window, and a maximum of 50 is rejected.
     */
    public int findPeakIndex(long t_StartWindow, long t_EndWindow, long nDuration_, float nThresholdLow, float nThresholdHigh) {

        if (t_StartWindow >= t_EndWindow) {
            return -1;
        }

        if (t_StartWindow == 0 || t_EndWindow == 0) {
            return -1;
        }

        if (t_StartWindow + 300000 < t_EndWindow) {
            return -1;
        }

        try {

            // The scan starts one slot behind cidx, at the second-newest sample.
            int i = cidx - 1;
            if (i < 0) {
                i = i + bufferSize;
            }
            long _t = g_t[i];

            // Step back to the newest sample not after the window end
            if (_t > t_EndWindow) {
                do {
                    i = i -1;
                    if ( i < 0 ) {
                        i = i + bufferSize;
                    }
                    _t = g_t[i];
                    if (_t <= t_EndWindow) {
                        break;
                    }
                    // Coming back round to cidx means no stored sample lies at or before the
                    // window end.
                    if (i == cidx) {
                        return -1;
                    }
                } while (true);
            }

            if (i==-1) {
                return -1;
            }

            _t = g_t[i];
            if (_t < t_StartWindow) {
                return -1;
            }

            float e = 0f;
            int tIdx = -1;
            int t = i;

            // The sample found above is not tested itself; the loop examines the ones before it,
            // down to and including the first at or before the window start. If that sample is
            // already at the start, nothing is examined and a positive low threshold rejects the
            // window.
            while (_t > t_StartWindow) {
                i = i -1;
                if ( i < 0) {
                    i = i + bufferSize;
                }
                _t = g_t[i];
                if (i==t) {
                    return -1;
                }
                // A single reading at or above the high threshold rejects the whole window.
                if (g_mag[i] >= nThresholdHigh) {
                    return -1;
                }
                if (e < g_mag[i]) {
                    e = g_mag[i];
                    tIdx = i;
                }
            }

            if (e < nThresholdLow) {
                if (tIdx != -1)  {
                    String n = "gyroscope ";
                    n += " time" + "="+formatTime(_t);
                    double tm = applyTimeOffset(_t);
                }
                return -1;
            }

            g_nNumberOfPeaks = g_nNumberOfPeaks + 1;
            maxGyroSmp = e;
            g_lastPeakTime = g_t[tIdx];

            if (nDMedGyroSmp < bufferSize) {
                gyroP1[nDMedGyroSmp] = g_lastPeakTime;
                nDMedGyroSmp = nDMedGyroSmp + 1;
            }

            return tIdx;
        } catch (Exception ex) {
            ex.printStackTrace();
            return  -1;
        }
    }


    /**
     * Steps back from the newest sample at or before the boundary, collecting samples until their
     * intervals sum to the requested length, and returns the index of the largest magnitude. It
     * returns -1 for a non-positive boundary, a length outside 1..10000, no sample at or before
     * the boundary, or all magnitudes being 0. With 30 ms intervals and 100 ms, four samples are
     * examined (30, 60, 90, 120).
     */
    public int findMaxIndex(long t_to_Boundary, long getDurationBeforeBoundary) {
        long lsgLen = 0;
        if (t_to_Boundary <= 0) {
            return -1;
        }
        if ((getDurationBeforeBoundary > 0) && (getDurationBeforeBoundary <= 10000)) {
            try {
                int refIdx = cidx -1;
                if (refIdx < 0) {
                    refIdx = refIdx + bufferSize;
                }

                // Step back to the newest sample not after the boundary
                if (g_t[refIdx] > t_to_Boundary) {
                    do {
                        refIdx = refIdx -1;
                        if (refIdx < 0) {
                            refIdx = refIdx + bufferSize;
                        }
                        if (g_t[refIdx] <= t_to_Boundary) {
                            break;
                        }
                        if (refIdx == cidx) {
                            return -1;
                        }
                    } while (true);
                }

                if (refIdx==-1) {
                    return -1;
                }
                float maxGyroSmp = 0f;
                int peakIdx = -1;
                // Stepping forward one slot lets the loop's first decrement land on the sample
                // found above, so that sample is included.
                refIdx+=1;
                int t = refIdx;
                do {
                    if (lsgLen >= getDurationBeforeBoundary) {
                        return peakIdx;
                    }
                    refIdx = refIdx -1;
                    if ( refIdx < 0) {
                        refIdx = refIdx + bufferSize;
                    }
                    if (refIdx==t) {
                        return -1;
                    }
                    if (maxGyroSmp < g_mag[refIdx]) {
                        peakIdx = refIdx;
                        maxGyroSmp = g_mag[refIdx];
                    }
                    // Each examined sample's own interval counts toward the length.
                    lsgLen +=g_dt[refIdx];
                } while (lsgLen < getDurationBeforeBoundary);
                return  peakIdx;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    public long getLastWindowLength() {
        return g_lastWindowLength;
    }

    public long getLastWindowStart() {
        return g_lastWindowStart;
    }

    public long getLastResult() {
        return g_lastResult;
    }

    public long getLastPendingStart() {
        return g_lastPendingStart;
    }


    /**
     * Values from the last save that reached copyWindow: its length, its start (end minus length),
     * the copy result and its end time.
     */
    public long g_lastWindowLength = 0L;
    public long g_lastWindowStart = 0L;
    public long g_lastResult = 0L;
    public long g_lastPendingStart = 0L;

}
