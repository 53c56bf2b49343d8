package unnamed

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * App usage sessions: a session runs from the first live activity to the last one destroyed
 * (BackgroundStateObserver). Each finished session is logged as a ping and kept for the trip
 * that was recording meanwhile.
 */
class SessionTracker private constructor() {

    /** One app session: wall start (ms) and duration (ms). */
    class SessionInfo(
        @SerializedName("start") val start: Long,
        @SerializedName("duration") val duration: Long,
    )

    /** The service finished sessions are handed to; it records them on its own thread. */
    class Service {
        private val schedulerHandler: Handler by lazy {
            Handler(HandlerThread("session-tracker").apply { start() }.looper)
        }

        fun getScheduler(): Handler = schedulerHandler
    }

    class Host {
        @JvmField
        val service = Service()
    }

    @JvmField
    val host = Host()

    private var startWall = 0L
    private var startElapsed = 0L
    private val finished = ArrayList<SessionInfo>()

    @Synchronized
    fun start(context: Context) {
        startWall = System.currentTimeMillis()
        startElapsed = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun stop(context: Context) {
        if (startElapsed == 0L) return
        val duration = SystemClock.elapsedRealtime() - startElapsed
        startElapsed = 0L
        // Recorded on the service's thread (TimedRunnable posts a TimedTask there).
        TimedRunnable(this, startWall, duration).run()
    }

    /** Keeps a finished session and logs it; TimedTask calls this on the scheduler's thread. */
    @Synchronized
    fun record(start: Long, duration: Long) {
        val session = SessionInfo(start, duration)
        finished.add(session)
        PingManager.getInstance().logMessage(
            PingManager.EventType.debug,
            JSONObject().put("app_session_start", session.start).put("duration", session.duration).toString()
        )
    }

    /** Sessions finished since the last call, oldest first. */
    @Synchronized
    fun drainSessions(): List<SessionInfo> {
        val list = ArrayList(finished)
        finished.clear()
        return list
    }

    companion object {
        private val instance = SessionTracker()

        @JvmStatic
        fun getInstance(): SessionTracker = instance
    }
}
