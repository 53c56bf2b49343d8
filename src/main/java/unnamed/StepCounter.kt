/*
 * Watches a cumulative step-count stream and tells a listener once enough steps fall inside a
 * sliding time window. subscribe feeds StepSensorEvents into handleEvent: START resets the
 * baseline, UPDATE turns each count increase into per-step intervals, STOP logs totals.
 * onStepUpdate trims the interval list to the configured window and, when at least minSteps
 * remain, calls onStepThreshold with a back-dated time and clears the list.
 */
package unnamed

import unnamed.PingManager.EventType
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Utility for counting steps in source
 */
class StepCounter(config: ConfigSettings) {

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    private val clock = Clock.getInstance()
    private val logger = PingManager.instance

    private var startTime = 0L
    /**
     * -1 means no baseline count yet; start resets it, so the first update after start only
     * records a baseline.
     */
    private var lastSteps = -1f
    private var lastTimestamp = 0L
    private var stepDetected = false
    private var totalSteps = 0
    private val stepIntervals = ArrayList<Long>()
    private val minStepCount = config.tripDetection.stepCountConfig.minSteps
    private val windowMillis = TimeUnit.SECONDS.toMillis(config.tripDetection.stepCountConfig.windowSeconds)
    private val startSensorRate = 44
    private val idleSensorRate = 40
    private val activeSensorRate = 92
    private var listener : StepListener? = null

    interface StepListener {
        fun onStepThreshold(timestamp : Long)
    }

    fun onStepUpdate(through : Int, timestamp : Long){
        if(lastSteps < 0) {//first update, no time elapsed
            lastTimestamp = timestamp
            lastSteps = through.toFloat();
            return
        }

        val steps = through.toFloat() - lastSteps
        totalSteps += steps.toInt()

        lastSteps = through.toFloat();
        // The timestamp gap is divided by 1,000,000 and then compared against windowMillis, so
        // intervals below are on that scale.
        val delta = (timestamp - lastTimestamp)/1000000
        lastTimestamp = timestamp

        if(delta <= 0) return //we haven't really moved on

        if(steps <= 0) return

        // The gap is split evenly over the new steps with integer division: 3 steps over 1000 give
        // three intervals of 333.
        val interval = delta/steps.toLong()
        for (i in 0 until steps.toInt()){
            stepIntervals.add(interval)
        }


        //find where the newest intervals reach the time window
        var windowStart = -1
        var duration = 0L
        var previousDuration = 0L
        // Sums from the newest interval backwards and stops at index 1. With window 10000 and
        // intervals [a, 4000, 4000, 4000]: 4000, 8000, then 12000 at index 1, so windowStart is 1,
        // duration stays 8000, and removing indices 0..1 leaves the two newest intervals.
        for (i in stepIntervals.size-1 downTo 1){
            val next = duration + stepIntervals[i]
            if(next >= windowMillis){
                windowStart = i
                break
            }
            previousDuration = duration
            duration = next
        }
        //no full window: the last interval added is not counted
        if(windowStart < 0) duration = previousDuration

        if(windowStart >= 0) {
            for(i in 0..windowStart){//remove the windowed intervals
                stepIntervals.removeAt(0)
            }
        }

        if(stepIntervals.size >= minStepCount) { //above threshold
            //adjust the step time
            val threshold = ElapsedClock.elapsedMillis() - min(windowMillis, duration) - 10*1000
            stepDetected = true
            logger.logMessage(EventType.step_detector, "count: ${stepIntervals.size} per $duration")
            stepIntervals.clear()
            listener?.onStepThreshold(threshold)
        }

    }

    fun handleEvent(event : StepSensorEvent){
        when(event.type){
            LocationServiceControl.ServiceAction.START -> start()
            LocationServiceControl.ServiceAction.STOP -> stop()
            LocationServiceControl.ServiceAction.UPDATE -> {
                val through = event.count
                val timestamp = event.timestamp
                if(through != null && timestamp != null)
                    //update for each
                    onStepUpdate(through.toInt(), timestamp.toLong())
                //store and check the intervals
            }
        }
    }

    fun start(){
        startTime = clock.currentTimeMillis()
        lastSteps = -1f
        stepIntervals.clear()
        setSensorDelay(startSensorRate, 300)
    }

    fun stop() {
        // start does not clear stepDetected, so once a threshold fires every later stop picks the
        // active rate.
        if(stepDetected)
            setSensorDelay(activeSensorRate, 2000)
        else
            setSensorDelay(idleSensorRate, 300)

        logger.logMessage(EventType.step_detector,
            "det:$stepDetected, t_count: $totalSteps, " +
                    "t_duration: ${(clock.currentTimeMillis() - startTime)/1000}s")
    }

    private fun onStepEvent(event : StepSensorEvent){
        handleEvent(event)
    }

    private fun onStepError(e : Throwable){
        stop()
    }

    private fun onStepComplete(){
        stop()
    }

    fun dispose(){
        disposables.dispose()
    }

    private fun setSensorDelay(rate : Int, delay : Int){

    }

    fun setListener(listener : StepListener){
        this.listener = listener
    }

    fun subscribe(stepDataSource: LocationServiceControl){
        // Subscription and observation both use the io scheduler, so listener calls happen off the
        // main thread; stream errors and completion both end in stop.
        disposables.add(stepDataSource.getStateFlow()
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe( { event -> this.onStepEvent(event) }
                ,{ e -> this.onStepError(e) }) { this.onStepComplete() })
    }

    companion object {

    }
}
