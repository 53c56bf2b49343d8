/*
 * Keeps one survey's config JSON, its display count and its last display time in the survey_pref
 * SharedPreferences file, and decides when to prompt the user with that survey. saveSurveyData
 * stores fresh JSON and resets the counters. maybeShowSurvey asks shouldShowSurvey, which needs a
 * parsable config, a count below the configured maximum and more than the configured interval
 * since the last display, then shows the dialog and records the display. Each dialog button logs a
 * ping, schedules a survey update outside debug mode and tracks analytics; the positive button
 * also opens the survey link and pushes the count past the maximum.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.pririvia.frms.datasource.wrk.FrmsWorkScheduler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.TimeUnit;

public class SurveyManager {

    /**
     * Removes all three keys in one edit, so the next load returns null and both counters read as
     * zero.
     */
    public static void clearSurveyState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("survey_data_key");
        edit.remove("last_display_date_key");
        edit.remove("displayed_count_key");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads that follow already see the removal.
        edit.apply();
    }

    public static int getDisplayedCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        return prefs.getInt("displayed_count_key", 0);
    }

    public static long getLastDisplayDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        // Zero when never shown; elapsed time then equals the whole current epoch time, so only
        // the count can hold back the first display.
        return prefs.getLong("last_display_date_key", 0L);
    }

    public static boolean shouldShowSurvey(Context context) {
        SurveyConfig config = loadSurveyConfig(context);
        if (config == null) return false;
        int count = getDisplayedCount(context);
        // Example: with a maximum of 3, a count of 3 stops here, as does the maximum + 1 written
        // by the positive button.
        if (count >= config.getMaxDisplayCount()) return false;
        long lastDate = getLastDisplayDate(context);
        long elapsed = System.currentTimeMillis() - lastDate;
        long interval = TimeUnit.MINUTES.toMillis(config.getIntervalMinutes());
        // Strictly greater: with a 60-minute interval, a survey shown exactly 3,600,000 ms ago is
        // not yet due.
        return elapsed > interval;
    }

    /**
     * Returns null when no JSON is stored, when it is empty, or when Gson rejects its syntax; in
     * that last case the error is only printed.
     */
    public static SurveyConfig loadSurveyConfig(Context context) {
        SurveyConfig config = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
            String json = prefs.getString("survey_data_key", null);
            if (!TextUtils.isEmpty(json)) {
                config = new Gson().fromJson(json, SurveyConfig.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Shows a dialog that cannot be cancelled, with one color span over the whole message; config
     * and its message must be non-null.
     */
    public static void showSurveyDialog(final Context context, final SurveyConfig config, final boolean isDebug) {
        String message = config.getMessage();
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);
        spannable.setSpan(new ForegroundColorSpan(-7829368), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialogBuilder(context, true)
                .setTitle(config.getTitle())
                .setMessage(spannable)
                .setCancelable(false)
                .setPositiveButton(config.getPositiveLabel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Taking the survey pushes the count past the limit so it is not shown again
                        int newCount = config.getMaxDisplayCount() + 1;
                        setDisplayedCount(context, newCount);

                                                // The ping detail ends in y here and in n for the
                                                // negative button, so logs tell the two answers
                                                // apart.
                                                String details = "id: " + config.getId() + " taken y";
                        PingManager.getInstance().logMessage(PingManager.EventType.survey_link, details);

                        if (!isDebug) {
                            // Dialogs opened in debug mode skip scheduling; this button passes 0
                            // and the negative one passes 2.
                            FrmsWorkScheduler.scheduleSurveyUpdate(config.getKey(), 0, System.currentTimeMillis());
                        }

                        ServiceRegistry.INSTANCE.getAnalyticsService()
                                .trackEvent(AnalyticsEvent.Type.user_action, "home", "feedback", "tap", "survey_yes_tapped");

                        // If no activity can open the link, the exception is printed and nothing
                        // else happens; count, ping and schedule are already recorded.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(config.getLink()));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(config.getNegativeLabel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                                                // The count is left unchanged here, so after a
                                                // negative answer the survey can appear again once
                                                // the interval passes, until the maximum is reached.
                                                String details = "id: " + config.getId() + " taken n";
                        PingManager.getInstance().logMessage(PingManager.EventType.survey_link, details);

                        if (!isDebug) {
                            FrmsWorkScheduler.scheduleSurveyUpdate(config.getKey(), 2, System.currentTimeMillis());
                        }

                        ServiceRegistry.INSTANCE.getAnalyticsService()
                                .trackEvent(AnalyticsEvent.Type.user_action, "home", "feedback", "tap", "survey_no_tapped");
                    }
                })
                .show();

        // Tracked as soon as show returns, before any button is tapped.
        ServiceRegistry.INSTANCE.getAnalyticsService()
                .trackEvent(AnalyticsEvent.Type.app_action, "home", "feedback", "prompt", "survey_appeared");
    }

    public static void saveSurveyData(Context context, String surveyJson) {
        // Clearing first means a new survey starts with count 0 and last display 0, so it is due
        // at once.
        clearSurveyState(context);
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        prefs.edit().putString("survey_data_key", surveyJson).apply();

        // Reparses the stored JSON only to log the id and the earliest display time, for example
        // now + 3,600,000 ms for a 60-minute interval.
        SurveyConfig config = loadSurveyConfig(context);
        if (config != null) {
            long now = System.currentTimeMillis();
            long displayTime = now + TimeUnit.MINUTES.toMillis(config.getIntervalMinutes());
                        String details = "saved, id:" + config.getId()
                    + ", display after " + DateFormatUtils.formatTime(displayTime, "MM-dd-yyyy,HH:mm:ss")
                    + ", displayed on 0, disp cnt 0";
            PingManager.getInstance().logMessage(PingManager.EventType.survey_link, details);
        }
    }

    public static void putDisplayedCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        prefs.edit().putInt("displayed_count_key", count).apply();
    }

    public static void putLastDisplayDate(Context context, long date) {
        SharedPreferences prefs = context.getSharedPreferences("survey_pref", 0);
        prefs.edit().putLong("last_display_date_key", date).apply();
    }

    public static void maybeShowSurvey(Context context) {
        if (shouldShowSurvey(context)) {
            // shouldShowSurvey just parsed the same stored JSON, so this load is expected to give
            // a config.
            SurveyConfig config = loadSurveyConfig(context);
            int count = getDisplayedCount(context);
            // Passes isDebug as false, so button taps here do schedule updates.
            showSurveyDialog(context, config, false);
            // Count and time are written right after the dialog is shown but before any tap, so a
            // positive tap later overwrites this count with the maximum + 1.
            putDisplayedCount(context, count + 1);
            putLastDisplayDate(context, System.currentTimeMillis());

            long now = System.currentTimeMillis();
            long displayTime = now + TimeUnit.MINUTES.toMillis(config.getIntervalMinutes());
                        String details = "saved, id:" + config.getId()
                    + ", display after " + DateFormatUtils.formatTime(displayTime, "MM-dd-yyyy,HH:mm:ss")
                    + ", displayed on " + DateFormatUtils.formatTime(System.currentTimeMillis(), "MM-dd-yyyy,HH:mm:ss")
                    + ", disp cnt " + (count + 1);
            PingManager.getInstance().logMessage(PingManager.EventType.survey_link, details);
        }
    }

    /**
     * Plain alias of putDisplayedCount, called by the positive button.
     */
    public static void setDisplayedCount(Context context, int count) {
        putDisplayedCount(context, count);
    }

    /**
     * Only asks FrmsWorkScheduler to schedule a survey fetch, passing true.
     */
    public static void setLoggingEnabled() {
        FrmsWorkScheduler.scheduleSurveyFetch(true);
    }
}
