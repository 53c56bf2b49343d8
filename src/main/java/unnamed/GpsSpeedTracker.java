/*
 * Keeps the most recent GPS fixes in parallel ring buffers of ringSize slots and derives trip
 * statistics, hard speed changes, turns and stop-event snapshots from them. processSample is the
 * per-fix path: it clears the previous fix's event outputs, then runs recordSample to validate,
 * store and bin the fix, then detectAcceleration and detectTurn on the newest slots. updateEvents,
 * resetIfReady with finalizeSnapshot, checkEvents and saveGpsData are separate public entry
 * points. They read the same rings through readIndex (the newest slot) and the event cursors
 * headPos, tailPos, ts0, tsEnd and deadlineTs. All state lives in public mutable fields with no
 * locking, and initBuffers runs lazily the first time a recording or search method is called.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class GpsSpeedTracker {
    /**
     * Totals of the last finished event, copied at the end of finalizeSnapshot. snapTotalTrend is
     * the steepest speed drop and snapRowCount the trip's top speed when the event started. The
     * next five copy sampleCount, holdCount, frameCount, sampleTimeA and sampleTimeB, and the four
     * *Time fields are event timestamps shifted by timeOffset.
     */
    public long snapTotalTrend;
    public int snapRowCount;
    public int snapSampleCount;
    public int snapHoldCount;
    public int snapFlag;
    public long snapDistance;
    public long snapElapsed;
    public long snapStartTime;
    public long snapEndTime;
    public long snapFirstTime;
    public long snapLastTime;
    /**
     * Filled by captureSnapshot from the first event sample at or below speed 0; snapBearing
     * actually receives the accuracy value from accRing, and clearSnapA zeroes the group.
     */
    public double snapLat;
    public double snapLon;
    public double snapBearing;
    public long snapTimeMs;
    public float snapSpeed;
    /**
     * Same layout as the snap group, filled by capturePrevious from the first event sample at or
     * below multiCount; prevBearing also holds accuracy.
     */
    public double prevLat;
    public double prevLon;
    public double prevBearing;
    public long prevTime;
    public float prevSpeed;
    /**
     * Head sample of a qualifying event, written by captureBestB when checkTrigger accepts the
     * event; peakBearing holds accuracy.
     */
    public double peakLat;
    public double peakLon;
    public double peakBearing;
    public long peakTime;
    public float peakSpeed;
    /**
     * Tail sample of a qualifying event, written by captureBestA; trailBearing holds accuracy.
     */
    public double trailLat;
    public double trailLon;
    public double trailBearing;
    public long trailTime;
    public float trailSpeed;
    /**
     * Trip maxSpeed truncated to int at the moment startEvent opened the current event.
     */
    public int eventStartMaxSpeed;
    public double latBias = 0.0;
    /**
     * Added to raw timestamps by toLocalTime, formatDateTime and formatTime to produce the local
     * values exposed by getters.
     */
    public double timeOffset = 0.0;
    /**
     * Per-event measurements made by finalizeSnapshot and tested by checkTrigger. sampleCount is
     * the peak speed in the maxAccel ms before the event, sampleTimeA/B are seconds from ts0 to
     * the first stop and to the first speed at or below multiCount (-1 if none), frameCount is
     * meters moved, and holdCount is the top speed at least speedDelta seconds after ts0.
     */
    public int sampleCount = 0;
    public long sampleTimeA = 0L;
    public long sampleTimeB = 0L;
    public int frameCount = 0;
    public double gainScore = 0.0;
    public int holdCount = 0;
    public float spanMeasure = 0.0f;
    /**
     * 90,000,000 ms is 25 hours; a fix whose fix time or delivery time is further than this past
     * the newest stored sample is rejected by recordSample.
     */
    public long maxGapMs = 90000000L;
    public double piValue = Math.PI;

    /**
     * Outputs for the newest fix. tsA..tsD and speedD..speedI describe a hard speed change from
     * detectAcceleration, while tsE..tsH, speedA..speedC, latA, lonA, biasA and pageLimit describe
     * a turn from detectTurn. processSample zeroes most of them before each fix, so a nonzero
     * value belongs to that fix.
     */
    public long tsA = 0L;
    public long tsB = 0L;
    public long tsC = 0L;
    public long tsD = 0L;
    public long tsE = 0L;
    public long tsF = 0L;
    public long tsG = 0L;
    public long tsH = 0L;
    public float speedA = 0.0f;
    public float speedB = 0.0f;
    public float speedC = 0.0f;
    public double latA = 0.0;
    public double lonA = 0.0;
    public float biasA = 0.0f;
    public int pageLimit = 0;
    public float speedD = 0.0f;
    public float speedE = 0.0f;
    public float speedF = 0.0f;
    public float speedG = 0.0f;
    public float speedH = 0.0f;
    public float speedI = 0.0f;
    /**
     * Position, hdop and times of the very first accepted fix, set once when hasData goes from 0
     * to 1.
     */
    public double latB = 0.0;
    public double lonB = 0.0;
    public float accelA = 0.0f;
    public long tsI = 0L;
    public long tsJ = 0L;
    /**
     * Position, hdop and times of the latest fix at or above fastDist_StartZ, refreshed by
     * recordSample; distSumA and distSumB hold the same fix and delivery times.
     */
    public double latC = 0.0;
    public double lonC = 0.0;
    public float bearingA = 0.0f;
    public long tsK = 0L;
    public long tsL = 0L;
    /**
     * Trip aggregates built by recordSample. maxSpeed is the top speed; sumA adds speed times
     * hours and sumB adds seconds over every fix. minSpeed and sumC do the same over the trailing
     * stretch below fastDist_StartZ only, and distA and distB over fixes at or above it.
     */
    public float maxSpeed = 0.0f;
    public float sumA = 0.0f;
    public float sumB = 0.0f;
    public float minSpeed = 0.0f;
    public float sumC = 0.0f;
    public long distSumA = 0L;
    public long distSumB = 0L;
    public float distA = 0.0f;
    public float distB = 0.0f;
    /**
     * Run state kept by accumulate for fixes above runSpeedThreshold. countA is the current run
     * length and countB counts all such fixes; sumDist and sumDistB add speed times hours, and
     * minDist and maxDist track the current run's speed range, starting from 200 and 0.
     */
    public long countA = 0L;
    public long countB = 0L;
    public float sumDist = 0.0f;
    public float sumDistB = 0.0f;
    public float minDist = 200.0f;
    public float maxDist = 0.0f;
    /**
     * Seconds spent at speeds below slowDist_EndZ, across the whole trip.
     */
    public float slowDist = 0.0f;
    public float fastDist_StartZ = 12.427f;
    public float slowDist_EndZ = 15.0f;
    /**
     * Set to 1 by accumulate on the fix that ends a run and cleared at the start of every accepted
     * fix, so it flags that one fix only.
     */
    public int resetFlag = 0;
    /**
     * startTs through peakC copy the first fix of the latest run above runSpeedThreshold and ts1
     * through speedJ its newest fix; the working sums reset when a run ends but these copies stay
     * until the next run.
     */
    public long startTs = 0L;
    public long endTs = 0L;
    public float peakDist = 0.0f;
    public float peakA = 0.0f;
    public float peakB = 0.0f;
    public double latD = 0.0;
    public double lonD = 0.0;
    public float peakC = 0.0f;
    public long ts1 = 0L;
    public long ts2 = 0L;
    public float d1Val = 0.0f;
    public float d2Val = 0.0f;
    public float d3Val = 0.0f;
    public double latE = 0.0;
    public double lonE = 0.0;
    public float speedJ = 0.0f;
    public float maxDistB = 200.0f;
    public float minDistB = 0.0f;
    /**
     * Length and summed distance of the latest run, copied on every run fix and read by
     * computeSummary.
     */
    public long sampleIndex = 0L;
    public float averageDist = 0.0f;
    /**
     * Must equal the length of distBins and timeBins, since every bin index is clamped to binCount
     * - 1.
     */
    public int binCount = 1000;
    /**
     * (int)12.427F + 2 gives 14 slots. gapBins is indexed by the integer speed of fixes below
     * fastDist_StartZ, so that field must stay at or below 14 or a slow fix indexes past the end.
     */
    public int histLen = (int) 12.427F + 2;
    /**
     * distBins counts fixes per integer speed, timeBins adds milliseconds per speed, and gapBins
     * holds milliseconds per speed for the current trailing slow stretch only.
     */
    public long[] distBins = new long[1000];
    public long[] timeBins = new long[1000];
    public long[] gapBins = new long[histLen];
    /**
     * Must equal the length of cadenceBins, which counts fixes per integer accuracy value clamped
     * to 0..199.
     */
    public int speedBinCount = 200;
    public long[] cadenceBins = new long[200];
    /**
     * Largest allowed lead of a save request's end time over the caller's current time in
     * saveGpsData, plus a 1000 ms margin.
     */
    public long windowMs = 10000L;
    /**
     * cursorA is the next free row in buf1..buf6, cursorB counts rows copied so far and gapSum
     * adds the delivery-time gaps of copied rows; initBuffers is the only reset.
     */
    public int cursorA = 0;
    public long cursorB = 0L;
    public long gapSum = 0L;
    /**
     * Must equal the length of buf1..buf6; fillSpan stops copying once a row would reach it.
     */
    public int maxCursor = 3000;
    /**
     * Rows copied by fillSpan, oldest first: delivery time, fix time, speed, accuracy, latitude
     * and longitude.
     */
    public long[] buf1 = new long[3000];
    public long[] buf2 = new long[3000];
    public float[] buf3 = new float[3000];
    public float[] buf4 = new float[3000];
    public double[] buf5 = new double[3000];
    public double[] buf6 = new double[3000];
    /**
     * Window start, end and length and the fillSpan result of the latest save flush in
     * saveGpsData.
     */
    public long seg1 = 0L;
    public long seg2 = 0L;
    public long seg3 = 0L;
    public long seg4 = 0L;
    public int segCount = 0;
    public long prevTsA = 0L;
    public long prevTsB = 0L;
    /**
     * minSpeedTrigger and speedMinRequest are the acceleration and braking thresholds passed to
     * detectAcceleration. speedLimitA is the minimum turn angle in degrees, speedLimitB the
     * segment length in meters, and minStep the lowest speed that adds to a segment.
     */
    public float minSpeedTrigger = 5.0f;
    public float speedMinRequest = 5.0f;
    public float speedLimitA = 60.0f;
    public float speedLimitB = 50.0f;
    public float minStep = 3.0f;
    /**
     * Largest accepted accuracy value; fixes above it are rejected, and speed-change checks skip
     * pairs where either fix exceeds it.
     */
    public int sampleAccuracyLimit = 50;
    /**
     * Speed a fix must exceed to join a run in accumulate; setSearchWindow changes it.
     */
    public float runSpeedThreshold = 80.0f;
    /**
     * Counts of hard accelerations, hard braking events and turns; trimAfter decrements eventC for
     * turns after a cutoff.
     */
    public long eventA = 0L;
    public long eventB = 0L;
    public long eventC = 0L;
    public long eventD = 0L;
    /**
     * Must equal the length of every 600-slot ring below; all index arithmetic wraps with
     * ringSize.
     */
    public int ringSize = 600;
    /**
     * Maximum number of spans recordSpan keeps; must equal the length of lastSpanRing and
     * lastSpanTsRing.
     */
    public int pointerCount = 200;
    /**
     * After the first fix, readIndex is the newest slot and writeIndex the slot after it, which is
     * the oldest slot and the next to be overwritten; recordSample advances both together.
     */
    public int writeIndex = 0;
    public int readIndex = 0;
    /**
     * 1 once initBuffers has run; resetRunFlag sets it back to 0 so the next initBuffers call
     * clears everything.
     */
    public int initFlag = 0;
    /**
     * 1 while the previous fix was at or above fastDist_StartZ, so the first slower fix knows to
     * clear gapBins.
     */
    public int dupFlag = 0;
    /**
     * When 1, processSample returns at once; trimAfter sets it.
     */
    public int disabledFlag = 0;
    /**
     * 0 until the first fix is accepted; the first fix takes a separate path that fills every ring
     * slot.
     */
    public int hasData = 0;
    public long totalSamples = 0L;
    /**
     * saveGpsData returns -1 while this is 0, and initBuffers sets it to 0.
     */
    public int saveEnabled = 0;
    /**
     * Pending save window for saveGpsData: syncTs is its end time and syncDuration its length in
     * ms; both return to 0 after a flush.
     */
    public long syncTs = 0L;
    public long syncDuration = 0L;
    public long saveWindowMs = 20000L;
    /**
     * Times of the latest strong and multi braking reports from checkEvents; lastReportTs keeps
     * the same time from being returned twice.
     */
    public long lastEvent = 0L;
    public long multiEvent = 0L;
    public long lastReportTs = 0L;
    /**
     * Delivery and fix time of the middle point of the latest turn. lastTsB also bounds backward
     * turn searches, and it starts as the first fix time.
     */
    public long lastTs = 0L;
    public long lastTsB = 0L;
    public float lastSpeedStat = 0.0f;
    /**
     * Ring slots of the three points of the latest turn, or -1 before any turn.
     */
    public int peakIdxA = -1;
    public int peakIdxB = -1;
    public int peakIdxC = -1;
    /**
     * Parallel rings, one slot per stored fix, all indexed with readIndex and writeIndex.
     */
    public float[] speedRing = new float[600];
    public float[] bearingRing = new float[600];
    public float[] accRing = new float[600];
    public double[] latRing = new double[600];
    public double[] lonRing = new double[600];
    public float[] hdopRing = new float[600];
    public long[] tsRing = new long[600];
    /**
     * Fix time of the first accepted fix. Because that fix is copied into every slot, speed-change
     * checks refuse any pair that reaches this time.
     */
    public long lastStartTs = 0L;
    public long[] deliveryRing = new long[600];
    /**
     * Delivery time of the first accepted fix. countConsecutive stops walking back when it reaches
     * it, and updateEvents measures elapsed trip time from it.
     */
    public long lastEndTs = 0L;
    /**
     * Delivery times of recorded turns, in order, for trimAfter; at most ringSize entries are
     * stored.
     */
    public int eventCount = 0;
    public long[] eventRing = new long[600];
    /**
     * validCount is the number of closed spans and also the slot of the span currently open.
     * pendingCount counts fixes in the open span and is 0 when none is open.
     */
    public long validCount = 0L;
    public long pendingCount = 0L;
    /**
     * Start times (lastSpanRing) and latest times (lastSpanTsRing) of spans where speed stayed
     * above speedTimeoutA.
     */
    public long[] lastSpanRing = new long[200];
    public long[] lastSpanTsRing = new long[200];
    public int debugFlag = 0;
    /**
     * recordSpan runs only while this is above 0.
     */
    public int minSamples = 0;
    public float speedTimeoutA = 12.427f;
    /**
     * secondsA and bufferMs, timeoutB and timeoutMs, and durationSec and windowMs2 are pairs; only
     * the setters keep each pair in step.
     */
    public int secondsA = 300;
    public int timeoutB = 8;
    public int durationSec = 30;
    /**
     * Limits for computeSpeedRate: the time gap must lie strictly between minGap and distanceLimit
     * ms, the earlier fix's accuracy must be at most maxAccuracy and its speed above minSpeedB,
     * and the rate must be at or below decelThreshold.
     */
    public int distanceLimit = 3000;
    public int minGap = 750;
    public int minSpeedB = 15;
    public int minDur = 20;
    public int minDelta = 25;
    /**
     * maxAccel, speedDelta and multiCount feed the finalizeSnapshot measurements; multiLimit,
     * timeSpan, minEvents, maxEvents and minDur are checkTrigger's bounds.
     */
    public int maxAccel = 3000;
    public int maxAccuracy = 50;
    public int decelThreshold = -8;
    public int speedDelta = 9;
    public int multiCount = 2;
    public int multiLimit = 10;
    public int timeSpan = 60;
    public int minEvents = 8;
    public int maxEvents = 10;
    public int timeoutMs = 8 * 1000;
    public int windowMs2 = 30 * 1000;
    public int bufferMs = 300 * 1000;
    /**
     * Most negative braking rate seen in the current event, kept by startEvent and markEvent.
     */
    public float minSpeedSeen = 0.0f;
    /**
     * Delivery times of the head and tail of an event accepted by checkTrigger; a positive
     * lastEventBatch makes isPendingBatch return 1.
     */
    public long lastBatchTs = 0L;
    public long lastEventBatch = 0L;
    /**
     * Event cursors: headPos and tailPos are ring slots, ts0 and tsEnd their fix times, peakTs1
     * and peakTs2 their delivery times, and deadlineTs is the tail delivery time plus windowMs2. A
     * positive tsEnd is what makes isActive return 1.
     */
    public int headPos = 0;
    public int tailPos = 0;
    public long ts0 = 0L;
    public long tsEnd = 0L;
    public long deadlineTs = 0L;
    public long peakTs1 = 0L;
    public long peakTs2 = 0L;
    /**
     * Events started or extended since the last resetIfReady; once it reaches maxDetect, a late
     * braking pair no longer restarts the event.
     */
    public int detectCount = 0;
    public int maxDetect = 30;
    /**
     * Raised whenever an event starts or extends, and cleared by consumePendingFlag.
     */
    public int pendingFlag = 0;
    /**
     * Step counts recorded when a ring walk exceeds ringSize and gives up: [0] minSlopeFromRing,
     * [1] distanceSince, [2] maxSpeedWithin, [3] findIndex, [4] maxSpeedBack. clearDiag zeroes
     * them at the start of finalizeSnapshot.
     */
    public int[] diagCounts = new int[5];
    public int initDone = 0;
    public int lastResult = 0;

    /**
     * Total seconds spent in the speed bins between the two indexes. The indexes may come in
     * either order and are clamped to 0..binCount-1; the higher index itself is excluded, and the
     * millisecond total is divided by 1000 with truncation. Example: start 30, end 20 sums
     * timeBins[20] through timeBins[29].
     */
    public long sumTimeBins(int start, int end) {
        int from = start > end ? end : start;
        if (from < 0) from = 0;
        if (from > binCount - 1) from = binCount - 1;
        int to = start > end ? start : end;
        if (to < 0) to = 0;
        if (to > binCount - 1) to = binCount - 1;
        long total = 0;
        for (int i = from; i < to; i++) {
            total += timeBins[i];
        }
        return total / 1000L;
    }

    /**
     * End time of closed span index; the open span at validCount and any index outside
     * 0..validCount-1 give 0.
     */
    public long spanTsAt(int index) {
        if (index >= 0 && index < validCount) {
            return lastSpanTsRing[index];
        }
        return 0L;
    }

    /**
     * Reads the newest slot, or with any nonzero backIndex the slot before it, wrapping from 0 to
     * ringSize - 1. The first mode flag equal to 1, in parameter order, picks the value; the delta
     * modes subtract the slot one further back. With no flag set it returns -999900.
     */
    public float ringValue(int backIndex, int speedMode, int accMode,
                           int accDelta, int tsMode, int tsDelta,
                           int deliveryMode) {
        try {
            int idx = readIndex;
            if (backIndex != 0) {
                idx--;
                if (idx < 0) {
                    idx += ringSize;
                }
            }
            if (speedMode == 1) {
                return speedRing[idx];
            }
            if (accMode == 1) {
                return accRing[idx];
            }
            if (accDelta == 1) {
                int prev = idx - 1;
                if (prev < 0) prev += ringSize;
                return accRing[idx] - accRing[prev];
            }
            if (tsMode == 1) {
                return (float) tsRing[idx];
            }
            if (tsDelta == 1) {
                int prev = idx - 1;
                if (prev < 0) prev += ringSize;
                return (float) (tsRing[idx] - tsRing[prev]);
            }
            if (deliveryMode == 1) {
                return (float) deliveryRing[idx];
            }
            return -999900.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return -999900.0f;
        }
    }

    /**
     * windowMs2 is the length of time an event waits after its tail before its deadline; an int
     * overflows for more than about 2,147,483 seconds.
     */
    public void setDurationSec(int seconds) {
        durationSec = seconds;
        windowMs2 = durationSec * 1000;
    }

    /**
     * Judges whether the measured event qualifies. holdCount must not exceed multiLimit and
     * frameCount must not exceed timeSpan. sampleTimeB must lie in 0..minEvents and sampleTimeA in
     * 0..maxEvents, where -1 disables either bound. sampleCount must reach minDur. Example with
     * defaults: holdCount 8, frameCount 40, sampleTimeB 5, sampleTimeA 7 and sampleCount 25 pass,
     * so head and tail are captured and the batch times set.
     */
    public final void checkTrigger() {
        if (holdCount > multiLimit || frameCount > timeSpan) {
            return;
        }
        if ((sampleTimeB >= 0L && sampleTimeB <= minEvents) || minEvents == -1) {
            if ((sampleTimeA >= 0L && sampleTimeA <= maxEvents) || maxEvents == -1) {
                if (sampleCount >= minDur) {
                    captureBestB();
                    captureBestA();
                    lastBatchTs = Math.max(0L, peakTs1);
                    lastEventBatch = Math.max(0L, peakTs2);
                }
            }
        }
    }

    public void setBufferSec(int seconds) {
        secondsA = seconds;
        bufferMs = secondsA * 1000;
    }

    /**
     * Validates one fix, stores it in the rings and updates every trip aggregate. Returns 1 when
     * stored and 0 when rejected. idx is still the newest stored slot, so every check compares
     * against the previous fix before anything is written.
     */
    public int recordSample(long fixTs, long deliveryTs, float speedMpsA,
                            float bearingDegA, float accuracyMetersA,
                            double latDegA, double lonDegA, float hdopA) {
        try {
            initBuffers();
            int idx = readIndex;
            // A fix is refused for negative speed, accuracy outside 0..sampleAccuracyLimit, a
            // latitude or longitude of exactly 0, or a negative timestamp.
            int batchFix = 1;
            if (speedMpsA < 0.0f) batchFix = 0;
            if (accuracyMetersA < 0.0f || accuracyMetersA > sampleAccuracyLimit) batchFix = 0;
            if (latDegA == 0.0 || lonDegA == 0.0) batchFix = 0;
            if (fixTs < 0L) batchFix = 0;
            if (deliveryTs < 0L) batchFix = 0;
            if (batchFix == 1 && hasData != 0) {
                // Fix times must strictly increase, and neither the fix-time nor the delivery-time
                // step may exceed maxGapMs; an equal or older fix time is refused.
                if (fixTs > tsRing[idx]) {
                    long fixDelta = fixTs - tsRing[idx];
                    long deliveryDelta = deliveryTs - deliveryRing[idx];
                    if (fixDelta > maxGapMs || deliveryDelta > maxGapMs) {
                        batchFix = 0;
                    }
                } else {
                    batchFix = 0;
                }
            }
            int batchDup = 0;
            // Only fixes faster than 5 with a newer fix time are tested as exact repeats of all
            // six stored values; slower fixes are never treated as duplicates.
            if (batchFix == 1 && hasData != 0 && speedMpsA > 5.0f) {
                if (speedRing[idx] == speedMpsA
                        && bearingRing[idx] == bearingDegA
                        && accRing[idx] == accuracyMetersA
                        && latRing[idx] == latDegA
                        && lonRing[idx] == lonDegA
                        && hdopRing[idx] == hdopA) {
                    batchFix = 0;
                    batchDup = 1;
                }
            }
            // Rejected fixes change no state apart from the debug description and return 0.
            if (batchFix == 0) {
                if (debugFlag == 1) {
                    describeSample(fixTs, deliveryTs, speedMpsA, bearingDegA,
                            accuracyMetersA, latDegA, lonDegA, hdopA, batchDup);
                }
                return 0;
            }
            // Cleared here so that a 1 after this call means accumulate ended a run on this very
            // fix.
            resetFlag = 0;
            // The first fix is copied into every slot, so the slot before readIndex holds the same
            // fix and speed and time deltas come out as zero. readIndex becomes 0 and writeIndex
            // 1.
            if (hasData == 0) {
                hasData = 1;
                readIndex = 0;
                writeIndex = 1;
                for (int i = 0; i < ringSize; i++) {
                    speedRing[i] = speedMpsA;
                    bearingRing[i] = bearingDegA;
                    accRing[i] = accuracyMetersA;
                    latRing[i] = latDegA;
                    lonRing[i] = lonDegA;
                    hdopRing[i] = hdopA;
                    tsRing[i] = fixTs;
                    deliveryRing[i] = deliveryTs;
                }
                // lastStartTs, lastEndTs and lastTsB mark the first fix so backward searches stop
                // instead of walking into its copies.
                lastStartTs = fixTs;
                lastEndTs = deliveryTs;
                lastTs = deliveryTs;
                lastSpeedStat = 0.0f;
                peakIdxA = -1;
                peakIdxB = -1;
                peakIdxC = -1;
                lastTsB = fixTs;
                prevTsA = fixTs;
                prevTsB = fixTs;
                eventA = 0L;
                eventB = 0L;
                eventC = 0L;
                eventD = 0L;
                lonB = lonDegA;
                latB = latDegA;
                accelA = hdopA;
                tsI = fixTs;
                tsJ = deliveryTs;
                lonC = lonDegA;
                latC = latDegA;
                bearingA = hdopA;
                tsK = fixTs;
                tsL = deliveryTs;
                sumA = 0.0f;
                maxSpeed = 0.0f;
                // maxSpeed starts from this fix only when the speed lies in (0, 1000].
                if (speedMpsA >= 0.0f && speedMpsA <= 1000.0f && speedMpsA > 0.0f) {
                    maxSpeed = speedMpsA;
                }
                sumB = 0.0f;
                distA = 0.0f;
                distB = 0.0f;
                minSpeed = 0.0f;
                sumC = 0.0f;
                distSumA = 0L;
                distSumB = 0L;
                // The first fix adds 1 to timeBins instead of a time gap, because there is no
                // earlier fix to measure from.
                int bin = (int) speedMpsA;
                if (bin < 0) bin = 0;
                if (bin > binCount - 1) bin = binCount - 1;
                distBins[bin] += 1L;
                timeBins[bin] += 1L;
                int accBin = (int) accuracyMetersA;
                if (accBin < 0) accBin = 0;
                if (accBin > speedBinCount - 1) accBin = speedBinCount - 1;
                cadenceBins[accBin] += 1L;
            } else {
                // Writes at writeIndex, the slot after the newest. The indexes advance only at the
                // end of this block, so w - 1 is the previous fix throughout.
                int w = writeIndex;
                speedRing[w] = speedMpsA;
                bearingRing[w] = bearingDegA;
                accRing[w] = accuracyMetersA;
                latRing[w] = latDegA;
                lonRing[w] = lonDegA;
                hdopRing[w] = hdopA;
                tsRing[w] = fixTs;
                deliveryRing[w] = deliveryTs;
                prevTsB = fixTs;
                int prev = w - 1;
                if (prev < 0) prev += ringSize;
                // The order check above guarantees a positive delta. Example: 1500 ms gives
                // dtHours 0.000416667 and dtSec 1.5.
                long tsDelta = tsRing[w] - tsRing[prev];
                float dtHours = (float) tsDelta / 3600000.0f;
                if (dtHours <= 0.0f) dtHours = 0.0f;
                float dtSec = (float) tsDelta / 1000.0f;
                if (dtSec <= 0.0f) dtSec = 0.0f;

                // accumulate and recordSpan see the raw delta; accumulate itself zeroes gaps over
                // an hour.
                accumulate(fixTs, deliveryTs, speedMpsA, bearingDegA, accuracyMetersA,
                        latDegA, lonDegA, hdopA, runSpeedThreshold, tsDelta);
                float thr = speedTimeoutA;
                if (minSamples > 0) {
                    recordSpan(fixTs, speedMpsA, thr);
                }
                // Speed is truncated to its integer bin, so 23.7 lands in bin 23; values past the
                // last bin collect in bin binCount - 1.
                int distBin = (int) speedMpsA;
                if (distBin < 0) distBin = 0;
                if (distBin >= 1000.0f) distBin = (int) 1000.0f;
                if (distBin > binCount - 1) distBin = binCount - 1;
                // For binning only, a gap of an hour or more counts as 1000 ms. Example: a 2 h gap
                // adds 1000 to timeBins instead of 7,200,000.
                if (tsDelta <= 0L || tsDelta >= 3600000L) tsDelta = 1000L;
                distBins[distBin] += 1L;
                timeBins[distBin] += tsDelta;
                int accBin = (int) accuracyMetersA;
                if (accBin < 0) accBin = 0;
                if (accBin > speedBinCount - 1) accBin = speedBinCount - 1;
                cadenceBins[accBin] += 1L;

                if (speedMpsA >= 0.0f && speedMpsA <= 1000.0f && speedMpsA > maxSpeed) {
                    maxSpeed = speedMpsA;
                }
                // Speed times hours accumulates distance. Example: speed 20 over 1500 ms adds 20 ×
                // 0.000416667 ≈ 0.00833 to sumA and 1.5 to sumB.
                if (speedMpsA >= 0.0f && speedMpsA <= 1000.0f) {
                    sumA += speedMpsA * dtHours;
                    sumB += dtSec;
                }
                // A fix at or above fastDist_StartZ ends the trailing slow stretch. Its sums
                // restart from zero and this fix becomes the latest fast reference.
                if (speedMpsA >= fastDist_StartZ) {
                    latC = latDegA;
                    lonC = lonDegA;
                    bearingA = hdopA;
                    tsK = fixTs;
                    tsL = deliveryTs;
                    minSpeed = 0.0f;
                    sumC = 0.0f;
                    distSumA = fixTs;
                    distSumB = deliveryTs;
                    dupFlag = 1;
                } else {
                    // Slow fix: extends the trailing stretch. The first slow fix after a fast one
                    // clears gapBins, so gapBins only ever holds the current stretch, which
                    // trimAfter later subtracts from the trip bins.
                    minSpeed += speedMpsA * dtHours;
                    sumC += dtSec;
                    if (dupFlag == 1) {
                        for (int i = 0; i < histLen; i++) {
                            gapBins[i] = 0L;
                        }
                    }
                    gapBins[distBin] += tsDelta;
                    dupFlag = 0;
                }
                if (speedMpsA < slowDist_EndZ) {
                    slowDist += dtSec;
                }
                // Fast fixes up to 1000 add to distA and distB, which getAvgSpeedRatio turns into
                // a per-hour average.
                if (speedMpsA >= fastDist_StartZ && speedMpsA <= 1000.0f) {
                    distA += speedMpsA * dtHours;
                    distB += dtSec;
                }
                // Advancing both indexes makes readIndex the fix just written.
                readIndex++;
                if (readIndex >= ringSize) readIndex = 0;
                writeIndex++;
                if (writeIndex >= ringSize) writeIndex = 0;
            }
            // An exception after validation is printed, and the fix is still reported as stored
            // with 1.
            totalSamples += 1L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Great-circle distance in meters between two points in degrees. The haversine term h gives
     * the central angle 2·atan2(√h, √(1−h)), which is scaled by earthRadiusMiles and then by
     * metersPerMile. Example: 0.001 degree of latitude is 1.74533e-5 rad, × 3958.75 × 1609 ≈ 111.2
     * m.
     */
    public final double haversine(double prevLatA, double prevLonA,
                                  double currLatB, double currLonBB) {
        try {
            double dLat = Math.toRadians(currLatB - prevLatA);
            double dLon = Math.toRadians(currLonBB - prevLonA);
            double sinDLat2 = Math.sin(dLat / 2.0);
            double sinDLon2 = Math.sin(dLon / 2.0);
            double h = sinDLat2 * sinDLat2
                    + Math.cos(Math.toRadians(prevLatA))
                    * Math.cos(Math.toRadians(currLatB))
                    * sinDLon2 * sinDLon2;
            double sqrtH = Math.sqrt(h);
            double sqrtOneMinusH = Math.sqrt(1.0 - h);
            double angularDist = Math.atan2(sqrtH, sqrtOneMinusH);
            double earthRadiusMiles = 3958.75;
            int metersPerMile = 1609;
            double distanceMiles = angularDist * 2.0 * earthRadiusMiles;
            return distanceMiles * metersPerMile;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Straight-line meters from the event head to the last sample delivered by the cutoff. It
     * walks forward from headPos and stops at writeIndex, the slot after the newest. Intermediate
     * points are not summed, so a route that loops back gives near 0, and a head delivered after
     * the cutoff gives 0. Returns 0 when no event is active.
     */
    public final double distanceSince(long cutoffDeliveryTs) {
        if (isActive() == 0) return 0.0;
        int start = headPos;
        int idx = start;
        int prev = idx;
        int steps = 0;
        while (deliveryRing[idx] <= cutoffDeliveryTs && idx != writeIndex) {
            if (steps > ringSize) {
                diagCounts[1] = steps;
                break;
            }
            int next = idx + 1;
            if (next >= ringSize) next = 0;
            steps++;
            prev = idx;
            idx = next;
        }
        return haversine(latRing[start], lonRing[start], latRing[prev], lonRing[prev]);
    }

    /**
     * Measures the active event and publishes the snap totals; each measurement walks the rings
     * from headPos. A holdCount below 0 means no sample at least speedDelta seconds after ts0 was
     * delivered by the deadline, and everything is cleared. Otherwise checkTrigger decides on
     * captures and batch times. Without a batch, resetState then clears the measurements and
     * captured samples, leaving only the snap totals and initDone.
     */
    public final void finalizeSnapshot() {
        clearDiag();

        sampleCount = (int) maxSpeedBack(maxAccel);

        sampleTimeA = captureSnapshot(0.0f);

        sampleTimeB = capturePrevious(multiCount);

        frameCount = (int) distanceSince(deadlineTs);

        // speedDelta is in seconds; with the default 9, only fixes 9000 ms or more after ts0
        // count.
        holdCount = (int) maxSpeedWithin(speedDelta * 1000, deadlineTs);

        if (holdCount < 0) {
            sampleCount = 0;
            sampleTimeA = 0L;
            sampleTimeB = 0L;
            clearSnapB();
            clearSnapA();
            frameCount = 0;
            return;
        }

        checkTrigger();

        snapTotalTrend = minSlopeFromRing();
        snapRowCount = eventStartMaxSpeed;
        snapSampleCount = sampleCount;
        snapHoldCount = holdCount;
        snapFlag = frameCount;
        snapDistance = sampleTimeA;
        snapElapsed = sampleTimeB;

        snapStartTime = (long) toLocalTime(ts0);
        snapEndTime = (long) toLocalTime(tsEnd);
        snapFirstTime = (long) toLocalTime(peakTs1);
        snapLastTime = (long) toLocalTime(peakTs2);

        initDone = 1;

        if (isPendingBatch() == 0) {
            resetState();
        }
    }

    /**
     * Finds the first event sample whose speed is at or below threshold and copies its position,
     * accuracy, speed and local time. Returns whole seconds from ts0 to that fix, or -1 with the
     * fields cleared when none is found. Example: ts0 10000 and a first stop at 16500 give 6.
     */
    public final long captureSnapshot(float threshold) {
        int idx = findIndex(threshold);
        if (idx < 0) {
            clearSnapA();
            return -1L;
        }
        snapLat = latRing[idx];
        snapLon = lonRing[idx];
        snapBearing = accRing[idx];
        snapSpeed = speedRing[idx];
        snapTimeMs = (long) toLocalTime(tsRing[idx]);
        long delta = (tsRing[idx] - ts0) / 1000L;
        return delta;
    }

    /**
     * Same search as captureSnapshot, writing the prev group instead; finalizeSnapshot passes
     * multiCount as the threshold.
     */
    public final long capturePrevious(float threshold) {
        int idx = findIndex(threshold);
        if (idx < 0) {
            clearSnapB();
            return -1L;
        }
        prevLat = latRing[idx];
        prevLon = lonRing[idx];
        prevBearing = accRing[idx];
        prevSpeed = speedRing[idx];
        prevTime = (long) toLocalTime(tsRing[idx]);
        long delta = (tsRing[idx] - ts0) / 1000L;
        return delta;
    }

    /**
     * Steepest deceleration across the event, walking consecutive pairs from headPos to tailPos.
     * Each slope is speed change × 1000 / ms change, truncated to int. The minimum starts at 0, so
     * accelerations never count. Example: 40→30 over 1000 ms gives -10 and 30→28 over 500 ms gives
     * -4, so the result is -10. Returns 0 when head equals tail.
     */
    public int minSlopeFromRing() {
        int idxCurr = headPos;
        if (idxCurr == tailPos) return 0;
        int idxPrev = idxCurr;
        int count = 0;
        int slope = 0;
        while (true) {
            if (count > ringSize) {
                diagCounts[0] = count;
                return slope;
            }
            idxCurr++;
            if (idxCurr >= ringSize) idxCurr = 0;
            int candSlope = (int)
                    ((speedRing[idxCurr] - speedRing[idxPrev]) * 1000.0f
                            / (tsRing[idxCurr] - tsRing[idxPrev]));
            if (slope > candSlope) slope = candSlope;
            count++;
            if (idxCurr == tailPos) break;
            idxPrev = idxCurr;
        }
        return slope;
    }

    /**
     * Closes an active event: finalizes the snapshot, then clears the cursors so isActive returns
     * 0 and the next braking pair starts a new event. The deadline is not checked here.
     */
    public void resetIfReady() {
        if (isActive() == 1) {
            finalizeSnapshot();
            clearCursors();
            detectCount = 0;
        }
    }

    /**
     * Zeroing tsEnd is what makes isActive return 0.
     */
    public final void clearCursors() {
        headPos = 0;
        tailPos = 0;
        ts0 = 0L;
        tsEnd = 0L;
        peakTs1 = 0L;
        peakTs2 = 0L;
        deadlineTs = 0L;
    }

    /**
     * Extends the active event to the newest pair. The tail moves to idx, minSpeedSeen keeps the
     * most negative rate, and the deadline moves to this pair's delivery time plus windowMs2, so
     * each extension postpones it.
     */
    public final void markEvent(long tsRef, int idx, float speedVal) {
        pendingFlag = 1;
        tailPos = idx;
        tsEnd = tsRef;
        peakTs2 = deliveryRing[idx];
        if (speedVal < minSpeedSeen) {
            minSpeedSeen = speedVal;
        }
        deadlineTs = peakTs2 + windowMs2;
    }

    /**
     * Walks forward from headPos while speed exceeds the limit and returns the first slot at or
     * below it. Returns -1 when the walk stops first: at readIndex, before a slot delivered after
     * deadlineTs, or after ringSize + 1 steps. With no active event it returns 0, a valid slot,
     * not -1. Example: head speeds 25, 12, 0 with limit 0 give headPos + 2.
     */
    public final int findIndex(float speedLimit) {
        if (isActive() == 0) return 0;
        int step = this.headPos;
        int steps = 0;

        while (speedRing[step] > speedLimit) {
            if (steps > this.ringSize) {
                this.diagCounts[3] = steps;
                break;
            }

            int next = step + 1;

            if (next >= this.ringSize) {
                next = 0;
            }

            if (this.deliveryRing[next] > this.deadlineTs || step == this.readIndex) {
                break;
            }

            ++steps;
            step = next;
        }

        return speedRing[step] > speedLimit ? -1 : step;
    }

    /**
     * Highest speed among samples from headPos forward that were delivered by the cutoff and whose
     * fix time is at least ms after ts0. Returns -1 when none qualifies and 0 when no event is
     * active. Example: ts0 10000 and ms 9000 admit only fixes at 19000 or later.
     */
    public final float maxSpeedWithin(int ms, long cutoffDeliveryTs) {
        if (isActive() == 0) return 0.0f;
        long startTsRef = ts0 + ms;
        int idx = headPos;
        float maxVal = -1.0f;
        int steps = 0;
        while (deliveryRing[idx] <= cutoffDeliveryTs && idx != writeIndex) {
            if (steps > ringSize) {
                diagCounts[2] = steps;
                break;
            }
            if (tsRing[idx] >= startTsRef) {
                if (speedRing[idx] > maxVal) {
                    maxVal = speedRing[idx];
                }
            }
            idx++;
            if (idx >= ringSize) idx = 0;
            steps++;
        }
        return maxVal;
    }

    /**
     * Highest speed from the event head backwards while fix times stay at or after ts0 - windowMs,
     * with the cutoff floored at 0. Example: ts0 10000 and windowMs 3000 give cutoff 7000; with
     * fixes at 10000, 9000, 8000, 7000 and 6000, the walk compares the first four and returns on
     * reaching 6000.
     */
    public final float maxSpeedBack(int windowMs) {
        if (isActive() == 0) return 0.0f;
        int idx = headPos;
        float maxVal = speedRing[idx];
        long cutoff = ts0 - windowMs;
        long nextTs = tsRing[idx];
        if (cutoff < 0L) cutoff = 0L;
        int steps = 0;
        while (true) {
            if (tsRing[idx] < cutoff) return maxVal;
            if (steps > ringSize) {
                diagCounts[4] = steps;
                return maxVal;
            }
            if (speedRing[idx] > maxVal) {
                maxVal = speedRing[idx];
            }
            idx--;
            if (idx < 0) idx += ringSize;

            // Stops when the timestamps stop decreasing, meaning the walk has passed the oldest
            // real sample into newer data or into the first fix's copies, or when a zeroed slot is
            // reached with a zero cutoff.
            if ((cutoff == 0L && tsRing[idx] == 0L) || nextTs <= tsRing[idx]) break;
            nextTs = tsRing[idx];
            steps++;
        }
        // The slot where the walk stopped is still compared after a break.
        if (speedRing[idx] > maxVal) {
            maxVal = speedRing[idx];
        }
        return maxVal;
    }

    /**
     * Tracks runs of consecutive stored fixes faster than zoneSpan. Inside a run it adds speed ×
     * hours and copies the run's first fix once (when countA is 1), then its newest fix, range and
     * totals on every fix. The first slower fix ends the run: resetFlag is raised and the working
     * values reset, but the copies keep the finished run. Example: speeds 85, 90, 70 with zoneSpan
     * 80 leave sampleIndex 2 and raise resetFlag on the 70.
     */
    public void accumulate(long fixTs, long deliveryTs, float speedSample,
                           float bearingSample, float accSample,
                           double latSample, double lonSample, float hdopSample,
                           float zoneSpan, long tsDeltaMs) {
        float dtMs = tsDeltaMs > 0L ? tsDeltaMs : 0L;
        float hours = dtMs / 3600000.0f;

        if (hours <= 0.0f) {
            hours = 0.0f;
        }

        if (speedSample > zoneSpan) {
            countB++;
            // A gap longer than an hour adds no distance, although the fix still counts in the
            // run.
            if (hours <= 0.0f || hours > 1.0f) {
                hours = 0.0f;
            }
            countA++;
            sumDist += speedSample * hours;
            sumDistB += speedSample * hours;
            if (speedSample < minDist) {
                minDist = speedSample;
            }
            if (speedSample > maxDist) {
                maxDist = speedSample;
            }
            if (countA == 1L) {
                startTs = fixTs;
                endTs = deliveryTs;
                peakDist = speedSample;
                peakA = bearingSample;
                peakB = accSample;
                latD = latSample;
                lonD = lonSample;
                peakC = hdopSample;
            }
            ts1 = fixTs;
            ts2 = deliveryTs;
            d1Val = speedSample;
            d2Val = bearingSample;
            d3Val = accSample;
            latE = latSample;
            lonE = lonSample;
            speedJ = hdopSample;
            maxDistB = minDist;
            minDistB = maxDist;
            sampleIndex = countA;
            averageDist = sumDist;

        } else if (countA > 0L) {
            resetFlag = 1;
            minDist = 200.0f;
            maxDist = 0.0f;
            countA = 0L;
            sumDist = 0.0f;
        }
    }

    /**
     * Compares the two newest fixes and reports a hard speed change. The rate is speed change per
     * second, and it counts only when the gap is 500–3000 ms and both accuracies are within the
     * limit. Example: 20 then 27 one second apart with threshold 5 gives 7 × 0.045607 ≈ 0.319 and
     * increments eventA. Returns 0 when neither threshold is crossed.
     */
    public float detectAcceleration(float accelOnTh, float decelOnTh) {
        try {
            initBuffers();
            int idx = readIndex;

            float speedCur = speedRing[idx];
            int prev = idx - 1;
            if (prev < 0) prev += ringSize;
            float speedPrev = speedRing[prev];
            float speedDelta = speedCur - speedPrev;

            long tsCurrent = deliveryRing[idx];
            long tsA = tsRing[idx];
            long tsB = tsRing[prev];

            long dtMs = 1000L;
            float dtSec = 1.0f;
            float accCur = accRing[idx];
            float accMax = Math.max(accCur, accRing[prev]);

            if (tsA > tsB) {
                dtMs = tsA - tsB;
                dtSec = (float) dtMs / 1000.0f;
            }

            boolean valid = (dtMs >= 500L && dtMs <= 3000L && !(accMax > sampleAccuracyLimit));
            if (!valid) {
                dtSec = 1.0f;
            }

            float gPerSec = 0.0f;
            float accelVal = 0.0f;
            float decelVal = 0.0f;
            if (valid) {
                gPerSec = speedDelta / dtSec;
                // Thresholds are taken by magnitude, so the caller's signs do not matter; braking
                // must fall below the negated second one.
                float upTh = Math.abs(accelOnTh);
                float downTh = Math.abs(decelOnTh) * -1.0f;

                if (gPerSec > upTh) {
                    accelVal = gPerSec * 0.045607f;
                }
                if (gPerSec < downTh) {
                    decelVal = 0.045607f * gPerSec;
                }
            }

            // An acceleration result returns before braking is tested, so at most one kind is
            // recorded per fix.
            if (accelVal > 0.0f) {
                eventA++;
                setTsA(tsCurrent);
                setTsB(tsA);
                setSpeedF(gPerSec);
                setSpeedD(speedCur);
                setSpeedH(accCur);
                return accelVal;
            }

            if (decelVal < 0.0f) {
                eventB++;
                setTsC(tsCurrent);
                setTsD(tsA);
                setSpeedG(gPerSec);
                setSpeedE(speedCur);
                setSpeedI(accCur);
                return decelVal;
            }

            return 0.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    public long spanAt(int index) {
        if (index >= 0 && index < validCount) {
            return lastSpanRing[index];
        }
        return 0L;
    }

    /**
     * Copies the event tail sample into the trail group, with accuracy stored as trailBearing;
     * does nothing without an active event.
     */
    public final void captureBestA() {
        if (isActive() != 1) return;
        int idx = tailPos;
        if (idx >= 0) {
            trailLat = latRing[idx];
            trailLon = lonRing[idx];
            trailBearing = accRing[idx];
            trailSpeed = speedRing[idx];
            trailTime = (long) toLocalTime(tsRing[idx]);
        }
    }

    /**
     * Builds spans of consecutive fixes faster than thr, each holding a start time and a latest
     * time. A span opening less than 3000 ms after the previous span's end reopens that span
     * instead. Example: fast fixes at 1000–5000, slow at 6000 and fast again at 7000 give a single
     * span running from 1000. Stops adding once pointerCount spans are closed.
     */
    public void recordSpan(long tsCurrent, float speedCur, float thr) {
        if (validCount >= pointerCount) return;

        if (speedCur > thr) {
            pendingCount++;
            int idxHere = (int) validCount;
            if (pendingCount == 1L) {
                boolean merge = false;
                if (idxHere > 0) {
                    long prevEnd = lastSpanTsRing[idxHere - 1];
                    if (tsCurrent > prevEnd && tsCurrent - prevEnd < 3000L) {
                        merge = true;
                    }
                }
                if (merge) {
                    // Continue the previous span instead of opening a new one
                    if (validCount > 0) {
                        validCount = validCount - 1;
                        idxHere = (int) validCount;
                        // Any value above 1 keeps the span's later fixes from rerunning this
                        // opening logic.
                        pendingCount = 10L;
                    }
                } else {
                    lastSpanRing[idxHere] = tsCurrent;
                    lastSpanTsRing[idxHere] = tsCurrent;
                }
            }
            lastSpanTsRing[idxHere] = tsCurrent;
        } else {
            // The first slow fix closes the open span by advancing validCount.
            if (pendingCount > 0L) {
                pendingCount = 0L;
                validCount++;
            }
        }
    }

    /**
     * Looks for a turn ending at the newest fix. Two backward segments of segLenMeters give points
     * A, B and the newest point C, and the angle between A→B and B→C must reach turnDeg. Returns
     * B's slot, or -1 when a segment cannot be built or the angle is smaller.
     */
    public int detectTurn(float turnDeg, float segLenMeters, float minSpeedReq) {
        try {
            initBuffers();
            int idxC = readIndex;
            long tsLimit = lastTsB;
            int idxB = findSpanBack(idxC, segLenMeters, tsLimit);
            if (idxB == -1) {
                return -1;
            }
            int idxA = findSpanBack(idxB, segLenMeters, tsLimit);
            if (idxA == -1) {
                return -1;
            }
            double latA = latRing[idxA];
            double lonA = lonRing[idxA];
            double latB = latRing[idxB];
            double lonB = lonRing[idxB];
            double latC = latRing[idxC];
            double lonC = lonRing[idxC];
            // The vectors use raw degree differences, so a degree of longitude weighs the same as
            // a degree of latitude.
            double v0a = latB - latA;
            double v0b = lonB - lonA;
            double v1a = latC - latB;
            double v1b = lonC - lonB;
            double dot = v0a * v1a + v0b * v1b;
            double mag0 = Math.sqrt(v0a * v0a + v0b * v0b);
            double mag1 = Math.sqrt(v1a * v1a + v1b * v1b);

            double angleDeg;
            if (mag0 != 0.0 && mag1 != 0.0) {
                double cosTheta = dot / (mag0 * mag1);
                if (cosTheta > 1.0) cosTheta = 1.0;
                if (cosTheta < -1.0) cosTheta = -1.0;
                double angleRad = Math.acos(cosTheta);
                // Converts radians to degrees. Example: A (0,0), B (1,0), C (1,1) give
                // perpendicular vectors, cosine 0 and 90°, which passes the default 60.
                angleDeg = angleRad / (float) piValue * 180.0;
            } else {
                angleDeg = 0.0;
            }
            if (!(angleDeg >= turnDeg)) {
                return -1;
            }
            peakIdxA = idxA;
            peakIdxB = idxB;
            peakIdxC = idxC;
            // Sign of the cross product gives the turn direction
            double cross = v0a * v1b
                    - (latC - latB) * v0b;
            // In the example above, cross is 1 × 1 − 0 × 0 = 1, so pageLimit becomes 102; a
            // negative cross gives 101 and collinear points give 100.
            int dir = cross > 0.0 ? 102 : (cross < 0.0 ? 101 : 100);
            setPageLimit(dir);
            // Later searches stop at or before B's fix time, so a following turn cannot reuse this
            // turn's samples.
            lastTs = deliveryRing[idxB];
            lastTsB = tsRing[idxB];
            setLastSpeedStat((float) angleDeg);
            long delivA = deliveryRing[peakIdxB];
            long delivB = deliveryRing[peakIdxC];
            long tsA = tsRing[peakIdxB];
            long tsB = tsRing[peakIdxC];
            setTsE(delivA);
            setTsF(delivB);
            setTsG(tsA);
            setTsH(tsB);
            setSpeedA(speedRing[peakIdxB]);
            setSpeedC(accRing[peakIdxB]);
            setLatA(latRing[peakIdxB]);
            setLonA(lonRing[peakIdxB]);
            setBiasA(hdopRing[peakIdxB]);
            setSpeedB(bearingRing[peakIdxB]);
            eventC++;
            // Turns are counted in eventC even after eventRing is full, but only the first
            // ringSize delivery times are kept for trimAfter.
            if (eventCount < ringSize) {
                eventRing[eventCount] = delivA;
                eventCount++;
            }
            return idxB;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Copies the event head sample into the peak group, with accuracy stored as peakBearing; does
     * nothing without an active event.
     */
    public final void captureBestB() {
        if (isActive() != 1) return;
        int idx = headPos;
        if (idx >= 0) {
            peakLat = latRing[idx];
            peakLon = lonRing[idx];
            peakBearing = accRing[idx];
            peakSpeed = speedRing[idx];
            peakTime = (long) toLocalTime(tsRing[idx]);
        }
    }

    /**
     * Shows ms plus timeOffset as date, time and zone in GMT+2. Returns an empty string for ms at
     * or below 0 and a fixed marker string if formatting throws. A new SimpleDateFormat is built
     * per call, so no formatter instance is shared.
     */
    public String formatDateTime(long ms) {
        String out = "";
        if (ms > 0L) {
            out = "Inavlid";
            try {
                long tsUi = ms + (long) timeOffset;
                Date d = new Date(tsUi);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                f.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                out = f.format(d);
            } catch (Exception e) {
            }
        }
        return out;
    }

    /**
     * Walks back pair by pair from startIdx, adding speed × 0.447 × seconds for every fix faster
     * than minStep, and returns the older slot of the pair that pushes the total past
     * segLenMeters. Example: speed 30 every second adds 13.41 per step, and the fourth step
     * reaches 53.64 > 50, so startIdx - 4 is returned. Returns -1 when the walk breaks first.
     */
    public int findSpanBack(int startIdx, float segLenMeters, long maxTsRefInclusive) {
        try {
            float segCurrent = 0.0f;
            long tsStart = tsRing[startIdx];
            int i = 0;
            while (i < ringSize) {
                int idxB = startIdx - i;
                if (idxB < 0) idxB += ringSize;
                int idxA = idxB - 1;
                if (idxA < 0) idxA += ringSize;
                long tsB = tsRing[idxB];
                long tsA = tsRing[idxA];
                // The walk breaks on a wrap into newer data, a gap over 3000 ms, reaching the
                // previous turn or the first fix, a step outside 500–3000 ms, a speed outside
                // 0–150, or a total over 500.
                if (tsStart <= tsA) break;
                if (tsB > tsA + 3000L) break;
                if (tsA <= maxTsRefInclusive) break;
                long deltaB = tsRing[idxB];
                long deltaA = tsRing[idxA];
                long dtMs = 1000L;
                float dtSec = 1.0f;
                if (deltaB > deltaA) {
                    dtMs = deltaB - deltaA;
                    dtSec = (float) dtMs / 1000.0f;
                }
                if (dtMs < 500L || dtMs > 3000L) break;
                float speedMpsA = speedRing[idxB];
                if (speedMpsA < 0.0f || speedMpsA > 150.0f) break;
                if (speedMpsA > minStep) {
                    segCurrent += speedMpsA * 0.447f * dtSec;
                }
                if (segCurrent < 0.0f || segCurrent > 500.0f) break;
                if (idxA < 0 || idxA > ringSize - 1) break;
                if (segCurrent > segLenMeters) return idxA;
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Shows ms plus timeOffset as a time of day in GMT+2; an empty string for ms at or below 0.
     */
    public String formatTime(long ms) {
        String out = "";
        if (ms > 0L) {
            out = "Inavlid";
            try {
                long tsUi = ms + (long) timeOffset;
                Date d = new Date(tsUi);
                SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                out = f.format(d);
            } catch (Exception e) {
            }
        }
        return out;
    }

    public final void clearSnapA() {
        snapLat = 0.0;
        snapLon = 0.0;
        snapBearing = 0.0;
        snapSpeed = 0.0f;
        snapTimeMs = 0L;
    }

    /**
     * Braking rate of the two newest fixes in speed per second, or 0 when the pair fails the
     * computeSpeedRate limits. Example: 40 then 30 over 1000 ms gives -10, which is returned
     * because it is at or below -8. A 20→15 drop over 1000 ms gives -5 and returns 0.
     */
    public final float computeSpeedRate() {
        int idx = readIndex;
        float speedCur = speedRing[idx];
        int prev = idx - 1;
        if (prev < 0) prev += ringSize;
        float speedPrev = speedRing[prev];
        float delta = speedCur - speedPrev;
        long tsCurrent = tsRing[idx];
        long tsPrevRef = tsRing[prev];
        // A zero time before slot 0 means the previous slot was never written.
        if (idx == 0 && tsPrevRef == 0L) return 0.0f;
        long dtMs = tsCurrent - tsPrevRef;
        if (dtMs == 0L) return 0.0f;
        if (accRing[prev] <= maxAccuracy && dtMs < distanceLimit && dtMs > minGap && speedPrev > minSpeedB) {
            float speedRate = delta * 1000.0f / dtMs;
            if (speedRate <= decelThreshold) return speedRate;
        }
        return 0.0f;
    }

    /**
     * Unlike formatTime, this adds no timeOffset; the output zone is still GMT+2.
     */
    public String formatTimeUtc(long ms) {
        String out = "";
        if (ms > 0L) {
            out = "Inavlid";
            try {
                Date d = new Date(ms);
                SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                out = f.format(d);
            } catch (Exception e) {
            }
        }
        return out;
    }

    public final void clearSnapB() {
        prevLat = 0.0;
        prevLon = 0.0;
        prevBearing = 0.0;
        prevSpeed = 0.0f;
        prevTime = 0L;
    }

    /**
     * Per-fix entry point. It zeroes the previous fix's event outputs and stores the fix, and only
     * for a stored fix runs acceleration and then turn detection. Event tracking, snapshots and
     * save windows are not advanced here.
     */
    public void processSample(long fixTs, long deliveryTs,
                              float speedMpsA, float bearingDegA,
                              float accuracyMetersA, double latDegA,
                              double lonDegA, float hdopA) {
        try {
            if (disabledFlag == 1) {
                return;
            }

            setTsA(0L);
            setTsB(0L);
            setSpeedD(0.0f);
            setSpeedF(0.0f);
            setSpeedH(0.0f);
            setTsC(0L);
            setTsD(0L);
            setSpeedE(0.0f);
            setSpeedG(0.0f);
            setSpeedI(0.0f);
            setTsE(0L);
            setTsF(0L);
            setTsG(0L);
            setTsH(0L);
            setSpeedA(0.0f);
            setSpeedC(0.0f);
            setLatA(0.0);
            setLonA(0.0);
            setLastSpeedStat(0.0f);

            // lastResult keeps whether this fix was stored, 1 or 0.
            lastResult = recordSample(fixTs, deliveryTs, speedMpsA,
                    bearingDegA, accuracyMetersA, latDegA, lonDegA, hdopA);

            if (lastResult == 1) {

                float accelVal = detectAcceleration(minSpeedTrigger, speedMinRequest);

                if (accelVal != 0.0f) {

                    if (debugFlag == 1) {
                        String accelGStr = String.format("%.3f", accelVal) + " g";
                        String accelMphStr = String.format("%.3f", 9.81f * accelVal * 2.237f) + " Mphs";
                        float ringSpeedCur = ringValue(0, 1, 0, 0, 0, 0, 0);
                        float ringSpeedPrev = ringValue(-1, 1, 0, 0, 0, 0, 0);
                        String ringSpeedCurStr = String.format("%.1f", ringSpeedCur);
                        String ringSpeedPrevStr = String.format("%.1f", ringSpeedPrev);
                        float ringAccCur = ringValue(0, 0, 1, 0, 0, 0, 0);
                        float ringAccPrev = ringValue(-1, 0, 1, 0, 0, 0, 0);
                        String ringAccCurStr = String.format("%.1f", ringAccCur);
                        String ringAccPrevStr = String.format("%.1f", ringAccPrev);
                        String ringDeltaAccStr = String.format("%.1f", ringValue(0, 0, 0, 1, 0, 0, 0));
                        String ringDeltaTsStr = String.format("%.0f", ringValue(0, 0, 0, 0, 0, 1, 0));
                        double timeDeliveryUi = toLocalTime(deliveryTs);
                        double timeFixUi = toLocalTime(fixTs);
                        String timeFixStr = formatTime(fixTs);
                        String timeDeliveryStr = formatTime(deliveryTs);
                    }

                    if (!(accelVal > 0.0f)) {
                        int sign = accelVal < 0.0f ? -1 : accelVal == 0.0f ? 0 : 1;
                    }
                }

                // speedLimitA is the angle, speedLimitB the segment length and minStep the lowest
                // counted speed.
                int turnIdx = detectTurn(speedLimitA, speedLimitB, minStep);

                if (turnIdx > 0 && debugFlag == 1) {
                    long ts1 = deliveryRing[peakIdxB];
                    long ts2 = deliveryRing[peakIdxC];
                    long tsD1 = tsRing[peakIdxB];
                    long tsD2 = tsRing[peakIdxC];
                    String ts1Str = formatTime(ts1);
                    String tsD1Str = formatTime(tsD1);
                    String speedStr = String.format("%.1f", speedRing[turnIdx]);
                    String accStr = String.format("%.1f", accRing[turnIdx]);
                    double tsUi1 = toLocalTime(ts1);
                    double tsD1Ui = toLocalTime(tsD1);
                    double lat = latRing[turnIdx];
                    double lon = lonRing[turnIdx];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts recorded results back to the given time and disables further processing. Turns
     * delivered at or after the cutoff are removed from eventC. Spans are recounted and clipped so
     * none extends past the cutoff. The trailing slow stretch held in gapBins is subtracted from
     * the trip bins.
     */
    public void trimAfter(long cutoffTs) {
        setDisabled(1);
        for (int i = 0; i < eventCount; i++) {
            if (eventRing[i] >= cutoffTs && eventC > 0L) {
                eventC--;
            }
        }
        if (debugFlag == 1) {
            for (int k = 0; k < validCount; k++) {
                long spanStart = lastSpanRing[k];
                long spanEnd = lastSpanTsRing[k];
            }
        }
        // Recounting nonzero start times includes a span still open at the end of the list.
        int validTail = 0;
        while (validTail < lastSpanRing.length && lastSpanRing[validTail] != 0L) {
            validTail++;
        }
        validCount = validTail;
        int tail = (int) validCount - 1;
        // A span with a single point is stretched to end at the cutoff.
        if (tail >= 0 && lastSpanRing[tail] == lastSpanTsRing[tail] && lastSpanTsRing[tail] != 0L) {
            lastSpanTsRing[tail] = cutoffTs;
        }
        long kept = 0L;
        // Spans starting before the cutoff are kept, and one that runs past it is clipped.
        // Zero-length spans and spans starting at or after the cutoff are not counted; entries are
        // not moved.
        for (int k = 0; k < validCount; k++) {
            long spanStart = lastSpanRing[k];
            long spanEnd = lastSpanTsRing[k];
            if (spanStart == spanEnd) continue;
            if (spanStart < cutoffTs && spanEnd <= cutoffTs) {
                kept++;
            } else if (spanStart < cutoffTs && spanEnd > cutoffTs) {
                kept++;
                lastSpanTsRing[k] = cutoffTs;
            }
        }
        validCount = kept;
        if (debugFlag == 1) {
            for (int k = 0; k < validCount; k++) {
                long spanStart = lastSpanRing[k];
                long spanEnd = lastSpanTsRing[k];
            }
        }
        // gapBins holds milliseconds, so timeBins loses them as is and distBins loses them divided
        // by 1000.
        for (int i = 0; i < histLen; i++) {
            distBins[i] -= (gapBins[i] / 1000L);
            timeBins[i] -= gapBins[i];
        }
    }

    public final void clearSnapC() {
        trailLat = 0.0;
        trailLon = 0.0;
        trailBearing = 0.0;
        trailTime = 0L;
        trailSpeed = 0.0f;
    }

    /**
     * Opens an event on the pair (headIdx, tailIdx) and clears the previous head and tail
     * captures. Example: a tail delivered at 50000 with windowMs2 30000 sets deadlineTs to 80000.
     */
    public final void startEvent(long fromTs, long toTs, int headIdx, int tailIdx, float speedRate) {
        pendingFlag = 1;
        eventStartMaxSpeed = (int) maxSpeed;
        clearSnapD();
        clearSnapC();
        headPos = headIdx;
        tailPos = tailIdx;
        ts0 = fromTs;
        tsEnd = toTs;
        peakTs1 = deliveryRing[headIdx];
        peakTs2 = deliveryRing[tailIdx];
        minSpeedSeen = speedRate;
        deadlineTs = peakTs2 + windowMs2;
    }

    /**
     * Zeroes every ring, bin, copy buffer and accumulator once; later calls return at once until
     * resetRunFlag clears initFlag. The next fix after that is then treated as a first fix and
     * refills the rings. Tunable thresholds and timeOffset keep their values.
     */
    public void initBuffers() {
        if (initFlag == 1) return;
        initFlag = 1;
        disabledFlag = 0;
        writeIndex = 0;
        readIndex = 0;
        hasData = 0;
        lastTs = 0L;
        lastTsB = 0L;
        lastSpeedStat = 0.0f;
        totalSamples = 0L;
        saveEnabled = 0;
        syncDuration = 0L;
        syncTs = 0L;
        lastEvent = 0L;
        multiEvent = 0L;
        lastReportTs = 0L;
        seg1 = 0L;
        seg2 = 0L;
        seg3 = 0L;
        seg4 = 0L;
        peakIdxA = -1;
        peakIdxB = -1;
        peakIdxC = -1;
        prevTsA = 0L;
        prevTsB = 0L;
        eventA = 0L;
        eventB = 0L;
        eventC = 0L;
        eventD = 0L;

        for (int i = 0; i < ringSize; i++) {
            speedRing[i] = 0.0f;
            bearingRing[i] = 0.0f;
            accRing[i] = 0.0f;
            latRing[i] = 0.0;
            lonRing[i] = 0.0;
            hdopRing[i] = 0.0f;
            tsRing[i] = 0L;
            deliveryRing[i] = 0L;
            eventRing[i] = 0L;
        }
        validCount = 0L;
        pendingCount = 0L;

        for (int i = 0; i < pointerCount; i++) {
            lastSpanRing[i] = 0L;
            lastSpanTsRing[i] = 0L;
        }

        lastStartTs = 0L;
        lastEndTs = 0L;
        eventCount = 0;
        cursorA = 0;
        cursorB = 0L;
        gapSum = 0L;

        segCount = 0;
        for (int i = 0; i < maxCursor; i++) {
            buf1[i] = 0L;
            buf2[i] = 0L;
            buf3[i] = 0.0f;
            buf4[i] = 0.0f;
            buf5[i] = 0.0;
            buf6[i] = 0.0;
        }

        tsA = 0L;
        tsC = 0L;
        tsD = 0L;
        tsB = 0L;
        speedF = 0.0f;
        speedH = 0.0f;
        speedD = 0.0f;
        speedE = 0.0f;
        speedG = 0.0f;
        speedI = 0.0f;
        tsE = 0L;
        tsF = 0L;
        tsG = 0L;
        tsH = 0L;
        speedA = 0.0f;
        speedC = 0.0f;
        latA = 0.0;
        lonA = 0.0;
        biasA = 0.0f;
        speedB = 0.0f;
        pageLimit = 0;
        latB = 0.0;
        lonB = 0.0;
        accelA = 0.0f;
        latC = 0.0;
        lonC = 0.0;
        bearingA = 0.0f;
        tsI = 0L;
        tsJ = 0L;
        tsK = 0L;
        tsL = 0L;
        maxSpeed = 0.0f;
        sumA = 0.0f;
        sumB = 0.0f;
        minSpeed = 0.0f;
        sumC = 0.0f;
        distSumA = 0L;
        distSumB = 0L;
        distA = 0.0f;
        distB = 0.0f;

        for (int i = 0; i < binCount; i++) {
            distBins[i] = 0L;
            timeBins[i] = 0L;
        }
        for (int i = 0; i < speedBinCount; i++) {
            cadenceBins[i] = 0L;
        }
        countA = 0L;
        countB = 0L;
        slowDist = 0.0f;
        sumDist = 0.0f;
        sumDistB = 0.0f;
        minDist = 200.0f;
        maxDist = 0.0f;
        resetFlag = 0;
        startTs = 0L;
        endTs = 0L;
        peakDist = 0.0f;
        peakA = 0.0f;
        peakB = 0.0f;
        latD = 0.0;
        lonD = 0.0;
        peakC = 0.0f;
        ts1 = 0L;
        ts2 = 0L;
        d1Val = 0.0f;
        d2Val = 0.0f;
        d3Val = 0.0f;
        latE = 0.0;
        lonE = 0.0;
        speedJ = 0.0f;
        maxDistB = 200.0f;
        minDistB = 0.0f;
        sampleIndex = 0L;
        averageDist = 0.0f;
    }

    public final void clearSnapD() {
        peakLat = 0.0;
        peakLon = 0.0;
        peakBearing = 0.0;
        peakTime = 0L;
        peakSpeed = 0.0f;
    }

    /**
     * Clears the per-event measurements, batch times and all four captured sample groups, but not
     * the snap totals or the event cursors.
     */
    public void resetState() {
        sampleCount = 0;
        sampleTimeA = 0L;
        sampleTimeB = 0L;
        frameCount = 0;
        gainScore = 0.0;
        holdCount = 0;
        spanMeasure = 0.0f;
        minSpeedSeen = 0.0f;
        lastBatchTs = 0L;
        lastEventBatch = 0L;
        clearSnapA();
        clearSnapB();
        clearSnapD();
        clearSnapC();
    }

    /**
     * Copies the newest fixes covering up to the requested span into buf1..buf6, starting at
     * cursorA. The whole block must fit below maxCursor. Returns the number of rows copied or one
     * of these codes: -100 when countConsecutive finds nothing, -101 or -102 for an impossible
     * range, 0 when there is no room, -103 on an exception.
     */
    public long fillSpan(long tsCurrent, long tsA) {
        try {
            initBuffers();

            long writePtr = cursorA;

            long maxWindowMs = 40000L;
            // When tsCurrent is below tsA, the span is tsCurrent capped at 40000 ms; otherwise it
            // is tsA.
            long spanMs = tsCurrent < tsA
                    ? (tsCurrent > maxWindowMs ? maxWindowMs : tsCurrent)
                    : tsA;

            long countLimit = countConsecutive(tsCurrent, spanMs, 50L);
            if (countLimit <= 0L) return -100L;

            // The block ends at readIndex. Example: readIndex 3 and 5 rows give -1, which wraps to
            // 599.
            long startIdx = readIndex - countLimit + 1;
            if (startIdx < 0L) startIdx += ringSize;
            if (startIdx < 0L || startIdx >= ringSize) {
                return -101L;
            }

            if (countLimit <= 0L || countLimit >= ringSize) {
                return -102L;
            }

            if (countLimit >= maxCursor) {
                return -102L;
            }

            if (cursorA + countLimit >= maxCursor) {
                return 0L;
            }

            for (long i = 0; i < countLimit; i++) {
                if (cursorB + 1 >= maxCursor) {
                    return i;
                }
                int src = (int) (startIdx + i);
                if (src >= ringSize) src -= ringSize;

                int dst = (int) (writePtr + i);
                if (dst >= maxCursor) {
                    return i;
                }

                buf1[dst] = deliveryRing[src];
                buf2[dst] = tsRing[src];
                buf3[dst] = speedRing[src];
                buf4[dst] = accRing[src];
                buf5[dst] = latRing[src];
                buf6[dst] = lonRing[src];

                cursorA = dst + 1;
                if (cursorA >= maxCursor) {
                    return i;
                }

                // Adds the delivery gap to the slot before each copied row.
                int prev = src - 1;
                if (prev < 0) prev += ringSize;
                if (deliveryRing[src] > deliveryRing[prev]) {
                    gapSum += (deliveryRing[src] - deliveryRing[prev]);
                }
                cursorB++;
            }

            return countLimit;
        } catch (Exception e) {
            e.printStackTrace();
            return -103L;
        }
    }

    /**
     * Counts how many newest fixes are needed before their delivery gaps add up to minSpanMs,
     * capped at maxCount. Example: gaps of 1000 ms with minSpanMs 3000 give 2, 3 and then return 3
     * at the third step. Returns 0 on out-of-order delivery times and -200 on an exception.
     */
    public long countConsecutive(long tsCurrent, long minSpanMs, long maxCount) {
        try {
            initBuffers();
            int idx = readIndex;
            long tsCurDelivery = deliveryRing[idx];
            long spanMs = 0L;
            long count = 0L;

            for (int i = 0; i < ringSize; i++) {
                int ipos = idx - i;
                if (ipos < 0) ipos += ringSize;
                int iNext = ipos - 1;
                if (iNext < 0) iNext += ringSize;

                long tsA = deliveryRing[ipos];
                long tsB = deliveryRing[iNext];
                if (tsCurDelivery <= tsB) return 0L;
                long gapMs = tsA - tsB;
                if (gapMs < 0L) return 0L;
                // The walk stops at an unwritten slot or at the first fix's delivery time and
                // returns what it has counted.
                if (tsA == 0L || tsB == 0L || tsA == lastEndTs) return count;
                // Three equal delivery times in a row end the walk, with 2 taken off a count above
                // 2.
                if (tsA == tsB) {
                    int nprev = iNext - 1;
                    if (nprev < 0) nprev += ringSize;
                    if (tsB == deliveryRing[nprev]) {
                        if (count > 2L) {
                            count -= 2L;
                            if (count < 0L) return 0L;
                        }
                        return count;
                    }
                }
                if (tsA > tsB) {
                    spanMs += gapMs;
                }
                if (spanMs >= minSpanMs) return count;
                // The first pair counts as two fixes.
                if (count == 0L) count = 1L;
                count++;
                if (count >= maxCount) break;
            }

            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -200L;
        }
    }

    /**
     * Reports a braking event time, preferring a single strong drop: a newest-pair rate between
     * -30 and -8 while still moving. Failing that, it looks for a multi drop: two pairs between
     * -30 and -5 within 5000 ms. The returned time is the newest delivery time plus 5000. Returns
     * 0 when neither applies or when that time was already returned.
     */
    public long checkEvents() {
        if (debugFlag == 1) {
            double lastDeliveryTs = toLocalTime(deliveryRing[readIndex]);
        }

        long strongTs = computeSpeedMatch(-8.0f, -30.0f, 1);
        if (strongTs > 0L) {
            strongTs += 5000L;
            lastEvent = strongTs;
            if (debugFlag == 1) {
                long tsUi = (long) toLocalTime(strongTs);
                String line = tsUi + ", Strong";
                logEvent("SaveRD", line + ", " + formatTimeUtc(tsUi));
            }
            if (lastReportTs == strongTs) return 0L;
            lastReportTs = strongTs;
            return strongTs;
        }

        long multiTs = findMultiSpeed(-5.0f, -30.0f, 5000L, 2);
        if (multiTs > 0L) {
            multiTs += 5000L;
            multiEvent = multiTs;
            if (debugFlag == 1) {
                long tsUi = (long) toLocalTime(multiTs);
                String line = tsUi + ", Multi";
                logEvent("SaveRD", line + ", " + formatTimeUtc(tsUi));
            }
            if (lastReportTs == multiTs) return 0L;
            lastReportTs = multiTs;
            return multiTs;
        }

        return 0L;
    }

    /**
     * Builds the reason text for a rejected fix by repeating recordSample's value checks and
     * adding the duplicate case. Rejections for time order or gap add no reason, so those fixes
     * produce an empty string.
     */
    public String describeSample(long fixTs, long deliveryTs,
            float speedMpsA, float bearingDegA,
            float accuracyMetersA, double latDegA,
            double lonDegA, float hdopA, int dupCase) {
        String out = "";
        try {
            int accOk = 1;
            String reason = "";
            if (speedMpsA < 0.0f) {
                reason += " speed=" + speedMpsA;
                accOk = 0;
            }
            if (accuracyMetersA < 0.0f || accuracyMetersA > sampleAccuracyLimit) {
                reason += " accuracy=" + accuracyMetersA;
                accOk = 0;
            }
            if (latDegA == 0.0 || lonDegA == 0.0) {
                reason += " LatLon=" + latDegA + " " + lonDegA;
                accOk = 0;
            }
            if (fixTs < 0L) {
                reason += " fixTime=" + fixTs;
                accOk = 0;
            }
            if (deliveryTs < 0L) {
                reason += " DeliveryTime=" + deliveryTs;
                accOk = 0;
            }
            if (dupCase == 1) {
                int idx = readIndex;
                reason += " DuplicatedSample: DeltaTSToPrevSample="
                        + (fixTs - tsRing[idx])
                        + " PrevTS=" + tsRing[idx]
                        + " CurTS=" + fixTs;
                accOk = 0;
            }
            if (accOk == 0) {
                out = formatDateTime(fixTs);
                out = out + " (" + (fixTs + (long) timeOffset) + ")" + reason;
                logEvent("err_gps_data", out);
                return out;
            }
        } catch (Exception e) {
            out = "Invalid = NA???";
        }
        return out;
    }

    /**
     * Returns whether an event started or extended since the last call, and clears the flag so
     * each change is read once.
     */
    public int consumePendingFlag() {
        int value = pendingFlag;
        pendingFlag = 0;
        return value;
    }

    /**
     * Count-weighted mean of the accuracy bin indexes, truncated. Example: two fixes in bin 3 and
     * two in bin 5 give 16 / 4 = 4. With no counts it returns 0.
     */
    public long averageBinIndex() {
        int start = 0;
        int end = speedBinCount - 1;
        long total = 0L;
        long weighted = 0L;
        for (int i = start; i <= end; i++) {
            long count = cadenceBins[i];
            total += count;
            weighted += i * count;
        }
        if (total > 0L) {
            return (long) ((float) weighted / (float) total);
        }
        return weighted;
    }

    /**
     * Needs the newest pair's rate to be between -30 and upperLimit, then walks back within
     * windowMs of fix time. It counts pairs whose rate lies in [lowerLimit, upperLimit], the
     * newest pair included, and returns the newest delivery time once required pairs are found.
     * Example: rates -6 then -7 on the two newest pairs satisfy two required.
     */
    public long findMultiSpeed(float upperLimit, float lowerLimit, long windowMs, int required) {
        try {
            initBuffers();

            if (computeSpeedMatch(upperLimit, -30.0f, 0) <= 0L) {
                if (debugFlag == 1) {
                    long tsDbg = (long) toLocalTime(deliveryRing[readIndex]);
                    if (tsDbg == 1389554003215L) {
                        logEvent("", "===> Not checking specified TS for Multi since speed change at " + tsDbg
                                + " is not above " + upperLimit);
                    }
                }
                return 0L;
            }

            int idx = readIndex;
            long resultTs = deliveryRing[idx];
            long tsNow = tsRing[idx];
            int found = 0;

            for (int i = 0; i < ringSize; i++) {
                int idxB = idx - i;
                if (idxB < 0) idxB += ringSize;
                int idxA = idxB - 1;
                if (idxA < 0) idxA += ringSize;

                long tsB = tsRing[idxB];
                long tsPrev = tsRing[idxA];

                // The walk gives up with 0 on a wrap into newer data, a gap over 3000 ms, reaching
                // the first fix, or leaving the window.
                if (tsNow <= tsPrev) return 0L;
                if (tsB > tsPrev + 3000L) return 0L;
                if (tsNow - tsPrev < 0L) return 0L;
                if (tsB == lastStartTs) return 0L;
                if (tsNow - tsB >= windowMs) return 0L;

                float timeDiffSec = 1.0f;
                float accMax = Math.max(accRing[idxB], accRing[idxA]);

                long timeDiffMs;
                if (tsB > tsPrev) {
                    timeDiffMs = tsB - tsPrev;
                    timeDiffSec = (float) timeDiffMs / 1000.0f;
                } else {
                    timeDiffMs = 1000L;
                }

                // Pairs with a bad gap, poor accuracy or a speed outside 0–150 are skipped without
                // ending the walk.
                if (timeDiffMs >= 500L && timeDiffMs <= 3000L && !(accMax > sampleAccuracyLimit)) {
                    float spdValueCur = speedRing[idxB];
                    float spdValuePrev = speedRing[idxA];
                    if (!(spdValueCur < 0.0f) && !(spdValueCur > 150.0f)
                            && !(spdValuePrev < 0.0f) && !(spdValuePrev > 150.0f)) {
                        float currentRate = (spdValueCur - spdValuePrev) / timeDiffSec;
                        if (currentRate >= lowerLimit && currentRate <= upperLimit) {
                            found++;
                            if (found >= required) {
                                if (debugFlag == 1) {
                                    if ((long) toLocalTime(deliveryRing[readIndex]) == 1389554003215L) {
                                        logEvent("", "fSpeedMPHMinusI: [" + i + "] " + spdValueCur
                                                + " DeltaSpeed_MPHperSec_BetweenCurPrev: " + currentRate
                                                + " nnTDMinusIMsec: " + (long) toLocalTime(tsB)
                                                + " nnTDMinusI: " + tsB + " nnDeltaTimeMsec: " + timeDiffMs
                                                + " nNumCandidatesDuringSearchBackWindow: " + found);
                                    }
                                }
                                return resultTs;
                            }
                        }
                        if (debugFlag == 1) {
                            if ((long) toLocalTime(deliveryRing[readIndex]) == 1389554003215L) {
                                logEvent("", "fSpeedMPHMinusI: [" + i + "] " + spdValueCur
                                        + " DeltaSpeed_MPHperSec_BetweenCurPrev: " + currentRate
                                        + " nnTDMinusIMsec: " + (long) toLocalTime(tsB)
                                        + " nnTDMinusI: " + tsB + " nnDeltaTimeMsec: " + timeDiffMs
                                        + " nNumCandidatesDuringSearchBackWindow: " + found);
                            }
                        }
                    }
                }
            }

            return 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Collects a save request ending at tsToNew and flushes it through fillSpan once tsdNow has
     * reached that end. The first request opens a saveWindowMs window. Each later one extends it
     * by the step in end time, clamped to 0–10000 ms, up to 40000 ms. Example: a first request
     * with end 25000 and tsdNow 30000 flushes a 20000 ms window, so seg1 is 5000.
     */
    public long saveGpsData(long tsToNew, long tsdNow) {
        try {
            if (saveEnabled == 0) return -1L;
            long out = 0L;
            if (tsToNew <= 0L) {
                if (debugFlag == 1) {
                    logEvent("", "!!!Argument Problem (GpsSave)!!! TS_to_new <= 0 TS_to_new: " + tsToNew);
                }
                return -2L;
            }
            if (tsToNew > windowMs + tsdNow + 1000L) {
                if (debugFlag == 1) {
                    logEvent("", "!!!Argument Problem (GpsSave)!!! TS_to_new > TSD_now+" + (windowMs + 1000L) / 1000L
                            + "sec TS_to_new: " + tsToNew + " TSD_now: " + tsdNow
                            + " deltaSec: " + (tsToNew - tsdNow) / 1000L);
                }
                return -3L;
            }
            if (tsToNew > 30000000L) {
                if (debugFlag == 1) {
                    logEvent("", "!!!Argument Problem (GpsSave)!!! TS_to_new > 10h TS_to_new: " + tsToNew);
                }
                return -4L;
            }
            // A repeated request for the still-pending end time is refused.
            if (tsdNow < syncTs && tsToNew == syncTs) {
                return -5L;
            }
            if (syncDuration == 0L && syncTs == 0L) {
                syncTs = tsToNew;
                syncDuration = saveWindowMs;
            } else {
                // Only one of the two sync values being 0 is an inconsistent state; both are
                // cleared and -6 returned.
                if (syncDuration == 0L || syncTs == 0L) {
                    if (debugFlag == 1) {
                        logEvent("", "!!!Sync Problem (GpsSave)!!! nnDurationMSecOfGpsRawSaveBuffer: " + syncDuration
                                + " TS_toMSecOfGpsRawSaveBuffer: " + syncTs + " TSD_now: " + tsdNow
                                + " TS_to_new: " + tsToNew);
                    }
                    syncDuration = 0L;
                    syncTs = 0L;
                    return -6L;
                }
                long deltaMs = tsToNew - syncTs;
                if (deltaMs <= 0L) deltaMs = 0L;
                long gapLimit = 10000L;
                if (deltaMs >= gapLimit) deltaMs = gapLimit;
                syncTs = tsToNew;
                syncDuration += deltaMs;
                long maxWindow = 40000L;
                if (syncDuration > maxWindow) {
                    syncDuration = maxWindow;
                }
            }
            // On flush the window is capped by its own end time, so the window start seg1 never
            // goes below 0.
            if (tsdNow >= syncTs && syncTs > 0L) {
                long durationMs = 40000L;
                if (syncTs < syncDuration) {
                    if (syncTs <= 40000L) {
                        durationMs = syncTs;
                    }
                } else {
                    durationMs = syncDuration;
                }
                out = fillSpan(syncTs, durationMs);
                seg2 = syncTs;
                seg3 = durationMs;
                seg1 = syncTs - durationMs;
                seg4 = out;
                if (debugFlag == 1) {
                    segCount++;
                }
                if (debugFlag == 1) {
                    long nowUi = (long) toLocalTime(tsToNew);
                    long startUi = nowUi - syncDuration;
                    String msg = startUi + ", " + nowUi + ", " + syncDuration + ", " + out;
                    msg = msg + ", " + formatTimeUtc(startUi);
                    logEvent("g_p_s_save_rd", msg + ", " + formatTimeUtc(nowUi));
                }
                syncDuration = 0L;
                syncTs = 0L;
            }
            // -8 means the window is still pending because tsdNow has not reached its end.
            if (tsdNow < syncTs) {
                return -8L;
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return -7L;
        }
    }

    /**
     * Average speed per hour, leaving out the trailing slow stretch; capped at 1000 and 0 when
     * either part is not positive. Example: 0.5 speed-hours over 60 s gives 0.5 / 60 × 3600 = 30.
     */
    public float averageSpeedRatio() {
        float speedSum = getSpeedDiff();
        float duration = getDistDiff();
        if (speedSum <= 0.0f || duration <= 0.0f) {
            return 0.0f;
        }
        float ratio = speedSum / duration * 3600.0f;
        if (ratio > 1000.0f) return 1000.0f;
        return ratio;
    }

    /**
     * Returns the newest delivery time when the newest pair's rate per second lies in [speedMin,
     * speedMax], or 0 otherwise. The pair must have a gap of 500–3000 ms and accuracy within the
     * limit. strictMode 1 also needs the current speed above 0. Example: 30 to 20 in one second is
     * -10, inside [-30, -8].
     */
    public long computeSpeedMatch(float speedMax, float speedMin, int strictMode) {
        long outValue = 0L;
        try {
            initBuffers();
            int idx = readIndex;
            float speedCur = speedRing[idx];
            int prev = idx - 1;
            if (prev < 0) prev += ringSize;
            float speedDelta = speedCur - speedRing[prev];
            long tsDeltaNow = deliveryRing[idx];
            long tsFix = tsRing[idx];
            // A pair whose newest fix is the first fix is never judged, because every slot before
            // it holds a copy of it.
            if (tsFix == lastStartTs) return 0L;

            long timeDiffMs = 1000L;
            float timeDiffSec = 1.0f;
            long tsPrevCand = tsRing[prev];
            float accMax = Math.max(accRing[idx], accRing[prev]);

            if (tsFix > tsPrevCand) {
                timeDiffMs = tsFix - tsPrevCand;
                timeDiffSec = (float) timeDiffMs / 1000.0f;
            }

            boolean valid = timeDiffMs >= 500L && timeDiffMs <= 3000L && !(accMax > sampleAccuracyLimit);
            if (valid) {
                float speedRate = speedDelta / timeDiffSec;
                if (speedRate >= speedMin && speedRate <= speedMax) {
                    if (strictMode != 1) {
                        outValue = tsDeltaNow;
                    } else if (speedCur > 0.0f) {
                        outValue = tsDeltaNow;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return outValue;
    }

    /**
     * Number of fixes in the accuracy bins from the lower to the higher index, both included and
     * clamped to 0..speedBinCount-1.
     */
    public long sumCountBins(int start, int end) {
        int from = start > end ? end : start;
        if (from < 0) from = 0;
        if (from > speedBinCount - 1) from = speedBinCount - 1;
        int to = start > end ? start : end;
        if (to < 0) to = 0;
        if (to > speedBinCount - 1) to = speedBinCount - 1;
        long total = 0L;
        for (int i = from; i <= to; i++) {
            total += cadenceBins[i];
        }
        return total;
    }

    /**
     * timeoutMs is how long after an event's start a new braking pair still extends it.
     */
    public void setTimeoutSec(int seconds) {
        timeoutB = seconds;
        timeoutMs = timeoutB * 1000;
    }

    /**
     * Number of fixes in the speed bins from the lower to the higher index, both included;
     * trimAfter adjustments can lower it.
     */
    public long sumDistBins(int start, int end) {
        int from = start > end ? end : start;
        if (from < 0) from = 0;
        if (from > binCount - 1) from = binCount - 1;
        int to = start > end ? start : end;
        if (to < 0) to = 0;
        if (to > binCount - 1) to = binCount - 1;
        long total = 0L;
        for (int i = from; i <= to; i++) {
            total += distBins[i];
        }
        return total;
    }

    /**
     * Starts or extends an event from the newest braking pair found by computeSpeedRate. Once the
     * newest fix time is bufferMs or more past lastEndTs, pairs are ignored unless the trip
     * maxSpeed has reached minDelta. Example: ts0 10000 and a pair whose earlier fix is at 17000
     * extend the event (7000 ≤ 8000). One at 19000 drops the event unfinalized and starts a new
     * one there.
     */
    public void updateEvents() {
        int headIdx = readIndex;
        int prevHeadIdx = headIdx - 1;
        if (prevHeadIdx < 0) prevHeadIdx += ringSize;
        long tsCur = tsRing[headIdx];
        long tsPrev = tsRing[prevHeadIdx];
        boolean gapExceeded = (tsCur - lastEndTs >= bufferMs);
        if (gapExceeded && maxSpeed < minDelta) {
            return;
        }
        float rate = computeSpeedRate();
        boolean hasRate = (rate != 0.0f);
        if (isActive() == 1) {
            if (hasRate) {
                long dt = tsPrev - ts0;
                if (dt <= timeoutMs) {
                    markEvent(tsCur, headIdx, rate);
                    detectCount++;
                } else if (detectCount < maxDetect) {
                    clearCursors();
                    startEvent(tsPrev, tsCur, prevHeadIdx, headIdx, rate);
                    detectCount++;
                }
            }
        } else {
            if (hasRate) {
                startEvent(tsPrev, tsCur, prevHeadIdx, headIdx, rate);
                detectCount++;
            }
        }
    }

    public void setDistanceLimit(int v) {
        distanceLimit = v;
    }

    public float getAverageDist() {
        return averageDist;
    }

    /**
     * Summary of the run accumulate just closed, from its first fix (startTs) to its last (ts1):
     * average speed (distance over hours), spread between its fastest and slowest sample, and
     * samples per second. A run of one fix gives zeros.
     */
    public void computeSummary() {
        long spanMs = ts1 - startTs;
        if (spanMs <= 0L) {
            summarySpeed = 0.0f;
            summaryDelta = 0.0f;
            sampleRate = 0.0f;
            return;
        }
        // Example: averageDist 0.5 over spanMs 60000 gives 0.5 / 0.016667 = 30.
        summarySpeed = averageDist / (spanMs / 3600000.0f);
        // accumulate keeps the run's top speed in minDistB and its lowest in maxDistB.
        summaryDelta = minDistB - maxDistB;
        // Example: 61 fixes over 60 s give about 1.017 per second.
        sampleRate = sampleIndex / (spanMs / 1000.0f);
    }

    public float summarySpeed = 0.0f;
    public float summaryDelta = 0.0f;
    public float sampleRate = 0.0f;

    public float getSummarySpeed() {
        return summarySpeed;
    }

    public float getSummaryDelta() {
        return summaryDelta;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    /**
     * Most negative braking rate of the current event, truncated toward zero.
     */
    public int getMinSpeedSeenInt() {
        return (int) minSpeedSeen;
    }

    public void setTsF(long v) {
        tsF = v;
    }

    public void setMaxAccuracy(int v) {
        maxAccuracy = v;
    }

    public long getSampleTimeA() {
        return sampleTimeA;
    }

    public void setTsE(long v) {
        tsE = v;
    }

    public void setMinGap(int v) {
        minGap = v;
    }

    public long getSampleTimeB() {
        return sampleTimeB;
    }

    public void setTsB(long v) {
        tsB = v;
    }

    public void setMinDelta(int v) {
        minDelta = v;
    }

    public float getMinDistB() {
        return minDistB;
    }

    public void setTsD(long v) {
        tsD = v;
    }

    public void setSpeedLimitB(float v) {
        speedLimitB = v;
    }

    public float getMaxDistB() {
        return maxDistB;
    }

    public double getTrailBearing() {
        return trailBearing;
    }

    public void setTsH(long v) {
        tsH = v;
    }

    public void setMinDur(int v) {
        minDur = v;
    }

    /**
     * Delivery time of the newest fix, shifted by timeOffset.
     */
    public long getCurrentDeliveryTs() {
        return (long) toLocalTime(deliveryRing[readIndex]);
    }

    public double getTrailLat() {
        return trailLat;
    }

    public void setTsG(long v) {
        tsG = v;
    }

    public void setMinStep(float v) {
        minStep = v;
    }

    public long getCurrentTs() {
        return (long) toLocalTime(tsRing[readIndex]);
    }

    public double getTrailLon() {
        return trailLon;
    }

    public void setSpeedTimeoutA(float v) {
        speedTimeoutA = v;
    }

    public void setSpeedLimitA(float v) {
        speedLimitA = v;
    }

    public double getLatE() {
        return latE;
    }

    public float getTrailSpeed() {
        return trailSpeed;
    }

    public void setPageLimit(int v) {
        pageLimit = v;
    }

    /**
     * The next call to initBuffers, which recordSample makes first, then clears all recorded
     * state.
     */
    public void resetRunFlag() {
        initFlag = 0;
    }

    public double getLatA() {
        return latA;
    }

    public long getTrailTime() {
        return trailTime;
    }

    public void setLastSpeedStat(float v) {
        lastSpeedStat = v;
    }

    public double getLatC() {
        return latC;
    }

    public double getSnapBearing() {
        return snapBearing;
    }

    public void setDisabled(int value) {
        disabledFlag = value;
    }

    public double getLatD() {
        return latD;
    }

    public double getSnapLat() {
        return snapLat;
    }

    public double getLonE() {
        return lonE;
    }

    public double getSnapLonValue() {
        return snapLon;
    }

    public double getLonA() {
        return lonA;
    }

    public float getSnapSpeed() {
        return snapSpeed;
    }

    // Always fails with a NullPointerException.
    public void logEvent(String tag, String message) {
        throw null;
    }

    public double getLonC() {
        return lonC;
    }

    public long getSnapTimeMs() {
        return snapTimeMs;
    }

    public double getLonD() {
        return lonD;
    }

    public double getPrevBearing() {
        return prevBearing;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public double getPrevLat() {
        return prevLat;
    }

    public long getSampleIndex() {
        return sampleIndex;
    }

    public double getPrevLon() {
        return prevLon;
    }

    /**
     * Seconds below slowDist_EndZ minus the trailing stretch below fastDist_StartZ, truncated;
     * when the difference would not be positive, the full slowDist is returned.
     */
    public long getSlowDistDelta() {
        if (slowDist > sumC) {
            return (long) (slowDist - sumC);
        }
        return (long) slowDist;
    }

    public float getPrevSpeed() {
        return prevSpeed;
    }

    public long getSnapLastTime() {
        return snapLastTime;
    }

    public long getPrevTime() {
        return prevTime;
    }

    public long getSnapEndTime() {
        return snapEndTime;
    }

    public double getPeakBearing() {
        return peakBearing;
    }

    public long getSnapFirstTime() {
        return snapFirstTime;
    }

    public double getPeakLat() {
        return peakLat;
    }

    public long getSnapStartTime() {
        return snapStartTime;
    }

    public double getPeakLon() {
        return peakLon;
    }

    public float getSpeedA() {
        return speedA;
    }

    public float getPeakSpeed() {
        return peakSpeed;
    }

    /**
     * Event deadline shifted by timeOffset; it is 0 plus the offset when no event is open.
     */
    public double getDeadlineTime() {
        return toLocalTime(deadlineTs);
    }

    public long getPeakTime() {
        return peakTime;
    }

    public float getD1Val() {
        return d1Val;
    }

    public float getPeakDist() {
        return peakDist;
    }

    /**
     * An event is open exactly while tsEnd is positive; startEvent sets it and clearCursors zeroes
     * it.
     */
    public int isActive() {
        if (tsEnd > 0L) {
            return 1;
        }
        return 0;
    }

    public long getTsA() {
        return tsA;
    }

    public long getTsC() {
        return tsC;
    }

    public int getResetFlag() {
        return resetFlag;
    }

    public long getTsF() {
        return tsF;
    }

    public double toLocalTime(long ts) {
        return ts + timeOffset;
    }

    public final void clearDiag() {
        Arrays.fill(diagCounts, 0);
    }

    public long getTsE() {
        return tsE;
    }

    /**
     * Returns 1 once checkTrigger has accepted the current event, which makes finalizeSnapshot
     * keep its measurements.
     */
    public int isPendingBatch() {
        return lastEventBatch > 0L ? 1 : 0;
    }

    public long getSeg3() {
        return seg3;
    }

    public long getSeg1() {
        return seg1;
    }

    public long getSeg4() {
        return seg4;
    }

    public float getSpeedJ() {
        return speedJ;
    }

    public long getSeg2() {
        return seg2;
    }

    public void setSpeedH(float v) {
        speedH = v;
    }

    public float getBiasA() {
        return biasA;
    }

    public long getMultiEvent() {
        return multiEvent;
    }

    public void setSpeedI(float v) {
        speedI = v;
    }

    public float getBearingA() {
        return bearingA;
    }

    public long getLastEvent() {
        return lastEvent;
    }

    public void setSpeedC(float v) {
        speedC = v;
    }

    public float getPeakC() {
        return peakC;
    }

    public long getTs2() {
        return ts2;
    }

    public void setBiasA(float v) {
        biasA = v;
    }

    public void setMinSpeedTrigger(float v) {
        minSpeedTrigger = v;
    }

    public long getDistSumB() {
        return distSumB;
    }

    public void setSpeedB(float v) {
        speedB = v;
    }

    public void setMultiCount(int v) {
        multiCount = v;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setSpeedF(float v) {
        speedF = v;
    }

    public void setSpeedMinRequest(float v) {
        speedMinRequest = v;
    }

    /**
     * Average speed per hour over fixes at or above fastDist_StartZ, capped at 1000. Example:
     * distA 0.25 over distB 30 s gives 30.
     */
    public float getAvgSpeedRatio() {
        if (distA <= 0.0f || distB <= 0.0f) return 0.0f;
        float ratio = distA / distB * 3600.0f;
        if (ratio > 1000.0f) return 1000.0f;
        return ratio;
    }

    public void setSpeedG(float v) {
        speedG = v;
    }

    public void setMinSamples(int v) {
        minSamples = v;
    }

    public void setMaxAccel(int v) {
        maxAccel = v;
    }

    public float getSpeedB() {
        return speedB;
    }

    public long getTs1() {
        return ts1;
    }

    public void setLatA(double v) {
        latA = v;
    }

    public void setMinSpeedB(int v) {
        minSpeedB = v;
    }

    /**
     * Counts every stored fix once, via its accuracy bin.
     */
    public long getTotalSpan() {
        return sumCountBins(0, speedBinCount - 1);
    }

    public long getStartTs() {
        return startTs;
    }

    public void setLonA(double v) {
        lonA = v;
    }

    public void setSpeedDelta(int v) {
        speedDelta = v;
    }

    /**
     * Trip distance minus the trailing slow stretch; when that would not be positive, the whole
     * trip distance is returned.
     */
    public float getSpeedDiff() {
        if (sumA > minSpeed) {
            return sumA - minSpeed;
        }
        return sumA;
    }

    public void setAccuracyLimit(int v) {
        sampleAccuracyLimit = v;
    }

    public void setDecelThreshold(int v) {
        decelThreshold = v;
    }

    public int getValidCountInt() {
        return (int) validCount;
    }

    /**
     * Trip seconds minus the trailing slow stretch, truncated to whole seconds, with the same
     * fallback to the full total.
     */
    public long getDistDiff() {
        if (sumB > sumC) {
            return (long) (sumB - sumC);
        }
        return (long) sumB;
    }

    public void setLatBias(double v) {
        latBias = v;
    }

    public void setTimeSpan(int v) {
        timeSpan = v;
    }

    /**
     * Sum of all speed bins: the stored fix count, less any trimAfter adjustment.
     */
    public long getTotalDist() {
        return sumDistBins(0, binCount - 1);
    }

    public float getSumDistB() {
        return sumDistB;
    }

    public void setTimeOffset(double v) {
        timeOffset = v;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setSpeedD(float v) {
        speedD = v;
    }

    public void setMultiLimit(int v) {
        multiLimit = v;
    }

    /**
     * Fix time of the event tail, shifted by timeOffset when asLocal is 1.
     */
    public long getEventEndTs(int asLocal) {
        return asLocal == 1 ? (long) toLocalTime(tsEnd) : tsEnd;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setSpeedE(float v) {
        speedE = v;
    }

    public void setMaxEvents(int v) {
        maxEvents = v;
    }

    public long getEventStartTs(int asLocal) {
        return asLocal == 1 ? (long) toLocalTime(ts0) : ts0;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSpeedA(float v) {
        speedA = v;
    }

    public void setMinEvents(int v) {
        minEvents = v;
    }

    public long getLastEventBatch(int asLocal) {
        return asLocal == 1 ? (long) toLocalTime(lastEventBatch) : lastEventBatch;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public void setTsA(long v) {
        tsA = v;
    }

    /**
     * Sets runSpeedThreshold, the speed a fix must exceed to join an accumulate run.
     */
    public void setSearchWindow(float v) {
        runSpeedThreshold = v;
    }

    public long getLastBatchTs(int asLocal) {
        return asLocal == 1 ? (long) toLocalTime(lastBatchTs) : lastBatchTs;
    }

    public int getMaxSpeedInt() {
        return (int) maxSpeed;
    }

    public void setTsC(long v) {
        tsC = v;
    }
}
