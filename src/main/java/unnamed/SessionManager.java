/*
 * Keeps one TimingRecord that is being filled in and a history of finished records, behind a
 * singleton that is created on first use. startSession makes a fresh record, the set methods write
 * timestamps into it, and saveCurrentSession moves it into the history and clears it. Reads and
 * writes of the history lock on a shared object, and getHistory returns a copy of the list.
 */
package unnamed;

import java.util.ArrayList;

public class SessionManager {

    /**
     * Our uniq instance of SessionManager
     */
    public static SessionManager instance;

    /**
     * Returns the singleton instance of this class.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            // getInstance is synchronized, so concurrent first calls all get the same instance.
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Lock to prevent concurrent access to history.
     */
    public final Object lock = new Object();

    /**
     * Current session timings.
     */
    public TimingRecord currentSession;

    /**
     * List of all collected timings.
     */
    public final ArrayList<TimingRecord> sessions = new ArrayList<TimingRecord>();

    /**
     * Add timings to history in thread-safe manner.
     */
    public final void addToHistory(TimingRecord record) {
        synchronized (lock) {
            sessions.add(record);
        }
    }

    public void clearHistory() {
        synchronized (lock) {
            sessions.clear();
        }
    }

    public void saveCurrentSession() {
        if (currentSession != null) {
            addToHistory(currentSession);
        }
        // The current record is cleared even when it was already null, so hasSession returns false
        // afterwards.
        currentSession = null;
    }

    public ArrayList<TimingRecord> getHistory() {
        ArrayList<TimingRecord> result = new ArrayList<TimingRecord>();
        synchronized (lock) {
            if (sessions != null) {
                // clone copies the list but not the records in it. Callers can change the returned
                // list without touching the history, while the records themselves are shared.
                result = (ArrayList<TimingRecord>) sessions.clone();
            }
            return result;
        }
    }

    public void startSession() {
        currentSession = new TimingRecord();
    }

    public boolean hasSession() {
        return currentSession != null;
    }

    /**
     * These setters need an active session; before startSession or after saveCurrentSession,
     * currentSession is null and they throw NullPointerException.
     */
    public void setDecelEndTsf(long tsfBrake) {
        currentSession.decelEndTsf = tsfBrake;
    }

    public void setDecelStartTsf(long s) {
        currentSession.decelStartTsf = s;
    }


    public void setTimerFireLocTsd(long s){
        currentSession.timerFireLocTsd = s;
    }

    public void setTimerFireLocTsf(long s){
        currentSession.timerFireLocTsf = s;
    }

    public void setTimerFireTsd(long s){
        currentSession.timerFireTsd = s;
    }
}
