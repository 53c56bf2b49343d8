/*
 * Shows a non-cancelable Wi-Fi prompt and tracks an analytics event when it appears and for each
 * tap. An optional listener learns the outcome: onDismiss after cancel or back, onAction after the
 * positive button. The positive button opens the system Wi-Fi panel on Android 10 and later;
 * otherwise it shows an error toast once PermissionHelper reports ready. The last dialog shown is
 * kept so dismissDialog can close it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.earnix.android.drive_it.R;

public class WifiPromptDialog {

	public androidx.appcompat.app.AlertDialog dialog;

	public void dismissDialog() {
		// This does nothing when no dialog was shown or the dialog is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public final void openWifiSettings( Activity activity) {
		// Callers reach this only on API 29 and later, where Settings.Panel.ACTION_WIFI exists.
		activity.startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 900);
	}

	public void showWifiPrompt( Activity activity, DialogListener listener) {
		ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.app_action, "wifi", "app_assistance", "prompt", "wifi_pop_appeared");
		CharSequence title = activity.getResources().getText(R.string.main_screen_home_popup_wifi_title);
		// Each call replaces the stored dialog, so dismissDialog closes only the latest one.
		dialog = new AlertDialogBuilder(activity, true)
				.setTitle(title.toString())
				.setMessage(activity.getResources().getString(R.string.main_screen_home_popup_wifi_description_text))
				.setCancelable(false)
				.setOnCancelListener(dialog -> {
					ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.user_action, "wifi", "app_assistance", "tap", "back_tapped");
					if (listener != null) {
						listener.onDismiss();
					}
				})
				.setNegativeButton(activity.getResources().getString(R.string.common_button_cancel), (dialog, which) -> {
					ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.user_action, "wifi", "app_assistance", "tap", "cancel_tapped");

					dialog.dismiss();
					if (listener != null) {
						listener.onDismiss();
					}
				})
				.setPositiveButton(activity.getResources().getString(R.string.common_button_fix_now), (dialog, which) -> {
					ServiceRegistry.INSTANCE.getAnalyticsService().track(AnalyticsEvent.Type.user_action, "wifi", "app_assistance", "tap", "allow_tapped");

					dialog.dismiss();
					// The dialog is dismissed first, then settings are opened, and only then does
					// the listener hear onAction.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						openSettings29Plus(this, activity);
					} else {
						openSettingsBelow29(this, activity);
					}

					if (listener != null) {
						listener.onAction();
					}
				})
				.create();
		dialog.show();
	}

	public static void openSettingsBelow29(WifiPromptDialog instance, Activity activity) {
		instance.showErrorToast(activity);
	}

	public static void openSettings29Plus(WifiPromptDialog instance, Activity activity) {
		instance.openWifiSettings(activity);
	}

	public final void showErrorToast( Activity host) {
		PermissionHelper.ensure(host, new PermissionHelper.Callback() {
			@Override
			public void onReady() {
				MessageToast.makeText(host, host.getString(R.string.home_alert_wifi_error_message), 0).show();
			}
		});
	}
}
