/*
 * Shows the account-closed screen: onCreate logs the screen view, sets up the window, stores
 * screen state 0 with ScreenRouter, fills the texts and calls LocationUtils.stopTracking. The
 * texts come from a JSON message in the intent, with built-in strings as a fallback for one error
 * code. The OK button passes screen 0 to ScreenRouter and finishes this activity.
 */
package ai.driveway.insurance.ui.activities.closeAccount;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ContextWrapperProvider;
import unnamed.LocationUtils;
import unnamed.ScreenRouter;
import unnamed.WindowUtils;

public class ClosedAccountActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      trackScreen("account_closed", "onboarding");

      setContentView(R.layout.activity_close_account);

    WindowUtils.setupWindow(this, false);

    ScreenRouter.saveScreenState(0);

    populateViews();
    LocationUtils.stopTracking();
  }

  public final void populateViews() {

    TextView cloudAccountTitleTextView = findViewById(R.id.closed_reason_title);
    TextView cloudAccountBodyTextView = findViewById(R.id.closed_reason_body);
    Button   cloudAccountButton = findViewById(R.id.button_ok);
    cloudAccountButton.setOnClickListener(this::onOkClicked);

    String json = getIntent().getStringExtra("message_json");
    String errorCode = getIntent().getStringExtra("error_code");

    // With no message_json extra (null or empty), nothing is set and the layout's own texts
    // remain.
    if (!TextUtils.isEmpty(json)) {
      try {
        JSONObject obj = new JSONObject(json);

        // optString shows an empty string for a missing key instead of throwing, so a partial
        // message still fills the screen.
        cloudAccountTitleTextView.setText(obj.optString("title", ""));
        cloudAccountBodyTextView.setText(obj.optString("body", ""));
        cloudAccountButton.setText(obj.optString("button", ""));
      }

      catch (JSONException e) {
        // Only JSON that fails to parse reaches here. Only error code #403001 gets the built-in
        // title, body and OK texts; any other code leaves the layout texts as they are.
        if (Objects.equals(errorCode, "#403001")) {
          cloudAccountTitleTextView.setText(this.getResources().getString(R.string.close_account_notification_title));
          cloudAccountBodyTextView.setText(this.getResources().getString(R.string.close_account_notification_explanation_text));
          cloudAccountButton.setText(this.getResources().getString(R.string.common_ok_button));
        }
      }
    }
  }

  private void onOkClicked(View v) {

    closeAndFinish();
  }

  public final void closeAndFinish() {
    ScreenRouter.navigateToScreen(this, 0);
    finish();
  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(base));
  }
}
