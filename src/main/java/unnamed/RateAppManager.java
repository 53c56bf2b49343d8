/*
 * Decides when to show a rate-the-app prompt and records the user's answer. A lazily created
 * singleton holds a RateState stored as JSON in preferences. checkAndSchedule and recordEvent move
 * it out of its initial state, scheduling a prompt once a count reaches 10. The answer methods map
 * to actions 1 to 4 in applyAction, and shouldShowRatePrompt reports when a scheduled prompt is
 * due. Each state change is logged through PingManager and written back, and once the state
 * becomes 1 ("never"), every state-changing method leaves it unchanged.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RateAppManager {
    
    public static RateAppManager instance;
    
    /**
     * Loaded once, when the singleton is built; if nothing is stored, a fresh state is created and
     * saved.
     */
    public final RateState store = RateState.loadOrCreate();
    
    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized RateAppManager getInstance() {
        if (instance == null) {
            instance = new RateAppManager();
        }
        
        return instance;
    }
    
    public boolean shouldShowRatePrompt() {
        return RateSettings.current().isEnabled()
            && store.isDue();
    }
    
    public void checkAndSchedule() {
        // Only logged-in users are handled, and the enabled choice is logged on every such call.
        if (DeviceInfo3.isUserLoggedIn()) {
            boolean enabled = RateSettings.current().isEnabled();
            PingManager.getInstance().logMessage(PingManager.EventType.rate_app_choice, enabled ? "enabled" : "disabled");
            if (enabled) {
                DiscountItem discountItem = ServiceRegistry.INSTANCE.getDiscountsStore().getCachedDiscount().get();
                // A missing cached discount counts as 0, so the threshold is not reached.
                int count = discountItem == null ? 0 : discountItem.getCountForPackage(getAppPackage());
                store.requestRate(isThresholdReached(count));
            }
        }
    }
    
    public void recordEvent(int count) {
        if (RateSettings.current().isEnabled()) {
            // Unlike requestRate, this only leaves state 0 and never moves state 3 to 4.
            store.deferRate(isThresholdReached(count));
        }
    }
    
    /** The home screen reports the user's trip count; it counts as the rate threshold event. */
    public void setTripCount(int count) {
        recordEvent(count);
    }

    public static String getAppPackage() {
        return AppContainer.getInstance().getContext().getPackageName();
    }
    
    public final boolean isThresholdReached(int count) {
        // Counts of 10 or more reach the threshold.
        return count >= 10;
    }
    
    public void markNeverRate() {
        store.applyAction(3);
    }
    
    public void scheduleRemindSoon() {
        store.applyAction(2);
    }
    
    public void scheduleRemindLater() {
        store.applyAction(4);
    }
    
    public void markRated() {
        store.applyAction(1);
    }
    
    /**
     * When and whether the rate prompt runs: the first prompt comes firstPromptDelay seconds after
     * the threshold is reached, a "remind me" answer waits remindDelay seconds. The app config
     * carries no rate section, so these defaults apply.
     */
    public static class RateSettings {
        /**
         * Both delays are in seconds: 259200 (three days) and 604800 (seven days).
         */
        private static final RateSettings DEFAULT = new RateSettings(true, 3 * 24 * 3600L, 7 * 24 * 3600L);

        private final boolean enabled;
        private final long firstPromptDelay;
        private final long remindDelay;

        public RateSettings(boolean enabled, long firstPromptDelay, long remindDelay) {
            this.enabled = enabled;
            this.firstPromptDelay = firstPromptDelay;
            this.remindDelay = remindDelay;
        }

        public static RateSettings current() {
            return DEFAULT;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getFirstPromptDelay() {
            return firstPromptDelay;
        }

        public long getRemindDelay() {
            return remindDelay;
        }
    }

    public static class RateState {
        /**
         * The annotated names are the keys in the stored JSON, so changing them makes older saved
         * values read back as 0.
         */
        @SerializedName("state")
        public int state;
        @SerializedName("lastTime")
        public long lastTime;
        @SerializedName("schdTime")
        public long scheduledTime;
        
        public static RateState load() {
            String rawState = AppContainer.getInstance().getPreferences().getString("pr_r_u_sc_ti", null);
            // A null or empty stored string yields null; otherwise Gson parses it into a
            // RateState.
            return !TextUtils.isEmpty(rawState) ? (RateState) AppContainer.getInstance().getJsonParser().fromJson(rawState, new TypeToken<RateState>() {}.getType()) : null;
        }
        
        public static RateState loadOrCreate() {
            RateState state = load();
            if (state == null) {
                state = new RateState();
                // Saved immediately so that later loads find a stored state.
                save(state);
            }
            
            return state;
        }
        
        /**
         * Acts only in state 0: a prompt is scheduled as state 4, or the state is parked as 3. It
         * returns true when the state changed, so the caller knows to save.
         */
        public final boolean initSchedule(boolean doPrompt) {
            if (state == 0) {
                if (doPrompt) {
                    scheduledTime = computeFutureTime((int) RateSettings.current()
                            .getFirstPromptDelay());
                    state = 4;
                } else {
                    state = 3;
                }
                
                logState();
                return true;
            } else {
                return false;
            }
        }
        
        public void requestRate(boolean doPrompt) {
            if (state != 1) {
                boolean initialized = initSchedule(doPrompt);
                if (initialized) {
                    saveIfPresent(this);
                }
                
                // Reached only for a state 3 left by an earlier call. Example: a first call with
                // count 5 sets state 3, and a later call with count 12 moves it to 4, due three
                // days later.
                if (state == 3) {
                    if (doPrompt) {
                        state = 4;
                        scheduledTime = computeFutureTime((int) RateSettings.current()
                                .getFirstPromptDelay());
                        saveIfPresent(this);
                        logState();
                    }
                }
            }
        }
        
        public void deferRate(boolean doPrompt) {
            if (state != 1) {
                boolean initialized = initSchedule(doPrompt);
                if (initialized) {
                    saveIfPresent(this);
                }
            }
        }
        
        public final long computeFutureTime(int delaySec) {
            Calendar calendar = GregorianCalendar.getInstance();
            // Field 13 is Calendar.SECOND, so the delay is added in seconds to the current local
            // time.
            calendar.add(13, delaySec);
            return calendar.getTimeInMillis();
        }
        
        public void applyAction(int action) {
            // lastTime is set only here, when the user answers. Actions 1 and 3 end in state 1
            // with the schedule cleared, and 2 and 4 reschedule remindDelay seconds ahead. Any
            // other value only refreshes lastTime before logging and saving.
            if (state != 1) {
                lastTime = System.currentTimeMillis();
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            if (action == 4) {
                                scheduledTime = computeFutureTime((int) RateSettings.current()
                                        .getRemindDelay());
                                state = 4;
                            }
                        } else {
                            state = 1;
                            scheduledTime = 0;
                        }
                    } else {
                        scheduledTime = computeFutureTime((int) RateSettings.current()
                                .getRemindDelay());
                        state = 4;
                    }
                } else {
                    state = 1;
                    scheduledTime = 0;
                }
                
                logState();
                saveIfPresent(this);
            }
        }
        
        public void logState() {
            // lastTime stays 0 until the user answers, so early log lines carry that value.
            PingManager.getInstance().logMessage(PingManager.EventType.rate_app_choice, "resched, date:"
                            + DateFormatUtils.formatTime(lastTime, "yyyy-MM-dd HH:mm:ss")
                            + ", next_date:"
                            + DateFormatUtils.formatTime(scheduledTime, "yyyy-MM-dd HH:mm:ss")
                            + ", state:"
                            + stateName());
        }
        
        public static void saveIfPresent(RateState state) {
            if (state != null) {
                save(state);
            }
            
        }
        
        public static void save(RateState state) {
            AppContainer.getInstance().getPreferences().putString("pr_r_u_sc_ti",
                    AppContainer.getInstance().getJsonParser().toJson(state),
                    false);
        }
        
        public final String stateName() {
            // State 2 and any unlisted value are reported as "unknown".
            switch(state) {
                case 0:
                    return "none";
                case 1:
                    return "never";
                default:
                    return "unknown";
                case 3:
                    return "after_q";
                case 4:
                    return "sched";
            }
        }
        
        public boolean isDue() {
            // Stays true until an action changes the state or schedule.
            return state == 4 && System.currentTimeMillis() >= scheduledTime;
        }
    }
}
