package unnamed;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Ring buffer of accelerometer samples that keeps a moving average over roughly the last second
 * and records orientation-change events. The arrays are sized from bufferSize (2048) and maxEvents
 * (200) when the object is built. Assigning those fields later does not resize the arrays, yet the
 * wrap checks read the fields.
 */
public class AccelSampleBuffer {
    /**
     * Adds timeOffset (cut to whole ms) and formats in the fixed GMT+2 zone with the zone name.
     * Returns "" for v <= 0. A formatting exception leaves the placeholder text. The offset is
     * added after the v > 0 test, so a negative offset can still give a pre-epoch date.
     */
    public String formatFullTimestamp(long v) {
        String out = "Inavlid";

        if(v > 0) {
            try {
                v += (long)this.timeOffset;
                Date vDate = new Date(v);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                out = sdf.format(vDate);
            } catch (Exception e) { }
        }
        else out = "";

        return out;
    }

    /**
     * Time of day only, with no timeOffset, unlike formatFullTimestamp. Example: v = 3,600,000
     * gives "03:00:00" (01:00 UTC shown in GMT+2).
     */
    public String formatTime(long v) {
        String out = "Inavlid";

        if(v > 0) {
            try {
                Date vDate = new Date(v);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                out = sdf.format(vDate);
            } catch (Exception e) { }
        }
        else out = "";

        return out;
    }

    /**
     * Leaves debugEnabled at 1, so addSample ignores every sample until setDebugEnabled(0), or
     * until clearInitialized() is followed by reset().
     */
    public void removeEventsBefore(long removeTime) {
        setDebugEnabled(1);

        if(this.verbose == 1 && this.debugEnabled == 1) {
            int i = 0;
            while (i < this.eventCount) {
                long eventStart = this.eventStarts[i];
                long eventEnd = this.eventEnds[i];
                long eventHits = this.eventHits[i];
                i++;
            }
        }

        // Entries are never moved; only the count shrinks. Slots at or beyond the new count fall
        // outside getEventStart and getEventEnd.
        long newEventCount = this.eventCount;
        int ii = 0;
        while (ii < this.eventCount) {
            long eventStart = this.eventStarts[ii];
            long eventEnd = this.eventEnds[ii];

            // Event lies entirely at or after removeTime
            if (eventStart >= removeTime && eventEnd >= removeTime) {
                // Eliminate this entry from our count
                // but keep it in the stored array as it will get overwritten at next event
                newEventCount--;
            }
            // Partial removal - event starts before removeTime and ends at or after it
            else if (eventStart < removeTime && eventEnd >= removeTime) {
                // An event that straddles removeTime is clipped to end there, and its hits are
                // scaled by the fraction kept.
                this.eventEnds[ii] = removeTime;

                // Recalculate the hits associated
                long oldRange = this.eventHits[ii];
                // Uses 1 hit for an empty span. Otherwise the cast truncates the scaled hits: 10
                // hits over 0..30000 clipped at 12000 give 10 * 0.4 = 4.
                long newRange = 1;
                if(eventEnd > eventStart)
                    newRange = (long) ((float)oldRange * ((float)(removeTime - eventStart) / (float)(eventEnd - eventStart)));

                this.eventHits[ii] = newRange;
            }

            ii++;
        }

        // Reset event count
        this.eventCount = newEventCount;

        if(this.verbose == 1 && this.debugEnabled == 1) {
            int i = 0;
            while (i < this.eventCount) {
                long eventStart = this.eventStarts[i];
                long eventEnd = this.eventEnds[i];
                long eventHits = this.eventHits[i];
                i++;
            }
        }

    }

    public double sensorOffset = 0.0;
    public double timeOffset = 0;

    /**
     * Checked against the raw ts, before timeOffset. Epoch-millisecond values exceed it, so ts
     * must count from a base no more than 90,000,000 ms back.
     */
    public long maxTimestamp = 90000000; // reject timestamps beyond 25 hours
    /**
     * While this is 1, reset() does nothing. Only clearInitialized() lets it run again.
     */
    public int initialized = 0;
    public int debugEnabled = 0;
    /**
     * Cleared in the finally of the first addSample call, even when that call stored nothing.
     */
    public int firstSample = 1;
    /**
     * Set for the body of addSample. A call that finds it set returns 0 without storing its
     * sample.
     */
    public int inProgress = 0;
    public int writeIndex = 0;
    public int sampleCounter = 0;
    public long lastTimestamp = 0;
    /**
     * Ring index of the oldest sample still counted in sumX, sumY and sumZ.
     */
    public long oldestIndex = 0;
    /**
     * windowCount and windowDuration are the sample count and summed ms of the running sums. After
     * each stored sample the duration is trimmed below 1000.
     */
    public long windowCount = 0;
    public long windowDuration = 0;

    // Buffer settings
    public int bufferSize = 2048;
    public int maxEvents = 200;
    public float sumX = 0;
    public float sumY = 0;
    public float sumZ = 0;
    public float avgX = 0;
    public float avgY = 0;
    public float avgZ = 0;
    /**
     * Latched to 1 once the window first reaches 1000 ms. Event detection runs only after that,
     * and reset() clears it.
     */
    public int windowFilled = 0;

    // Sample buffer
    public float xValues[] = new float[bufferSize];
    public float yValues[] = new float[bufferSize];
    public float zValues[] = new float[bufferSize];
    public long timestamps[] = new long[bufferSize];
    public long durations[] = new long[bufferSize];
    public float avgXHistory[] = new float[bufferSize];
    public float avgYHistory[] = new float[bufferSize];
    public float avgZHistory[] = new float[bufferSize];

    // Detected Events
    public long eventCount = 0;
    /**
     * Parallel arrays with valid entries at 0..eventCount-1, in order of start time.
     */
    public long eventStarts[] = new long[maxEvents];
    public long eventEnds[] = new long[maxEvents];
    public long eventHits[] = new long[maxEvents];

    public int verbose = 1;

    /**
     * Compared with 1 - cos(angle between average vectors). 0.04 means cos 0.96, about 16 degrees.
     */
    public float angleThreshold = 0.04f;
    /**
     * Milliseconds added to each detection's ts to give the event end.
     */
    public long eventDuration = 30000;

    /**
     * addSample calls this on every sample, so the early return is what keeps state between calls.
     * If an exception occurs, initialized drops back to 0 so the next call retries.
     */
    public void reset() {

        if (initialized == 1) return;
        initialized = 1;

        try {

            this.debugEnabled = 0;
            this.firstSample = 1;
            this.inProgress = 0;
            this.lastTimestamp = 0;
            this.sumX = 0;
            this.sumY = 0;
            this.sumZ = 0;
            this.avgX = 0;
            this.avgY = 0;
            this.avgZ = 0;
            this.oldestIndex = 0;
            this.windowDuration = 0;
            this.windowCount = 0;
            this.windowFilled = 0;
            this.writeIndex = 0;
            this.sampleCounter = 0;
            this.eventCount = 0;

            Arrays.fill(xValues, 0);
            Arrays.fill(yValues, 0);
            Arrays.fill(zValues, 0);
            Arrays.fill(this.timestamps, 0);
            Arrays.fill(this.durations, 0);
            Arrays.fill(this.avgXHistory, 0);
            Arrays.fill(this.avgYHistory, 0);
            Arrays.fill(this.avgZHistory, 0);
            Arrays.fill(this.eventStarts, 0);
            Arrays.fill(this.eventEnds, 0);
            Arrays.fill(this.eventHits, 0);

        } catch (Exception e) {
            e.printStackTrace();
            initialized = 0;
        }
    }

    // Logs and returns a description of an invalid sample, or an empty string if the sample is valid
    public String logInvalidSample(long ts, float x, float y, float z) {

        // Only ts < 0 is checked here, not maxTimestamp or the gap between samples. A sample
        // addSample rejects for those reasons can still get "" back.
        String outString = "";

        try {
            boolean isValid = true;
            if (ts < 0)  {
                outString += " timestamp out of range: " + formatTime(ts)
                                + " (" + ts + ")";
                isValid = false;
            }

            // A sample with one axis below -10 and another above 10 gets both messages.
            if(x < -10.0f || y < -10.0f || z < -10.0f) {
                outString += " g values out of range: " + x + " " + y + " " + z;
                isValid = false;
            }
            if(x > 10.0f || y > 10.0f || z > 10.0f) {
                outString += " g values out of range: " + x + " " + y + " " + z;
                isValid = false;
            }

            // Log Invalid recordings
            if(!isValid) {
                // Formatted from the raw ts, because formatFullTimestamp adds the offset itself.
                // ts is then shifted so the bracketed number matches. For ts <= 0 the formatted
                // part is "".
                String formattedTimestamp = this.formatFullTimestamp(ts);
                ts += (long)this.timeOffset;
                String timeValueString = "" + ts;
                String eventMessage = formattedTimestamp
                        + " (" + timeValueString + ")"
                        + outString
                        + "x: " + x
                        + "y: " + y
                        + "z: " + z;

                logEvent("invalid Acc sample", eventMessage);

                outString = eventMessage;
            }

        } catch(Exception e2) {
            outString = "Invalid = NA???";
        }

        return outString;
    }

    // Returns the end time of the given event, or 0 if the index is out of range
    public long getEventEnd(int eventIndex) {
        // eventIndex is compared against the long eventCount, so slots past the count are never
        // returned.
        if(eventIndex < 0 || eventIndex >= eventCount)
            return 0;

        return this.eventEnds[eventIndex];
    }

    // Returns the start time of the given event, or 0 if the index is out of range
    public long getEventStart(int eventIndex) {
        if(eventIndex < 0 || eventIndex >= eventCount)
            return 0;

        return this.eventStarts[eventIndex];
    }

    // Adds a sample; returns 1 if a rapid change of orientation was detected, else 0
    public int addSample(long ts, float x, float y, float z) {

        int eventDetected = 0;

        // Attempt to gracefully handle errors
        try {

            // The finally block still runs on these early returns, so firstSample is cleared even
            // though nothing was stored.
            if(this.debugEnabled == 1) return 0;
            if(inProgress > 0) return 0;

            inProgress = 1;

            // Ensure inits
            reset();

            // Filter datapoints
            boolean isValid = true;
            // Valid range: 0 <= ts <= maxTimestamp, and each axis within [-10, 10] g.
            if (ts < 0 || ts > maxTimestamp) isValid = false;
            else if (x < -10.0f || y < -10.0f || z < -10.0f) isValid = false;
            else if (x > 10.0f || y > 10.0f || z > 10.0f) isValid = false;

            // Init duration in ms
            int duration = 10;
            // The first sample counts as 100 ms. Later samples use the gap from the previous ts,
            // and that ts is updated even for rejected samples. A gap under 5 ms or over 200 ms
            // rejects the sample.
            if (isValid == true) {

                // Record first sample time
                if (firstSample == 1) {
                    // The first sample restarts the ring and the window at slot 0.
                    writeIndex = 0;
                    sampleCounter = 0;
                    oldestIndex = 0;
                    lastTimestamp = ts;
                    duration = 100;
                }
                // Handle subsequent records
                else {

                    // Discard non-monotonic timestamps
                    duration = (int) (ts - this.lastTimestamp);
                    // An equal or earlier timestamp is rejected, but it still becomes
                    // lastTimestamp below.
                    if (ts <= this.lastTimestamp) {
                        isValid = false;
                        duration = 30;
                    }
                }

                if (duration < 5 || duration <= 0) {
                    isValid = false;
                    duration = 30;
                }
                if (duration > 200) {

                    if (this.verbose == 1) {
                        logEvent("err_acl_data",
                                "!!!!ACCEL!!!!! nDur > 200 || nDur <= 0 => SetDur(100) nDur: " + duration + " " +
                                formatTime(ts) + " " +
                                (long) toAdjustedTime(ts));
                    }

                    // Limit duration to something "reasonable"
                    // Note, duration in ms
                    isValid = false;
                    duration = 100;
                }
            }

            // Log invalid samples
            if (isValid == false) {
                if (this.verbose == 1) {
                    logInvalidSample(ts, x, y, z);
                }

                // Even for invalid samples, update last sample timestamp
                lastTimestamp = ts;

                return 0;
            }

            timestamps[writeIndex] = ts;

            // Update sliding window for averages
            if (windowDuration < 1000) {
                // sliding window start index
                if (windowDuration == 0) {
                    // A windowDuration of 0 marks an empty window, so this slot becomes its oldest
                    // sample.
                    oldestIndex = writeIndex;
                }

                sumX += x;
                sumY += y;
                sumZ += z;
                windowDuration += duration;
                windowCount++;
            }

            // Drop the oldest samples until the window covers less than one second
            if (windowDuration >= 1000) {
                windowFilled = 1;

                // Trims from the oldest sample until the window is under one second. Example: at
                // 10 ms spacing the 100th sample makes 1000 ms, and dropping the oldest leaves 99
                // samples and 990 ms.
                while (windowDuration >= 1000 && windowCount > 0) {

                    long oldestDur = durations[(int) oldestIndex];
                    sumX -= xValues[(int) oldestIndex];
                    sumY -= yValues[(int) oldestIndex];
                    sumZ -= zValues[(int) oldestIndex];

                    windowDuration -= oldestDur;
                    windowCount--;
                    oldestIndex++;

                    if (oldestIndex > bufferSize - 1)
                        oldestIndex = 0;
                }
            }
            // Floors both at 1 so the averages never divide by zero after trimming empties the
            // window.
            if (windowCount <= 0) windowCount = 1;
            if (windowDuration <= 0) windowDuration = 1;

            avgX = sumX / windowCount;
            avgY = sumY / windowCount;
            avgZ = sumZ / windowCount;

            // Detect / Begin events
            if (windowFilled == 1) {

                avgXHistory[writeIndex] = avgX;
                avgYHistory[writeIndex] = avgY;
                avgZHistory[writeIndex] = avgZ;

                // Look back some number of samples
                // depending on frame rate
                int nFrameCount = 0;
                // Walks back from writeIndex, summing the stored durations, until they reach 1000
                // ms or 200 steps. listIndex ends about one second earlier: 100 steps at 10 ms
                // spacing. Slots never written hold 0 ms, and there the 200-step cap ends the
                // loop.
                long totalMS = 0;;
                int listIndex = writeIndex;
                while(totalMS < 1000 && nFrameCount < 200) {
                    nFrameCount++;

                    listIndex--;
                    if(listIndex < 0) listIndex += bufferSize;
                    totalMS += durations[listIndex];
                }

                // Calc dot product
                // walk history looking for compareIndex by counting down
                float avgXNow = avgXHistory[writeIndex];
                float avgYNow = avgYHistory[writeIndex];
                float avgZNow = avgZHistory[writeIndex];
                float avgXThen = avgXHistory[listIndex];
                float avgYThen = avgYHistory[listIndex];
                float avgZThen = avgZHistory[listIndex];

                // compare current to some number of prior to check for rapid angle changes
                float avgThenSquared = avgXThen * avgXThen + avgYThen * avgYThen + avgZThen * avgZThen;
                float dotProductDenom = (float) Math.sqrt((avgXNow * avgXNow + avgYNow * avgYNow + avgZNow * avgZNow)
                        * avgThenSquared);
                if (dotProductDenom <= 0) dotProductDenom = 0.00001f;

                float dotProduct = ( (avgXNow * avgXThen + avgYNow * avgYThen + avgZNow * avgZThen) / dotProductDenom );

                // lim it to 1.0
                // need to limit float loss problems...
                if(dotProduct > 1.0f) dotProduct = 1.0f;

                // The angle value runs from 0 (same direction) to 2 (opposite). Example: cos 0.95
                // gives 0.05, which is above 0.04, so an event is detected.
                float angle = 1.0f - (dotProduct < -1.0f ? -1.0f : dotProduct);
                // Average history slots are written only after windowFilled, so older slots are
                // all zero. A zero "then" vector never triggers.
                if(avgThenSquared != 0 && angle > this.angleThreshold) {
                    eventDetected = 1;
                }

                // Start new events
                if (eventDetected == 1) {

                    // First event
                    if(eventCount == 0) {
                        eventStarts[(int)eventCount] = ts;
                        eventEnds[(int)eventCount] = ts + eventDuration;
                        eventHits[(int)eventCount] = 1;
                        eventCount++;
                    }
                    else if(eventCount > 0 ) {

                        // adjust last event duration - an event is simply defined as samples
                        // in very close proximity
                        int eventIndex = (int)eventCount - 1;
                        long lastEventStart = eventStarts[eventIndex];
                        long lastEventEnd = eventEnds[eventIndex];

                        // A detection strictly inside the last event extends its end to ts +
                        // eventDuration and counts a hit. A detection past the end opens a new
                        // event, but only while fewer than maxEvents - 1 (199) exist. A ts exactly
                        // equal to the last start or end matches neither branch.
                        if (ts > lastEventStart && ts < lastEventEnd){
                            eventEnds[eventIndex] = ts + eventDuration;
                            eventHits[eventIndex]++;
                        }
                        else if (ts > lastEventEnd && eventCount < maxEvents - 1) {
                            // Start another event
                            eventStarts[(int) eventCount] = ts;
                            eventEnds[(int) eventCount] = ts + eventDuration;
                            eventHits[(int) eventCount] = 1;
                            eventCount++;
                        }
                    }

                }

            }

            // Add this sample to the colection
            xValues[writeIndex] = x;
            yValues[writeIndex] = y;
            zValues[writeIndex] = z;
            // The trimming and the look-back loop read these stored durations, so the sample is
            // stored only after detection.
            durations[writeIndex] = duration;

            // Wraps at bufferSize, so after 2048 samples the oldest slots are overwritten.
            writeIndex++;
            if (writeIndex > bufferSize - 1) writeIndex = 0;

            // Check and adjust sample counter
            if (firstSample == 1) sampleCounter = 0;
            else {
                // Counts samples after the first, wrapping to 0 at bufferSize.
                sampleCounter++;
                if (sampleCounter > bufferSize - 1) sampleCounter = 0;
            }

            // Store current timestamp for duration calcs on next iteration
            lastTimestamp = ts;
        }

        catch(Exception e) {
            e.printStackTrace();
        }

        finally {
            // Always clear the first-sample flag and release the in-progress guard
            firstSample = 0;
            inProgress = 0;
        }

        // 1 means the angle crossed the threshold, even when no event was opened or extended.
        return eventDetected;
    }

    // Logging hook; does nothing
    public void logEvent(String eventTitle, String eventDetail) {
    }

    public double toAdjustedTime(long ts) {
        return (double)ts + this.timeOffset;
    }

    public void clearInitialized() { this.initialized = 0; }

    public void setDebugEnabled(int enabled) { this.debugEnabled = enabled; }

    /**
     * Narrowing cast of the long count.
     */
    public int getEventCount() { return (int)this.eventCount; }

    // Sets how long (ms) an event is extended past each detection, functioning as a de-bounce measure
    public void setEventDuration(long duration) { if(duration >= 0 && duration <= 10 * 60 * 1000) this.eventDuration = duration; }

    public void setSensorOffset(double offset) { this.sensorOffset = offset; }

    /**
     * Milliseconds, truncated to long wherever it is added to a timestamp.
     */
    public void setTimeOffset(double offset) { this.timeOffset = offset; }

    // setAngleThreshold is a value between 0 and 2.0
    // Lower values will lead to higher sensitivity
    public void setAngleThreshold(float v) { if(!(v < 0) && !(v > 2.0f)) this.angleThreshold = v; }
}
