package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import ai.driveway.insurance.ui.activities.main.MainActivity;
import ai.driveway.insurance.ui.tabs.home.renewal.EstimateRenewalDiscountActivity;
import com.earnix.android.drive_it.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.UnitFormatter;

/** The signed-in user's hub: MainActivity and its five tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicensedTestApplication.class)
public class MainScreenTest {
    @Rule
    public final Backend backend = new Backend();

    /** Whether a shown TextView under the view reads the text. */
    static boolean shows(View view, String text) {
        return findShown(view, text) != null;
    }

    /** The first shown TextView under the view that reads the text, or null. */
    static View findShown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Whether a control drawn as a plain shape shows its word: a shown TextView over the whole
     * shape, with room for the word, in a colour that reads on the shape.
     */
    static boolean showsWord(ImageView icon, String word) {
        if (!icon.isShown()) return false;
        ViewGroup frame = (ViewGroup) icon.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (!(frame.getChildAt(i) instanceof TextView)) continue;
            TextView text = (TextView) frame.getChildAt(i);
            if (!text.isShown() || !word.contentEquals(text.getText())) continue;
            return text.getLeft() == icon.getLeft() && text.getTop() == icon.getTop()
                    && text.getWidth() == icon.getWidth() && text.getHeight() == icon.getHeight()
                    && text.getPaint().measureText(word) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight()
                    && ColorUtils.calculateContrast(text.getCurrentTextColor(), colorOf(icon)) >= 4.5;
        }
        return false;
    }

    /** The colour that a plain shape shows: the icon's tint, else its shape's, else its background's. */
    static int colorOf(ImageView icon) {
        if (icon.getImageTintList() != null) return icon.getImageTintList().getDefaultColor();
        Drawable shape = icon.getDrawable() != null ? icon.getDrawable() : icon.getBackground();
        return shape instanceof GradientDrawable ? ((GradientDrawable) shape).getColor().getDefaultColor()
                : ((ColorDrawable) shape).getColor();
    }

    @Test
    public void signedInUserSwitchesBetweenTheFiveTabsThatShowTheEnrollment() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View root = main.getWindow().getDecorView();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.view_pager);
        Backend.waitFor("home score card", () -> shows(root, main.getString(R.string.trips_screen_scores_card_no_score_title)));
        int[] items = {R.id.action_home, R.id.action_trips, R.id.action_cars, R.id.action_policy, R.id.action_settings};
        // The header's Info shows its word on the Vehicles tab; elsewhere the word hides with the
        // icon, in the header's own colour.
        ImageView info = main.findViewById(R.id.second_icon);
        TextView infoWord = (TextView) ((ViewGroup) info.getParent()).getChildAt(1);
        int header = ((ColorDrawable) main.findViewById(R.id.layout_with_logo_toolbar).getBackground()).getColor();
        String word = main.getString(R.string.control_info_label);
        for (int i = items.length - 1; i >= 0; i--) {
            tabs.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            if (i == 2) Backend.waitFor("vehicles' Info", () -> showsWord(info, word));
            else assertTrue(!showsWord(info, word) && infoWord.getCurrentTextColor() == header);
        }
        // The tabs' icons and labels are readable on the bar, the selected tab in a colour of its own.
        int bar = ((ColorDrawable) tabs.getBackground()).getColor();
        for (ColorStateList colors : new ColorStateList[] {tabs.getItemIconTintList(), tabs.getItemTextColor()}) {
            int selected = colors.getColorForState(new int[] {android.R.attr.state_checked}, 0);
            assertTrue(selected != colors.getDefaultColor() && ColorUtils.calculateContrast(selected, bar) >= 4.5
                    && ColorUtils.calculateContrast(colors.getDefaultColor(), bar) >= 4.5);
        }
        // The stand-in's enrollment: its vehicles, the policy's insured driver and agent, the user's own
        // details; and the policy's contact and claim sections.
        Backend.waitFor("enrollment data", () -> shows(root, "Toyota Corolla") && shows(root, "POL-778812")
                && shows(root, "Morgan Ruiz") && shows(root, "dana.keller@example.com")
                && shows(root, main.getString(R.string.contact_us_chat_button_label))
                && shows(root, main.getString(R.string.policy_report_claim_call_label)));
        // The contact card's Info opens its explanation.
        ImageView contactInfo = main.findViewById(R.id.contact_us_card).findViewById(R.id.info_icon);
        assertTrue(showsWord(contactInfo, main.getString(R.string.control_info_label)));
        contactInfo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.contact_us_popup_title)));
    }

    @Test
    public void homeCardsShowDiscountAndDriversAndOpenTheRenewalEstimate() throws Exception {
        Intent start = Onboarding.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View root = main.getWindow().getDecorView();
        // The stand-in's discount for the enrollment, and each driver on the leaderboard by initials.
        Backend.waitFor("discount and drivers", () -> shows(root, "20%") && shows(root, "DK") && shows(root, "AK"));
        // The stand-in's discount is a scored one: its card shows too.
        Backend.waitFor("scored discount", () -> main.findViewById(R.id.discount_with_scores_container).getVisibility() == View.VISIBLE);
        // The discount card's Info and the score header's More show their words; More keeps its word
        // as it opens the score's explanation.
        assertTrue(showsWord(main.findViewById(R.id.discount_container).findViewById(R.id.info_icon), main.getString(R.string.control_info_label)));
        ImageView more = main.findViewById(R.id.header_button_view);
        assertTrue(showsWord(more, main.getString(R.string.control_more_label)));
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(main.findViewById(R.id.score_header_details), main.getString(R.string.trips_screen_scores_card_general_explanation_text))
                && showsWord(more, main.getString(R.string.control_more_label)));
        // AK has no trips: the avatar beside the empty bar is drawn whole.
        ArrayList<View> avatar = new ArrayList<>();
        main.findViewById(R.id.home_distraction_drivers_container).findViewsWithText(avatar, "AK", View.FIND_VIEWS_WITH_TEXT);
        Rect drawn = new Rect(0, 0, avatar.get(0).getWidth(), avatar.get(0).getHeight());
        avatar.get(0).requestRectangleOnScreen(drawn, true);
        assertTrue(avatar.get(0).getGlobalVisibleRect(drawn) && drawn.width() == avatar.get(0).getWidth());
        Button button = findButton(main.findViewById(R.id.discount_container), main.getString(R.string.uia2_estimate_renewal_button));
        Backend.waitFor("estimate button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent renewal = shadowOf(main).getNextStartedActivity();
        assertEquals(EstimateRenewalDiscountActivity.class.getName(), renewal.getComponent().getClassName());
        EstimateRenewalDiscountActivity screen = Robolectric.buildActivity(EstimateRenewalDiscountActivity.class, renewal).setup().get();
        // The renewal estimate lists the policy's drivers.
        Backend.waitFor("renewal participants", () -> shows(screen.getWindow().getDecorView(), "Dana")
                && shows(screen.getWindow().getDecorView(), "Alex"));
        // A qualifying estimate (five trips, fewer than the stand-in's six for a stable one): its
        // percentage, its text and the day it was last updated, today's trip.
        Backend.waitFor("qualifying estimate", () -> shows(screen.getWindow().getDecorView(), "14.1%")
                && shows(screen.getWindow().getDecorView(), screen.getString(R.string.estimated_discount_screen_renewal_preview_card_explanation_text1)));
        assertEquals(UnitFormatter.Companion.getInstance().format(new Date()),
                ((TextView) screen.findViewById(R.id.renewal_preview_last_update)).getText().toString());
    }

    /**
     * The device set up as the SDK asks (its battery charged), but in power saving mode and with Wi-Fi
     * off (Wi-Fi scanning stays available): the power-saving prompt leads to the battery saver; with
     * power saving then off, the Wi-Fi prompt leads to the Wi-Fi panel.
     */
    @Test
    public void powerSavingAndWifiPromptsLeadToTheirSettings() throws Exception {
        Intent start = Onboarding.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // As the SDK asks: motion granted, battery use not optimised, network location on, permissions kept.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(power).setIsPowerSaveMode(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS,
                AccountAndHealthTest.answerHealthDialog(start, R.string.power_save_mode_popup_generic_title).getAction());
        shadowOf(power).setIsPowerSaveMode(false);
        assertEquals(Settings.Panel.ACTION_WIFI,
                AccountAndHealthTest.answerHealthDialog(start, R.string.main_screen_home_popup_wifi_title).getAction());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
