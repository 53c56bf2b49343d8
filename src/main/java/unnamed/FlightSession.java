/*
 * Runs one detection session over three sensor streams and passes detected events to a ShotLogger.
 * processShotFrame feeds a GpsSpeedTracker and leaves candidate times in static single-slot
 * mailboxes. processSpeedFrame scores those candidates on the SpeedProcessor and posts peak times.
 * processBrakeFrame checks the peaks on the GyroSampler before emitting them. Each group of slots
 * has its own lock, and take methods hand a value over once by reading and clearing it. configure
 * runs in the constructor and must finish before any frame, because it resets the processors and
 * creates the trackLogger.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Every f-prefixed slot is static, so all FlightSession instances read and write the same values,
 * while the lock objects guarding them belong to each instance.
 */
public class FlightSession
{
    // === Static thread-sync fields ===
    public static double fTargetAngleA;
    /**
     * The three target angles belong to the summary group that storeFlightStateExtra writes under
     * shockLock, together with fFlightTime through fFlightSpeed and fRoundedSpeedLevel.
     */
    public static double fTargetAngleB;
    public static double fTargetAngleC;
    /**
     * The fShot slots describe the accel candidate. processShotFrame fills time, position and
     * angles, and evaluateSpeed fills kind and score. All use gpsCallbackLock except
     * fShotPeakTime, which uses callbackTimeLock.
     */
    public static long fShotReady;
    public static int fRoundedSpeedLevel;
    public static long fShotPendingTime;
    public static long fShotPeakTime;
    public static long fShotTime;
    public static float fShotX;
    public static float fShotY;
    public static double fShotAngleX;
    public static double fShotAngleY;
    public static double fShotAngleZ;
    public static int fShotKind;
    public static float fShotScore;
    /**
     * The fPulse slots mirror the shot group for the brake candidate under speedSampleLock; only
     * fPulsePeakTime uses eventTimeLock instead.
     */
    public static long fPulseReady;
    public static long fPulsePendingTime;
    public static long fPulsePeakTime;
    public static long fPulseTime;
    public static float fPulseX;
    public static float fPulseY;
    public static double fPulseAngleX;
    public static double fPulseAngleY;
    public static float fPulseScore;
    public static int fPulseKind;
    public static float fPulseLevel;
    /**
     * The fFlight slots down to fFlightLevel are guarded by brakeDetectLock and include the two
     * pending window bounds. They are written by storeFlightState, storeBrakeState and
     * storePackedFlight.
     */
    public static long fFlightReady;
    public static long fFlightPendingStart;
    public static long fFlightPendingEnd;
    public static long fFlightStartTime;
    public static float fFlightSpeedNow;
    public static float fFlightSpeedAvg;
    public static double fFlightPitch;
    public static double fFlightRoll;
    public static float fFlightYaw;
    public static int fFlightKind;
    public static float fFlightSpeedMax;
    public static float fFlightValue;
    public static int fFlightLevel;
    /**
     * The fBrake slots hold the last GPS brake event. storeBrakeStateExtra writes them together
     * under accelSampleLock, and they are read back for emitPulse.
     */
    public static long fBrakeReady;
    public static long fBrakeTime;
    public static float fBrakeX;
    public static float fBrakeY;
    public static double fBrakeAngleX;
    public static double fBrakeAngleY;
    public static float fBrakeSpeed;
    public static int fBrakeCount;
    /**
     * Ready flag of the shockLock summary group; the five fields after it belong to the same
     * group.
     */
    public static long fTargetReady;
    public static long fFlightTime;
    public static float fFlightStartX;
    public static float fFlightStartY;
    public static long fFlightElapsed;
    public static double fFlightSpeed;

    // === Session fields ===
    public float mCurrentSpeed;
    /**
     * Assigned only inside configure and bound to the three processors; all segment and event log
     * lines go through it.
     */
    public TrackEventLogger trackLogger;
    /**
     * Each lock guards one group of slots. speedThreshLock, callbackLock and gpsDataLock guard
     * lastGpsTime, lastSpeedTime and lastAccelTime respectively; the others are listed with their
     * static fields.
     */
    public final Object speedThreshLock = new Object();
    public final Object callbackLock = new Object();
    public final Object gpsDataLock = new Object();
    public final Object gpsCallbackLock = new Object();
    public final Object speedSampleLock = new Object();
    public final Object brakeDetectLock = new Object();
    public final Object accelSampleLock = new Object();
    public final Object shockLock = new Object();
    public final Object callbackTimeLock = new Object();
    public final Object eventTimeLock = new Object();

    /**
     * Incremented once for each brake candidate that evaluateBrake scores above zero.
     */
    public int gpsSampleCount = 0;
    /**
     * Pending save times for the GPS, speed and gyro segments. The update methods only move them
     * forward, and the take methods clear them once the stream's time reaches them.
     */
    public long lastGpsTime = 0L;
    public long lastSpeedTime = 0L;
    public long lastAccelTime = 0L;

    /**
     * Callback times are made relative by subtracting baseTimeMs, and the emit methods subtract it
     * again from absolute times. gpsTimeBase is handed to the processors as their secondary or
     * sensor offset.
     */
    public final long baseTimeMs;
    public final long gpsTimeBase;
    public final ThresholdCounter speedCounter;
    public final SessionConfig config;
    public GyroSampler gyroProcessor;
    public SpeedProcessor speedProcessor;
    public GpsSpeedTracker gpsProcessor;
    public final ShotLogger logger;
    public final AccelSampleBuffer accelBuffer;
    public final LatencyTracker latencyTracker;
    public final FlightTimer flightTimer;

    /**
     * Both arrays are read after configure. evaluateSpeed uses speedThresholds, which come from
     * getAccelThresholds. evaluateBrake uses accelThresholds, which come from getBrakeThresholds.
     * Each array is used only when it has more than two entries.
     */
    public final float[] speedThresholds;
    public float[] accelThresholds;

    public FlightSession(long baseTimeMs, long gpsTimeBase, SessionConfig sessionConfig) {
        this.baseTimeMs = baseTimeMs;
        this.gpsTimeBase = gpsTimeBase;
        // The counter needs flight_speed_count consecutive readings at or above flight_speed_mph
        // before it latches; the defaults are 10 and 150.
        speedCounter = new ThresholdCounter(
            ConfigReader2.getInt("flight_speed_count", 10, ServiceLocator3.appContext),
            ConfigReader2.getInt("flight_speed_mph", 150, ServiceLocator3.appContext),
            null
        );
        this.config = sessionConfig;

        gyroProcessor = new GyroSampler();
        speedProcessor = new SpeedProcessor();
        gpsProcessor = new GpsSpeedTracker();
        logger = new ShotLogger();
        // The logger is cleared and started before configure, so it is ready before any frame
        // arrives.
        logger.clear();
        logger.start();
        accelBuffer = new AccelSampleBuffer();
        latencyTracker = new LatencyTracker();
        flightTimer = new FlightTimer();

        // Must follow the construction of every processor and buffer above, since configure
        // dereferences each one.
        configure(sessionConfig.getAlgoParams());

        speedThresholds = sessionConfig.getAlgoParams().getAccelThresholds();
        accelThresholds = sessionConfig.getAlgoParams().getBrakeThresholds();
    }

    /**
     * Reads fFlightSpeedAvg, which storeFlightState sets from the GPS tracker's second speed
     * value.
     */
    public float getPendingMultiTime() {
        synchronized (brakeDetectLock) {
            return fFlightSpeedAvg;
        }
    }

    /**
     * Holds 0.3 after evaluateBrakeZone finds a peak, because that call stores this constant.
     */
    public float getFlightSpeedMax() {
        synchronized (brakeDetectLock) {
            return fFlightSpeedMax;
        }
    }

    public double getFlightPitch() {
        synchronized (brakeDetectLock) {
            return fFlightPitch;
        }
    }

    public double getFlightRoll() {
        synchronized (brakeDetectLock) {
            return fFlightRoll;
        }
    }

    public float getFlightSpeedNow() {
        synchronized (brakeDetectLock) {
            return fFlightSpeedNow;
        }
    }

    public int getFlightLevel() {
        synchronized (brakeDetectLock) {
            return fFlightLevel;
        }
    }

    public double getLastTargetAngleB() {
        synchronized (shockLock) {
            return fTargetAngleB;
        }
    }

    /**
     * Feeds one three-axis sample to the speed processor and the time-series buffer at a time
     * relative to baseTimeMs. It then scores any accel and brake candidates that processShotFrame
     * has posted.
     */
    public void processSpeedFrame(float[] sensorXYZ, long sensorTimeMs, long callbackTimeMs) {
        // Frames are dropped once clearProcessors has run.
        if (speedProcessor == null) return;

        // Example: a callback time of 10500 with baseTimeMs 10000 gives relativeTime 500.
        long relativeTime = callbackTimeMs - baseTimeMs;
        feedSpeedSample(relativeTime, sensorXYZ[0], sensorXYZ[1], sensorXYZ[2]);
        feedTimeSeries(relativeTime, sensorXYZ[0], sensorXYZ[1], sensorXYZ[2]);
        // Both evaluations run on every frame and each consumes its own mailbox, so a brake
        // candidate is still scored when an accel peak is found in the same frame.
        long speedPeakMs = evaluateSpeed(speedProcessor);
        long multiPeakMs = evaluateBrake(speedProcessor);
        // Without sensor 4, events are emitted here without the GyroSampler confirmation that
        // processBrakeFrame performs. An accel peak takes priority over a brake peak found in the
        // same frame.
        if (!SensorAvailability.hasSensor(4, ServiceLocator3.appContext)) {
            if (speedPeakMs > 0) {
                handleSpeedEvent();
            } else if (multiPeakMs > 0) {
                handleBrakeEvent();
            }
        }
    }

    public double getLastTargetAngleC() {
        synchronized (shockLock) {
            return fTargetAngleC;
        }
    }

    /**
     * Feeds one sample to the GyroSampler and then works in order. It searches the GPS flight
     * window for a peak and confirms pending accel and brake peaks. After a confirmed brake it
     * logs a break. Last, it saves a gyro segment once the stream time reaches the pending gyro
     * time.
     */
    public void processBrakeFrame(float[] sensorXYZ, long sensorTimeMs, long callbackTimeMs) {
        if (gyroProcessor == null) return;

        long relativeTime = callbackTimeMs - baseTimeMs;
        feedBrakeSample(gyroProcessor, relativeTime, sensorXYZ[0], sensorXYZ[1], sensorXYZ[2]);

        // A nonzero start means the window posted by processShotFrame contained a peak; the window
        // is consumed whether or not a peak is found.
        long brakeStartMs = evaluateBrakeZone(gyroProcessor);
        if (brakeStartMs != 0) {
            markFlightStart();
            int brakeKind = getFlightLevel();
            float brakeScore = getFlightSpeedMax();
            // The flight level goes in as the kind and the stored max-speed slot as the last
            // argument; emitShotC turns the absolute time back into a relative one.
            emitShotC(
                brakeStartMs + baseTimeMs,
                getFlightSpeedNow(),
                getPendingMultiTime(),
                getFlightPitch(),
                getFlightRoll(),
                getFlightYaw(),
                brakeKind,
                brakeScore
            );
        }

        // Mode 1 consumes the accel peak from evaluateSpeed and mode 0 the brake peak from
        // evaluateBrake, so each peak is checked on one gyro frame at most.
        if (checkBrakeTrigger(gyroProcessor, 1) != 0) {
            handleSpeedEvent();
        }
        if (checkBrakeTrigger(gyroProcessor, 0) != 0) {
            handleBrakeEvent();
            // The break step needs a stored pulse time; while fPulseTime is 0, only the brake
            // event is emitted.
            long pulseStart = getPulseTime();
            long breakDelta;
            long breakRelativeTime;
            long flightEnd;
            if (pulseStart != 0) {
                // breakDelta feeds all three update calls. The GPS, speed and gyro saves are each
                // scheduled for that time unless a later time is already pending.
                breakDelta = gyroProcessor.markBreak(pulseStart);
                breakRelativeTime = gyroProcessor.getBreakTime();
                flightEnd = breakRelativeTime + baseTimeMs;
                // The log uses the absolute break time, which is the gyro break time plus
                // baseTimeMs.
                trackLogger.logEvent(flightEnd, "BrkEvent");
                updateStrongTime(breakDelta);
                updateMultiTime(breakDelta);
                updateBrakeTime(breakDelta);
            }
        }

        // The pending gyro time is returned on every frame until relativeTime reaches it, so
        // saveSegment can run several times before the slot clears.
        long brakeEndMs = takeBrakeTime(relativeTime);
        if (brakeEndMs != 0) {
            long segmentLength = gyroProcessor.saveSegment(brakeEndMs, relativeTime);
            if (segmentLength > 0) {
                long s1 = gyroProcessor.getLastWindowStart();
                long s2 = gyroProcessor.getLastPendingStart();
                long s3 = gyroProcessor.getLastWindowLength();
                long s4 = gyroProcessor.getLastResult();
                // Start values are shifted back to absolute time; length and result are logged as
                // returned.
                trackLogger.logGyroSegment((int) segmentLength, s1 + baseTimeMs, s2 + baseTimeMs, s3, s4);
            }
        }
    }

    public float getFlightStartY() {
        synchronized (shockLock) {
            return fFlightStartY;
        }
    }

    /**
     * After this call every process frame method returns early. configure and refreshProcessors
     * dereference the processors and must not be called afterwards.
     */
    public void clearProcessors() {
        speedProcessor = null;
        gyroProcessor = null;
        gpsProcessor = null;
    }

    public float getFlightStartX() {
        synchronized (shockLock) {
            return fFlightStartX;
        }
    }

    /**
     * Adds the sample, then tries a speed segment save while a save time is pending. takeMultiTime
     * returns that time even before it is reached and clears it only once time catches up.
     */
    public final void feedSpeedSample(long time, float sx, float sy, float sz) {
        speedProcessor.addSample(time, sx, sy, sz);
        long pendingTime = takeMultiTime(time);
        long endProcess;
        long c1, c2, c3, c4;
        if (pendingTime != 0) {
            endProcess = speedProcessor.saveSegment(pendingTime, time);
            if (endProcess > 0) {
                c1 = speedProcessor.getLastWindowStart();
                c2 = speedProcessor.getLastPendingStart();
                c3 = speedProcessor.getLastWindowLength();
                c4 = speedProcessor.getLastResult();
                trackLogger.logSpeedSegment((int) endProcess, c1 + baseTimeMs, c2 + baseTimeMs, c3, c4);
            }
        }
    }

    public long getFlightElapsed() {
        synchronized (shockLock) {
            return fFlightElapsed;
        }
    }

    public int getRoundedSpeedLevel() {
        synchronized (shockLock) {
            return fRoundedSpeedLevel;
        }
    }

    /**
     * Handles one GPS sample and makes every GPS-side decision. It logs events and schedules
     * segment saves, and posts accel (tsA) and brake (tsC) candidates for processSpeedFrame. When
     * the reset flag is set it emits a summary flight event. When tsE and tsF are both set it
     * emits a pulse and posts a window for processBrakeFrame.
     */
    public void processShotFrame(long gpsTime, long sensorTime, float speed, float s3, float s4, double lat, double lon, float s7) {
        // Recorded even when the tracker has been cleared.
        mCurrentSpeed = speed;
        // Reading the field once means the null check and every later use see the same reference,
        // even if clearProcessors runs meanwhile.
        GpsSpeedTracker tracker = gpsProcessor;
        if (tracker == null) return;

        tracker.processSample(gpsTime, sensorTime, speed, s3, s4, lat, lon, s7);

        long eventTime = tracker.checkEvents();
        if (eventTime != 0) {
            long eventA = tracker.getLastEvent();
            long eventB = tracker.getMultiEvent();
            // If the time matches neither stored event, nothing is logged, but the three saves are
            // still scheduled.
            if (eventA == eventTime) {
                trackLogger.logEvent(baseTimeMs + eventTime, "Strong");
            } else if (eventB == eventTime) {
                trackLogger.logEvent(baseTimeMs + eventTime, "Multi");
            }
            updateStrongTime(eventTime);
            updateMultiTime(eventTime);
            updateBrakeTime(eventTime);
        }

        // Same deferred save as the speed and gyro paths, keyed here on sensorTime.
        long pendingTime = takeStrongTime(sensorTime);
        long endTime;
        long startTime;
        long totalTime;
        long segmentTime;
        if (pendingTime != 0) {
            endTime = tracker.saveGpsData(pendingTime, sensorTime);
            if (endTime > 0) {
                startTime = tracker.getSeg1();
                totalTime = tracker.getSeg2();
                segmentTime = tracker.getSeg3();
                long endTimeVal = tracker.getSeg4();
                trackLogger.logGpsSegment((int) endTime, startTime + baseTimeMs,
                              totalTime + baseTimeMs, segmentTime, endTimeVal);
            }
        }

        long tsA = tracker.getTsA();
        if (tsA != 0) {
            // The shot slots take speed as x, s3 as y, and lat, lon and s7 as the three angles;
            // tsA then becomes the next candidate for evaluateSpeed.
            storeShotState(sensorTime, speed, s3, lat, lon, s7);
            storePendingSpeedTime(tsA);
        }

        long tsC = tracker.getTsC();
        if (tsC != 0) {
            // The pulse slots are filled the same way, and tsC becomes the next candidate for
            // evaluateBrake.
            storePulseState(sensorTime, speed, s3, lat, lon, s7);
            storePendingPowerTime(tsC);
        }

        if (tracker.getResetFlag() == 1) {
            tracker.computeSummary();
            long sampleIndex = tracker.getSampleIndex();
            float averageDist = tracker.getAverageDist();
            float matchPercent = tracker.getMinDistB();
            double pLatB = tracker.getLatD();
            double pLonB = tracker.getLonD();
            double pLatC = tracker.getPeakC();
            tracker.getPeakDist();
            tracker.getSampleRate();
            long gpsTs2 = tracker.getEndTs();
            double pLatA = tracker.getLatE();
            double pLonA = tracker.getLonE();
            tracker.getSummarySpeed();
            tracker.getSummaryDelta();
            tracker.getTs1();
            tracker.getTs2();

            // Example: matchPercent 92 gives level 1, 87 gives 2 and 60 gives 3.
            int confLevel = matchPercent >= 90.0f ? 1 : matchPercent >= 85.0f ? 2 : 3;
            // Fills the shockLock summary group. gpsTs2 is the flight time, averageDist and
            // matchPercent are start x and y, and sampleIndex is elapsed. The four coordinates
            // become the speed and the three target angles.
            storeFlightStateExtra(gpsTs2, averageDist, matchPercent, confLevel, sampleIndex, pLatB, pLonB, pLatA, pLonA);
            markPendingFlightFlag();
            long relativeTs = getFlightTime() + baseTimeMs;
            float startX = getFlightStartX();
            float startY = getFlightStartY();
            long elapsed = getFlightElapsed();
            // The time is fFlightTime plus baseTimeMs, and emitFlightEvent subtracts the base
            // again, so the logger receives gpsTs2. pLatC is the only summary value passed
            // directly rather than read back through a getter.
            emitFlightEvent(relativeTs, startX, startY, getRoundedSpeedLevel(), elapsed, getFlightSpeedValue(),
                            getLastTargetAngleA(), pLatC, getLastTargetAngleB(), getLastTargetAngleC());
        }

        long tsE = tracker.getTsE();
        long tsF = tracker.getTsF();
        // Both bounds must be nonzero; together they form the window that evaluateBrakeZone
        // searches on the next gyro frame.
        if (tsE != 0 && tsF != 0) {
            float eventSpeed = tracker.getSpeedA();
            float eventValue = tracker.getSpeedB();
            double eventLat = tracker.getLatA();
            double eventLon = tracker.getLonA();
            float eventAccuracy = tracker.getBiasA();
            int eventLevel = tracker.getPageLimit();
            // The same GPS values go into both the flight group and the brake group, each under
            // its own lock.
            storeFlightState(tsE, eventSpeed, eventValue, eventLat, eventLon, eventAccuracy, eventLevel);
            storeBrakeStateExtra(tsE, eventSpeed, eventValue, eventLat, eventLon, eventAccuracy, eventLevel);
            markPendingBrakeFlag();
            int brakeKind = getBrakeCount();
            // The kind comes from getPageLimit through the brake count slot, and the last level
            // argument is fixed at 0.
            emitPulse(getBrakeTime() + baseTimeMs, getBrakeX(), getBrakeY(), getBrakeAngleX(), getBrakeAngleY(), getBrakeSpeed(), brakeKind, 0.0f);
            // Each bound must fit in 31 bits, because takePackedFlight keeps only the low 31 bits
            // of each.
            storePackedFlight(tsE, tsF);
        }
    }

    public double getFlightSpeedValue() {
        synchronized (shockLock) {
            return fFlightSpeed;
        }
    }

    public double getLastTargetAngleA() {
        synchronized (shockLock) {
            return fTargetAngleA;
        }
    }

    public long getFlightTime() {
        synchronized (shockLock) {
            return fFlightTime;
        }
    }

    /**
     * Raises the shot ready flag and logs the accel event from the shot slots. Adding baseTimeMs
     * here and subtracting it in emitShotA leaves the stored time unchanged; for example, 2300 is
     * logged as 2300. Angle Z is narrowed to float.
     */
    public final void handleSpeedEvent() {
        markResetFlag();
        int kind = getShotKind();
        float score = getShotScore();
        emitShotA(
            getShotTime() + baseTimeMs,
            getShotX(),
            getShotY(),
            getShotAngleX(),
            getShotAngleY(),
            (float) getShotAngleZ(),
            kind,
            score
        );
    }

    public float getBrakeSpeed() {
        synchronized (accelSampleLock) {
            return fBrakeSpeed;
        }
    }

    /**
     * Brake counterpart of handleSpeedEvent. It sets the pulse ready flag and logs from the pulse
     * slots, passing the pulse score and then the kind and level from evaluateBrake.
     */
    public final void handleBrakeEvent() {
        markPendingSpeedFlag();
        int kind = getPulseKind();
        float score = getPulseLevel();
        emitShotB(getPulseTime() + baseTimeMs, getPulseX(), getPulseY(), getPulseAngleX(), getPulseAngleY(), getPulseScore(), kind, score);
    }

    public float getBrakeY() {
        synchronized (accelSampleLock) {
            return fBrakeY;
        }
    }

    /**
     * Keeps the latest pending speed save time. Zero or negative times are ignored, and an earlier
     * time never replaces a later one. Example: with 800 pending, 600 leaves 800 and 900 sets 900.
     */
    public final void updateMultiTime(long eventTime) {
        synchronized (callbackLock) {
            if (eventTime <= 0) return;
            if (eventTime < lastSpeedTime) return;
            lastSpeedTime = eventTime;
        }
    }

    public double getBrakeAngleX() {
        synchronized (accelSampleLock) {
            return fBrakeAngleX;
        }
    }

    /**
     * Same forward-only rule as updateMultiTime, applied to the GPS save time.
     */
    public final void updateStrongTime(long eventTime) {
        synchronized (speedThreshLock) {
            if (eventTime <= 0) return;
            if (eventTime < lastGpsTime) return;
            lastGpsTime = eventTime;
        }
    }

    public double getBrakeAngleY() {
        synchronized (accelSampleLock) {
            return fBrakeAngleY;
        }
    }

    /**
     * Same forward-only rule, applied to the gyro save time that takeBrakeTime reads.
     */
    public final void updateBrakeTime(long eventTime) {
        synchronized (gpsDataLock) {
            if (eventTime <= 0) return;
            if (eventTime < lastAccelTime) return;
            lastAccelTime = eventTime;
        }
    }

    public float getBrakeX() {
        synchronized (accelSampleLock) {
            return fBrakeX;
        }
    }

    /**
     * Resets each processor, then pushes DetectionConfig values and both time bases into it. Each
     * processor is stopped and reset before its thresholds are set. A new trackLogger is built
     * over the three processors, so calling this again replaces the logger.
     */
    public final void configure(DetectionConfig cameraSettings) {
        gpsProcessor.resetRunFlag();
        gpsProcessor.initBuffers();
        float distNeedMeters = cameraSettings.getExSpdGpsThreshInMphs();
        gpsProcessor.setSearchWindow(distNeedMeters);
        float minSpeedA = cameraSettings.getAccCandGpsThresh();
        gpsProcessor.setMinSpeedTrigger(minSpeedA);
        float minSpeedB = cameraSettings.getBrkCandGpsThresh();
        gpsProcessor.setSpeedMinRequest(minSpeedB);
        float distThresh1 = cameraSettings.getMinAngle();
        gpsProcessor.setSpeedLimitA(distThresh1);
        float distThresh2 = cameraSettings.getLegDistanceM();
        gpsProcessor.setSpeedLimitB(distThresh2);
        int mphThresh = cameraSettings.getMaxValidGpsAccuracy();
        gpsProcessor.setAccuracyLimit(mphThresh);
        int lookbackMs = cameraSettings.getMinSpeedForLegDistCalcMph();
        gpsProcessor.setMinStep(lookbackMs);
        gpsProcessor.setLatBias(gpsTimeBase);
        gpsProcessor.setTimeOffset(baseTimeMs);
        // Fixed values, not read from the config.
        gpsProcessor.setSpeedTimeoutA(12.427f);
        gpsProcessor.setMinSamples(1);
        gpsProcessor.setBufferSec(cameraSettings.getTripMaxSpeedBypassDurationSec());
        gpsProcessor.setTimeoutSec(cameraSettings.getDecelGroupMaxDurSec());
        gpsProcessor.setDurationSec(cameraSettings.getPostDecelDecisionWindowLenSec());
        gpsProcessor.setDistanceLimit(cameraSettings.getGpsMaxDecelDeltaTMsec());
        gpsProcessor.setMinGap(cameraSettings.getGpsMinDecelDeltaTMsec());
        gpsProcessor.setMinSpeedB(cameraSettings.getCrashMinSpeedBeforeMph());
        gpsProcessor.setMinDur(cameraSettings.getMinDecelLastSpeedBeforeMph());
        gpsProcessor.setMinDelta(cameraSettings.getMaxSpeedLowThreshForCarMph());
        gpsProcessor.setMaxAccel(cameraSettings.getGpsLastSpeedLookbackMsec());
        gpsProcessor.setMaxAccuracy(cameraSettings.getGpsMinAccuracyM());
        gpsProcessor.setDecelThreshold(cameraSettings.getCrashSpeedDiffThreshMph());
        gpsProcessor.setSpeedDelta(cameraSettings.getCrashOffsetForMaxSpeedAfterSec());
        gpsProcessor.setMultiCount(cameraSettings.getAlmostFullStopMph());
        gpsProcessor.setMultiLimit(cameraSettings.getDecelPostDecelSpeedInWindowThreshMph());
        gpsProcessor.setTimeSpan(cameraSettings.getDecelDistToEndOfWindowThreshMeters());
        gpsProcessor.setMinEvents(cameraSettings.getDecelTimeToNearFullStopThreshSec());
        gpsProcessor.setMaxEvents(cameraSettings.getDecelTimeToFullStopThreshSec());

        // Stopped and reset before the new thresholds, matching the speed processor below.
        gyroProcessor.stop();
        gyroProcessor.reset();
        float brakeThreshDeg = cameraSettings.getMinAngleDeg();
        gyroProcessor.setThresholdLow(brakeThreshDeg);
        float brakeStartThreshDeg = cameraSettings.getMaxAngleDeg();
        gyroProcessor.setThresholdHigh(brakeStartThreshDeg);
        long brakeEndThreshDeg = cameraSettings.getDeltaAngleDurMsec();
        gyroProcessor.setWindowSize(brakeEndThreshDeg);
        gyroProcessor.setSecondaryOffset(gpsTimeBase);
        gyroProcessor.setTimeOffset(baseTimeMs);

        speedProcessor.stop();
        speedProcessor.reset();
        float accelWeight = cameraSettings.getAccThreshInG();
        float brakeWeight = cameraSettings.getBrkThreshInG();
        speedProcessor.setAccelThreshold(accelWeight);
        speedProcessor.setBrakeThreshold(brakeWeight);
        long cooldownMs = cameraSettings.getMinTimeBetweenEventsMsec();
        speedProcessor.setMinInterval(cooldownMs);
        speedProcessor.setSecondaryOffset(gpsTimeBase);
        speedProcessor.setTimeOffset(baseTimeMs);

        // Built only after all three processors are configured.
        trackLogger = new TrackEventLogger(false, gpsProcessor, speedProcessor, gyroProcessor);
        trackLogger.setTimeOffset(baseTimeMs);

        accelBuffer.clearInitialized();
        accelBuffer.reset();
        long extensionMs = cameraSettings.getExtensionMsec();
        accelBuffer.setEventDuration(extensionMs);
        flightTimer.setExtension(extensionMs);
        // The config gives these in seconds; for example, 30 becomes 30000 ms.
        long minIntervalMs = TimeUnit.SECONDS.toMillis(cameraSettings.getSpdIntMinLenSec());
        flightTimer.setMinInterval(minIntervalMs);
        long reductionMs = TimeUnit.SECONDS.toMillis(cameraSettings.getSpdIntReductSec());
        flightTimer.setReduction(reductionMs);
        float angleThreshDeg = cameraSettings.getCosThreshold();
        accelBuffer.setAngleThreshold(angleThreshDeg);
        // initialize runs after extension, minimum interval and reduction are set.
        flightTimer.initialize();
        accelBuffer.setSensorOffset(gpsTimeBase);
        accelBuffer.setTimeOffset(baseTimeMs);
        latencyTracker.setSensorOffset(gpsTimeBase);
        latencyTracker.setTimeOffset(baseTimeMs);
        flightTimer.setSensorOffset(gpsTimeBase);
        flightTimer.setTimeOffset(baseTimeMs);
    }

    public long getBrakeTime() {
        synchronized (accelSampleLock) {
            return fBrakeTime;
        }
    }

    public int getBrakeCount() {
        synchronized (accelSampleLock) {
            return fBrakeCount;
        }
    }

    /**
     * Consumes the accel candidate. A positive score is graded and its peak is posted for the gyro
     * check. With the default bands 0.2, 0.4 and 0.45, a score of 0.3 gives level 3, 0.42 gives 2
     * and 0.5 gives 1. A score of 0.1 falls back to 3, so 1 is the strongest level.
     */
    public final long evaluateSpeed(SpeedProcessor processor) {
        long triggerTime = takePendingSpeedTime();
        long peakTime;
        int level;
        float t1, t2, t3;
        if (triggerTime == 0) {
            return 0L;
        }
        float value = processor.scoreAccel(triggerTime);
        if (value > 0.0f) {
            peakTime = processor.getLastPeakTime();
            t1 = 0.2f;
            t2 = 0.4f;
            t3 = 0.45f;
            // A configured array replaces all three defaults only with at least three entries;
            // entries after the third are ignored.
            if (speedThresholds != null && speedThresholds.length > 2) {
                t1 = speedThresholds[0];
                t2 = speedThresholds[1];
                t3 = speedThresholds[2];
            }
            if (value >= t1 && value < t2) {
                level = 3;
            } else if (value >= t2 && value < t3) {
                level = 2;
            } else if (value >= t3) {
                level = 1;
            } else {
                level = 3;
            }
            storeShotKindScore(level, value);
            // checkBrakeTrigger in mode 1 takes this peak later.
            storePendingFlightTime(peakTime);
            return peakTime;
        }
        return 0L;
    }

    /**
     * Brake twin of evaluateSpeed. It consumes the brake candidate, grades a positive score
     * against accelThresholds with the same bands, and posts the peak for checkBrakeTrigger in
     * mode 0.
     */
    public final long evaluateBrake(SpeedProcessor processor) {
        long triggerTime = takePendingPowerTime();
        long peakTime;
        int level;
        float t1, t2, t3;
        if (triggerTime == 0) {
            return 0L;
        }
        float value = processor.scoreBrake(triggerTime);
        if (value > 0.0f) {
            peakTime = processor.getLastPeakTime();
            t1 = 0.2f;
            t2 = 0.4f;
            t3 = 0.45f;
            if (accelThresholds != null && accelThresholds.length > 2) {
                t1 = accelThresholds[0];
                t2 = accelThresholds[1];
                t3 = accelThresholds[2];
            }
            if (value >= t1 && value < t2) {
                level = 3;
            } else if (value >= t2 && value < t3) {
                level = 2;
            } else if (value >= t3) {
                level = 1;
            } else {
                level = 3;
            }
            storePulseKindLevel(level, value);
            storePendingPowerPoint(peakTime);
            gpsSampleCount++;
            return peakTime;
        }
        return 0L;
    }

    public void storePendingSpeedTime(long value) {
        synchronized (gpsCallbackLock) {
            fShotPendingTime = value;
        }
    }

    /**
     * Consumes the GPS flight window and searches the gyro samples between its bounds. On a
     * positive result it takes the peak, applies the processor's time offset, and stores kind 3,
     * max 0.3 and the value found. It returns 0 when either bound is 0 or no peak is found.
     */
    public final long evaluateBrakeZone(GyroSampler processor) {
        // low 31 bits hold the pending start, the next 31 bits the pending end
        long packed = takePackedFlight(1);
        long pendingTime = packed & 0x7FFFFFFFL;
        // Example: start 1500 and end 4200 pack to (4200 << 32) | 1500, which unpacks to 1500 and
        // 4200.
        long endTime = (packed >> 32) & 0x7FFFFFFFL;
        long peakTime = 0L;
        if (pendingTime != 0 && endTime != 0) {
            float cameraValue = processor.findPeak(pendingTime, endTime);
            if (cameraValue > 0.0f) {
                peakTime = processor.getLastPeakTime();
                processor.applyTimeOffset(peakTime);
                storeBrakeState(3, 0.3f, cameraValue);
            }
        }
        return peakTime;
    }

    public final void storePendingFlightTime(long value) {
        synchronized (callbackTimeLock) {
            fShotPeakTime = value;
        }
    }

    /**
     * Takes the peak posted for the mode and records it on the GyroSampler over 5000 ms for mode 1
     * or 3000 ms otherwise. The peak is confirmed and returned unchanged when the recorded value
     * is at most 10; a value of 10.5 returns 0. The slot is cleared either way.
     */
    public final long checkBrakeTrigger(GyroSampler processor, int mode) {
        long triggerTime;
        long windowMs;
        if (mode == 1) {
            windowMs = 5000L;
            triggerTime = takePendingFlightTime();
        } else {
            windowMs = 3000L;
            triggerTime = takePendingPowerPoint();
        }
        if (triggerTime == 0) {
            return 0L;
        }
        float checkValue = processor.recordEvent(triggerTime, windowMs, mode);
        if (checkValue <= 10.0f) {
            return triggerTime;
        }
        return 0L;
    }

    public final void storeShotKindScore(int kind, float value) {
        synchronized (gpsCallbackLock) {
            fShotKind = kind;
            fShotScore = value;
        }
    }

    public double getShotAngleZ() {
        synchronized (gpsCallbackLock) {
            return fShotAngleZ;
        }
    }

    public void markResetFlag() {
        synchronized (gpsCallbackLock) {
            fShotReady = 1L;
        }
    }

    public float getShotY() {
        synchronized (gpsCallbackLock) {
            return fShotY;
        }
    }

    public void storeShotState(long time, float x, float y, double angleX, double angleY, double angleZ) {
        synchronized (gpsCallbackLock) {
            fShotTime = time;
            fShotX = x;
            fShotY = y;
            fShotAngleX = angleX;
            fShotAngleY = angleY;
            fShotAngleZ = angleZ;
        }
    }

    public float getShotScore() {
        synchronized (gpsCallbackLock) {
            return fShotScore;
        }
    }

    public void storePendingPowerTime(long value) {
        synchronized (speedSampleLock) {
            fPulsePendingTime = value;
        }
    }

    public double getShotAngleX() {
        synchronized (gpsCallbackLock) {
            return fShotAngleX;
        }
    }

    public final void storePendingPowerPoint(long value) {
        synchronized (eventTimeLock) {
            fPulsePeakTime = value;
        }
    }

    public double getShotAngleY() {
        synchronized (gpsCallbackLock) {
            return fShotAngleY;
        }
    }

    public final void storePulseKindLevel(int kind, float value) {
        synchronized (speedSampleLock) {
            fPulseKind = kind;
            fPulseLevel = value;
        }
    }

    public int getShotKind() {
        synchronized (gpsCallbackLock) {
            return fShotKind;
        }
    }

    public void markPendingSpeedFlag() {
        synchronized (speedSampleLock) {
            fPulseReady = 1L;
        }
    }

    public float getShotX() {
        synchronized (gpsCallbackLock) {
            return fShotX;
        }
    }

    public void storePulseState(long time, float x, float y, double angleX, double angleY, float score) {
        synchronized (speedSampleLock) {
            fPulseTime = time;
            fPulseX = x;
            fPulseY = y;
            fPulseAngleX = angleX;
            fPulseAngleY = angleY;
            fPulseScore = score;
        }
    }

    public long getShotTime() {
        synchronized (gpsCallbackLock) {
            return fShotTime;
        }
    }

    /**
     * Posts the flight window; a second call before evaluateBrakeZone takes the window overwrites
     * both bounds.
     */
    public void storePackedFlight(long tsE, long tsF) {
        synchronized (brakeDetectLock) {
            fFlightPendingStart = tsE;
            fFlightPendingEnd = tsF;
        }
    }

    /**
     * Reads and clears under one lock, so each posted candidate reaches exactly one caller, and
     * later calls return 0 until a new one is posted.
     */
    public final long takePendingSpeedTime() {
        synchronized (gpsCallbackLock) {
            long value = fShotPendingTime;
            fShotPendingTime = 0L;
            return value;
        }
    }

    public void markFlightStart() {
        synchronized (brakeDetectLock) {
            fFlightReady = 1L;
        }
    }

    /**
     * Same read-and-clear handoff, for the accel peak posted by evaluateSpeed.
     */
    public long takePendingFlightTime() {
        synchronized (callbackTimeLock) {
            long value = fShotPeakTime;
            fShotPeakTime = 0L;
            return value;
        }
    }

    public void storeFlightState(long startTime, float speedNow, float speedAvg, double pitch, double roll, float yaw, int level) {
        synchronized (brakeDetectLock) {
            fFlightStartTime = startTime;
            fFlightSpeedNow = speedNow;
            fFlightSpeedAvg = speedAvg;
            fFlightPitch = pitch;
            fFlightRoll = roll;
            fFlightYaw = yaw;
            fFlightLevel = level;
        }
    }

    /**
     * Same read-and-clear handoff, for the brake candidate posted from tsC.
     */
    public final long takePendingPowerTime() {
        synchronized (speedSampleLock) {
            long value = fPulsePendingTime;
            fPulsePendingTime = 0L;
            return value;
        }
    }

    public void storeBrakeState(int kind, float speedMax, float value) {
        synchronized (brakeDetectLock) {
            fFlightKind = kind;
            fFlightSpeedMax = speedMax;
            fFlightValue = value;
        }
    }

    /**
     * Same read-and-clear handoff, for the brake peak posted by evaluateBrake.
     */
    public long takePendingPowerPoint() {
        synchronized (eventTimeLock) {
            long value = fPulsePeakTime;
            fPulsePeakTime = 0L;
            return value;
        }
    }

    public void markPendingFlightFlag() {
        synchronized (shockLock) {
            fTargetReady = 1L;
        }
    }

    public float getPulseScore() {
        synchronized (speedSampleLock) {
            return fPulseScore;
        }
    }

    public void storeFlightStateExtra(long flightTime, float startX, float startY, int level, long elapsed, double speed, double angleA, double angleB, double angleC) {
        synchronized (shockLock) {
            fFlightTime = flightTime;
            fFlightStartX = startX;
            fFlightStartY = startY;
            fFlightElapsed = elapsed;
            fFlightSpeed = speed;
            fTargetAngleA = angleA;
            fTargetAngleB = angleB;
            fTargetAngleC = angleC;
            fRoundedSpeedLevel = level;
        }
    }

    public float getPulseY() {
        synchronized (speedSampleLock) {
            return fPulseY;
        }
    }

    public void markPendingBrakeFlag() {
        synchronized (accelSampleLock) {
            fBrakeReady = 1L;
        }
    }

    public float getPulseLevel() {
        synchronized (speedSampleLock) {
            return fPulseLevel;
        }
    }

    public void storeBrakeStateExtra(long time, float x, float y, double angleX, double angleY, float speed, int count) {
        synchronized (accelSampleLock) {
            fBrakeTime = time;
            fBrakeX = x;
            fBrakeY = y;
            fBrakeAngleX = angleX;
            fBrakeAngleY = angleY;
            fBrakeSpeed = speed;
            fBrakeCount = count;
        }
    }

    public double getPulseAngleX() {
        synchronized (speedSampleLock) {
            return fPulseAngleX;
        }
    }

    /**
     * Unlike the pending takes, this returns the stored time even before sensorTime reaches it,
     * and clears it only at or past that time. Example: with 500 stored, sensorTime 480 returns
     * 500 and keeps it. Then 520 returns 500 and clears it, and the next call returns 0.
     */
    public final long takeMultiTime(long sensorTime) {
        synchronized (callbackLock) {
            long stored = lastSpeedTime;
            if (stored != 0 && sensorTime >= stored) {
                lastSpeedTime = 0L;
            }
            return stored;
        }
    }

    public double getPulseAngleY() {
        synchronized (speedSampleLock) {
            return fPulseAngleY;
        }
    }

    /**
     * Same rule as takeMultiTime, applied to lastGpsTime.
     */
    public final long takeStrongTime(long sensorTime) {
        synchronized (speedThreshLock) {
            long stored = lastGpsTime;
            if (stored != 0 && sensorTime >= stored) {
                lastGpsTime = 0L;
            }
            return stored;
        }
    }

    public int getPulseKind() {
        synchronized (speedSampleLock) {
            return fPulseKind;
        }
    }

    /**
     * Same rule, applied to lastAccelTime, which processBrakeFrame uses for gyro segment saves.
     */
    public final long takeBrakeTime(long sensorTime) {
        synchronized (gpsDataLock) {
            long stored = lastAccelTime;
            if (stored != 0 && sensorTime >= stored) {
                lastAccelTime = 0L;
            }
            return stored;
        }
    }

    public float getPulseX() {
        synchronized (speedSampleLock) {
            return fPulseX;
        }
    }

    /**
     * Uses the tracker's getDistSumB value as a cut-off and trims every processor and buffer
     * against it. All processors must still be set, so this cannot follow clearProcessors.
     */
    public void refreshProcessors() {
        long referenceTime = gpsProcessor.getDistSumB();
        speedProcessor.discardExpired(referenceTime);
        gyroProcessor.discardExpired(referenceTime);
        gpsProcessor.trimAfter(referenceTime);
        accelBuffer.removeEventsBefore(referenceTime);
        latencyTracker.removeBefore(referenceTime);
    }

    public long getPulseTime() {
        synchronized (speedSampleLock) {
            return fPulseTime;
        }
    }

    // low 31 bits hold the pending start, the next 31 bits the pending end; mode 1 clears both
    public long takePackedFlight(int mode) {
        synchronized (brakeDetectLock) {
            long start = fFlightPendingStart & 0x7FFFFFFFL;
            // Each half is masked to 31 bits, so bit 63 stays zero and evaluateBrakeZone can
            // unpack with a plain signed shift.
            long packed = ((0x7FFFFFFFL & fFlightPendingEnd) << 32) | start;
            if (mode == 1) {
                fFlightPendingStart = 0L;
                fFlightPendingEnd = 0L;
            }
            return packed;
        }
    }

    public float getFlightYaw() {
        synchronized (brakeDetectLock) {
            return fFlightYaw;
        }
    }

    public ThresholdCounter getSpeedCounter() {
        return speedCounter;
    }

    public GpsSpeedTracker getShotProcessor() {
        return gpsProcessor;
    }

    public GyroSampler getBrakeProcessor() {
        return gyroProcessor;
    }

    public AccelSampleBuffer getTimeSeries() {
        return accelBuffer;
    }

    public FlightTimer getFlightTimer() {
        return flightTimer;
    }

    public LatencyTracker getLatencyTracker() {
        return latencyTracker;
    }

    public final void feedTimeSeries(long time, float ex, float ey, float ez) {
        accelBuffer.addSample(time, ex, ey, ez);
    }

    public final void feedBrakeSample(GyroSampler gp, long t, float gx, float gy, float gz) {
        gp.addSample(t, gx, gy, gz);
    }

    public void setLatencyLevel(long sensorTime, int level) {
        latencyTracker.recordLevel(sensorTime, level);
    }

    public void releaseResources() {
    }

    /**
     * Once the counter has latched, further speeds are ignored.
     */
    public void updateSpeedCounter(float speed) {
        speedCounter.update(speed);
    }

    /**
     * Each emit method takes an absolute time and logs it relative to baseTimeMs; for example,
     * 12500 with a base of 10000 is logged as 2500.
     */
    public void emitShotA(long t, float x, float y, double angleX, double angleY, float angleZ, int kind, float score) {
        logger.logShotA(t - baseTimeMs, x, y, angleX, angleY, angleZ, kind, score);
    }

    public void emitShotB(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        logger.logShotB(t - baseTimeMs, x, y, angleX, angleY, score, kind, level);
    }

    public void emitShotC(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        logger.logShotC(t - baseTimeMs, x, y, angleX, angleY, score, kind, level);
    }

    public void emitFlightEvent(long t, float x, float y, int kind, long elapsed, double speed, double angleA, double angleB, double angleC, double mphThresh) {
        logger.logFlightEvent(t - baseTimeMs, x, y, kind, elapsed, speed, angleA, angleB, angleC, mphThresh);
    }

    public void emitPulse(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        logger.logPulse(t - baseTimeMs, x, y, angleX, angleY, score, kind, level);
    }

    public SpeedProcessor getSpeedProcessor() {
        return speedProcessor;
    }

    public DetectionConfig getSettings() {
        return config.getAlgoParams();
    }

    public ShotLogger getShotLogger() {
        return logger;
    }

    /**
     * Latches true once threshold consecutive values reach limit. Example with threshold 3 and
     * limit 150: 151, 160, 149 resets the run to 0. Then 150, 155, 170 reaches 3 and latches, and
     * later values are ignored.
     */
    public static class ThresholdCounter {
        public int count;

        public boolean reached;

        public final int threshold;
        public final int limit;

        public ThresholdCounter(int threshold, int limit) {
            this.threshold = threshold;
            this.limit = limit;
        }

        public void update(float value) {
            if (reached) return;
            if (value >= (float) limit) {
                count++;
            } else {
                count = 0;
            }
            // With a threshold of 0 or below, the first update latches whatever the value.
            reached = (count >= threshold);
        }

        /**
         * The tag is ignored; only threshold and limit are forwarded.
         */
        public ThresholdCounter(int threshold, int limit, CompilerTag compilerTag) {
            this(threshold, limit);
        }

        public boolean isReached() {
            return reached;
        }
    }
}
