/*
 * Downsamples three-axis sensor readings to a minimum spacing held in a per-stream
 * FrequencyThreshold. A reading at least threshold after the previous one passes through
 * unchanged. Closer readings are added to a time-weighted running sum, and once their accumulated
 * span reaches the threshold their weighted average is emitted and the accumulator is reset. The
 * threshold object carries all state between calls, so each stream needs its own instance.
 */
package unnamed

import unnamed.SensorSampler.FrequencyThreshold

class FrequencyFilter  : Resampler {

    override fun resample(freqThd: FrequencyThreshold , ts: Long,
                              tsc: Long, tsd: Long, values: FloatArray): ResampledSample? {
        var sample: ResampledSample? = null
        val tsDelta = ts - freqThd.lastDeliveryTime//from the last delivery

        if(tsDelta >= freqThd.threshold){ //above the freq threshold
            freqThd.lastDeliveryTime = ts
            sample = ResampledSample(ts, tsc, tsd, values.clone())
        }else{
            freqThd.lastSampleTime += tsDelta //accumulate sample delta

            //keep track of times
            if(freqThd.sampleTime == 0L){
                freqThd.sampleTime = tsc
                freqThd.deliveryTime = tsd
            }
            freqThd.values[0] += values[0]*tsDelta
            freqThd.values[1] += values[1]*tsDelta
            freqThd.values[2] += values[2]*tsDelta

            //check the new delta to see if we pushed over the min threshold
            if(freqThd.lastSampleTime >= freqThd.threshold){
                freqThd.values[0] = freqThd.values[0] / freqThd.lastSampleTime
                freqThd.values[1] = freqThd.values[1] / freqThd.lastSampleTime
                freqThd.values[2] = freqThd.values[2] / freqThd.lastSampleTime
                // Emitted timestamps are the rounded-up midpoint of the first buffered and the
                // current reading, e.g. tsc 100 and 103 give (100+103+1)/2 = 102.
                sample = ResampledSample(ts, (tsc + freqThd.sampleTime + 1) / 2,
                        (tsd + freqThd.deliveryTime + 1) / 2,
                        freqThd.values.clone())
                freqThd.lastSampleTime = 0
                freqThd.values[0] = 0f
                freqThd.values[1] = 0f
                freqThd.values[2] = 0f
                freqThd.deliveryTime = 0
                freqThd.sampleTime = 0
            }

            freqThd.lastDeliveryTime = ts
        }
        return sample;
    }


}
