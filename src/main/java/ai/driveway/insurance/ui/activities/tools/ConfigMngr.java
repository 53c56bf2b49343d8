/*
 * Shows the app or core configuration as indented JSON in a scrolling text view, with a search box
 * that highlights one match at a time and scrolls to it. loadConfig reads the chosen text,
 * pretty-prints it into configText and, after a delay, calls refreshHighlight, which rebuilds the
 * wrapped-line table from computeLines and re-applies highlightMatch. The search listener and the
 * arrow buttons share searchQuery, matchOffsets and matchIndex, and updateMatchCount shows their
 * state. A remote update button asks for a fresh config, and a broadcast receiver registered
 * between onResume and onPause reloads the view when an update succeeds.
 */
package ai.driveway.insurance.ui.activities.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppContainer;
import unnamed.BroadcastSender;
import unnamed.ConfigManager;
import unnamed.MessageToast;
import unnamed.ServiceLocator3;

public class ConfigMngr extends Activity {
    /**
     * Selected kind; the radio buttons set it, and the update button and the update receiver read
     * it.
     */
    public ConfigType configKind = ConfigType.APP;
    public TextView configDetailsView;
    public TextView configView;
    /**
     * Pretty-printed JSON currently shown; every search and highlight offset refers to this
     * string, and loadConfig recomputes matchOffsets whenever it replaces it.
     */
    public String configText = "";
    public RadioButton appButton;
    public RadioButton coreButton;
    public EditText searchField;
    public String searchQuery;
    /**
     * Start offsets from findIndexes for searchQuery; null means no active search, which
     * loadConfig and the arrow buttons check before using it.
     */
    public int[] matchOffsets;
    /**
     * Position within matchOffsets, kept between 0 and length - 1 by the arrows and reset to 0
     * whenever the offsets are recomputed.
     */
    public int matchIndex = 0;
    public TextView matchCountView;
    public ScrollView scrollContainer;

    /**
     * Runs after layout: rebuilds lines with the view's measured width, then re-applies the
     * current highlight. An offset of 0 is skipped, matching highlightMatch, which treats it as no
     * match.
     */
    private void refreshHighlight() {
        lines = computeLines(configView, configText);
        if (matchOffsets != null && matchOffsets.length > 0) {
            if (matchOffsets[matchIndex] > 0) {
                highlightMatch(matchOffsets[matchIndex], searchQuery);
            }
        }
    }

    // Returns the start offsets of every occurrence of p in s.
    public static int[] findIndexes(String s, String p) {
        int ln = p.length();
        // Sized to the text length as an upper bound on the match count; copyOf trims it to the o
        // entries filled.
        int[] out = new int[s.length()];
        int o = 0;
        int j = 0;
        // Each pass finds the next match in the remaining text, records it shifted by j
        // (characters already cut off), then cuts past the match, so matches never overlap. For s
        // = "abcab", p = "ab": i = 0 gives 0 and j = 2, then in "cab" i = 1 gives 1 + 2 = 3;
        // result [0, 3].
        while (s.contains(p)) {
            int i = s.indexOf(p);
            out[o] = i + j;
            j += i + ln;
            s = s.substring(s.indexOf(p) + ln);
            o++;
        }
        return Arrays.copyOf(out, o);
    }

    /**
     * Wrapped-line table from computeLines, used by highlightMatch to pick a scroll position;
     * rebuilt in refreshHighlight.
     */
    public ArrayList<LineInfo> lines = new ArrayList<>();

    private void onAppButtonClick(View view) {
        coreButton.setChecked(false);
        configKind = ConfigType.APP;
        loadConfig(ConfigType.APP);
    }

    private void onCoreButtonClick(View view) {
        appButton.setChecked(false);
        configKind = ConfigType.CORE;
        loadConfig(ConfigType.CORE);
    }

    /**
     * Scrolls to the top, then reads the stored text for TYPE. Empty text leaves the view,
     * configText and the match state untouched and schedules no refresh.
     */
    public final void loadConfig(ConfigType TYPE) {
        scrollContainer.scrollTo(0, 0);
        String text;
        if (TYPE == ConfigType.APP) {
            text = loadAppConfigText();
        } else {
            text = loadCoreConfigText();

        }
        if (!TextUtils.isEmpty(text)) {
            try {
                // Indent of 5 per level. If parsing fails, configText and the view keep their
                // previous content; a missing info object or config_ver only skips the version
                // label, since configText is already set by then.
                JSONObject cnf = new JSONObject(text);
                configText = cnf.toString(5);
                configView.setText(configText);
                // An active search is matched again in the new text, before any arrow tap uses it.
                if (matchOffsets != null && searchQuery != null) {
                    matchOffsets = findIndexes(configText, searchQuery);
                    matchIndex = 0;
                    updateMatchCount();
                }
                JSONObject info = cnf.getJSONObject("info");
                configDetailsView.setText("VER: " + info.getString("config_ver"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Wait for layout so line widths can be measured.
            configView.postDelayed(() -> refreshHighlight(), 1200);
        }
    }

    /**
     * Shows the 1-based position, e.g. matchIndex 2 of 5 offsets gives "3/5"; null or empty
     * offsets show "0/0".
     */
    public final void updateMatchCount() {
        if (matchOffsets != null && matchOffsets.length > 0) {
            matchCountView.setText(matchIndex + 1 + "/" + matchOffsets.length);
        } else {
            matchCountView.setText("0/0");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configView and the views bound in bindViews must exist before loadConfig, which uses
        // scrollContainer and configDetailsView; the receiver is created here so onResume has one
        // to register.
        setContentView(R.layout.cnf_mng);
        configView = findViewById(R.id.cnf_view);
        bindViews();
        createUpdateReceiver();
        loadConfig(ConfigType.APP);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so update broadcasts are handled only between
        // resume and pause.
        if (updateReceiver != null)
            BroadcastSender.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction("action.cnfg.mng.resp.app.upd");
        intent_filter.addAction("action.cnfg.mng.resp.core.upd");
        BroadcastSender.getInstance(this).registerReceiver(updateReceiver, intent_filter);
    }

    // Maps each line start offset to the number of extra wrapped rows before it.
    public final ArrayList<LineInfo> computeLines(TextView view, String config) {
        // Each entry spans from one newline to the next, so the text before the first newline and
        // after the last one is never measured.
        ArrayList<LineInfo> lines = new ArrayList<>();
        int[] indexes = findIndexes(config, "\n");
        int ln = -8;
        for (int i = 0; i < indexes.length - 1; i = i + 1) {
            String line = config.substring(indexes[i], indexes[i + 1]);
            float lineW = view.getPaint().measureText(line);
            if (lineW >= view.getMeasuredWidth())
                ln += (int) Math.floor(lineW / (float) view.getMeasuredWidth());

            lines.add(new LineInfo(indexes[i], ln));
        }
        return lines;
    }

    /**
     * Offsets of 0 or less, or a null query, show the plain configText. Otherwise the match gets a
     * background colour, bold and a 17sp size, and the view scrolls to it.
     */
    public final void highlightMatch(int startIndex, String slice) {
        if (startIndex <= 0) {
            configView.setText(configText);
        } else {
            if (slice == null) {
                configView.setText(configText);
                return;
            }
            Spannable sText = new SpannableString(configText);
            sText.setSpan(new BackgroundColorSpan(Color.parseColor("#88be29ec")),
                    startIndex, startIndex + slice.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sText.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + slice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sText.setSpan(new AbsoluteSizeSpan(spToPx(17, this)), startIndex, startIndex + slice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            configView.setText(sText);
            // Since newline offsets rise, the loop stops at the first entry at or after the match,
            // the newline ending the match's line, and loff is its position plus its row count; if
            // none is found loff stays 0. Entry 20 with lineIndex -6 gives loff 14 and a scroll of
            // 14 line heights; a negative sum scrolls to the top.
            int loff = 0;
            for (int j = 0; j < lines.size() - 1; j += 1) {
                if (lines.get(j).startOffset >= startIndex) {
                    if (startIndex < lines.get(j + 1).startOffset) {
                        loff = j + lines.get(j).lineIndex;
                        break;
                    }
                }
            }
            if (loff >= 0) {
                int baseLineHeight = configView.getLineHeight();
                scrollContainer.scrollTo(0, baseLineHeight * loff);
            } else {
                scrollContainer.scrollTo(0, 0);
            }

        }
    }

    /**
     * One row of the wrapped-line table: startOffset is a newline's position in configText and
     * lineIndex the running row count computeLines held there.
     */
    public static class LineInfo {
        public LineInfo(int startOffset, int lineIndex) {
            super();
            this.startOffset = startOffset;
            this.lineIndex = lineIndex;

        }

        public int startOffset = 0;
        public int lineIndex = 0;
    }

    /**
     * The app button starts checked to match the default configKind; each click handler unchecks
     * the other button itself.
     */
    public final void bindRadioButtons() {
        appButton = findViewById(R.id.app_cnf_btn);
        appButton.setChecked(true);
        appButton.setOnClickListener(v -> onAppButtonClick(v));
        coreButton = findViewById(R.id.core_cnf_btn);
        coreButton.setOnClickListener(v -> onCoreButtonClick(v));
    }

    public final void bindViews() {
        searchField = findViewById(R.id.search_view);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at the first match. A non-empty query recomputes the offsets
                // and highlights the first one when it lies past offset 0; clearing the box drops
                // the search and restores the plain text.
                matchIndex = 0;
                if (s.toString().length() > 0) {
                    searchQuery = s.toString();
                    matchOffsets = findIndexes(configText, searchQuery);
                    if ((matchOffsets.length > 0) && (matchOffsets[matchIndex]) > 0) {
                        highlightMatch(matchOffsets[matchIndex], searchQuery);
                    }
                } else {
                    matchOffsets = null;
                    configView.setText(configText);
                }
                updateMatchCount();
            }
        });
        configDetailsView = findViewById(R.id.config_details);
        scrollContainer = findViewById(R.id.scroll_container);
        matchCountView = findViewById(R.id.found_vals);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only when a search is active and not already at the first match; the
                // count is refreshed either way.
                if ((matchOffsets != null) && matchIndex > 0) {
                    matchIndex--;
                    highlightMatch(matchOffsets[matchIndex], searchQuery);
                }
                updateMatchCount();
            }
        });

        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward only up to the last offset, so matchIndex never passes
                // matchOffsets.length - 1.
                if ((matchOffsets != null) && matchIndex < matchOffsets.length - 1) {
                    matchIndex += 1;
                    highlightMatch(matchOffsets[matchIndex], searchQuery);
                }
                updateMatchCount();
            }
        });
        findViewById(R.id.update_rmt_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a remote update of the selected kind, passing false and true as given.
                // Both callbacks are empty, so the screen reacts to the result only through
                // updateReceiver.
                if (configKind == ConfigType.APP) {
                    AppContainer.getInstance().getAppConfig().requestUpdate(false, true, new AppConfig.UpdateListener() {
                        @Override
                        public void onUpdated() {
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    ServiceLocator3.configController.fetchConfig(false, true, new ConfigManager.UpdateCallback() {
                        @Override
                        public void onUpdated() {

                        }

                        @Override
                        public void onFailed(int status) {

                        }
                    });
                }
            }
        });
        bindRadioButtons();
    }

    /**
     * Converts sp to pixels with the device's display metrics, truncating the fraction;
     * highlightMatch uses it for the 17sp match size.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Which source loadConfig reads: APP from the app container's config, CORE from the config
     * controller's stored text.
     */
    public enum ConfigType {
        APP,
        CORE
    }

    public String loadCoreConfigText() {
        return ServiceLocator3.configController.readStoredConfig();
    }

    public static String loadAppConfigText() {
        return AppContainer.getInstance().getAppConfig().getConfigJson();
    }

    public BroadcastReceiver updateReceiver;

    public final void createUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored. Both actions carry an updated flag,
                // defaulting to false, and an err_msg shown on failure; on success the currently
                // selected kind is reloaded, which need not be the kind that was updated.
                if (intent.getAction() == null)
                    return;
                if (intent.getAction().equals("action.cnfg.mng.resp.app.upd")) {
                    boolean updated = intent.getBooleanExtra("updated", false);
                    String errMessage = intent.getStringExtra("err_msg");
                    if (updated) {
                        MessageToast.makeText(ConfigMngr.this, "App Config Successfully Updated!!", 1).show();
                        loadConfig(configKind);
                    } else {
                        MessageToast.makeText(ConfigMngr.this, "App Config Update Failed! : " + errMessage, 1).show();
                    }
                } else if (intent.getAction().equals("action.cnfg.mng.resp.core.upd")) {
                    boolean updated = intent.getBooleanExtra("updated", false);
                    String errMessage = intent.getStringExtra("err_msg");
                    if (updated) {
                        MessageToast.makeText(ConfigMngr.this, "Core Config Successfully Updated!!", 1).show();
                        loadConfig(configKind);
                    } else {
                        MessageToast.makeText(ConfigMngr.this, "Core Config Update Failed! : " + errMessage, 1).show();
                    }
                }
            }
        };
    }
}
