/*
 * Shows a full-screen popup that asks for an email address and requests a data export to it. On
 * Send, the address and network state are checked, then a progress popup appears, the send button
 * is disabled and a mail API is called. Its callback re-enables the button and dismisses the
 * progress popup. On success it shows a success popup and dismisses the dialog one second later;
 * on failure it shows an error alert. The presenter field is created by startExport and read under
 * the shared lock by both the callback and the delayed dismissal. The email field is prefilled
 * from the active driver's stored email when there is one.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.earnix.android.drive_it.R;

public class ExportDataDialog {
	public final BaseActivity activity;
	public final View anchorView;
	public final PopupWindow popupWindow;
	public final EditText emailField;
	/**
	 * Assigned by startExport on each send and null before the first one, so the send callback and
	 * dismissRunnable depend on a send having started.
	 */
	public ProgressPopup presenter;
	public NoInternetDialogHelper reporter;
	/**
	 * Held by both the send callback and dismissRunnable, so dismissing the progress popup and
	 * dismissing the dialog never interleave between those two paths.
	 */
	public final Object lock = new Object();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog;
	 * dismissPopup posts to it when called from another thread.
	 */
	public final Handler handler = new Handler();
	public ExportSuccessPopup helper;

	public ExportDataDialog(BaseActivity activity, View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;
		// The popup is sized to the full width and height, in pixels, of the default display.
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_export_data, null, false);
		popupWindow = new PopupWindow(
				contentView, width, height);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setFocusable(true);

		// When a navigation bar is present, the inner layout gets a 43 dp bottom margin converted
		// with the screen density, e.g. 86 px at density 2.0. The margin is set only if the layout
		// params support margins.
		if (ActivityHelper.hasNavigationBar(activity.getResources())) {
			LinearLayout linearLayout = popupWindow.getContentView().findViewById(R.id.linear_layout_dialog_oops );
			if(linearLayout.getLayoutParams() instanceof  ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
				int marginDp = 43;

				marginLayoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, activity.getResources().getDisplayMetrics());
				linearLayout.setLayoutParams(marginLayoutParams);
			}
		}

		emailField = popupWindow.getContentView().findViewById(R.id.et_email);
		popupWindow.getContentView().findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.getContentView().findViewById(R.id.button_send).setOnClickListener(
				new View.OnClickListener() {

				// Runs on whichever thread the mail API calls back on. While holding the lock, it
				// re-enables the button through the UI thread, dismisses the progress popup
				// asynchronously and then handles the outcome.
				private void onSendResult(boolean success) {
					synchronized (lock) {
						activity.runOnUiThread(() -> popupWindow.getContentView().findViewById(R.id.button_send).setClickable(true));
						presenter.dismissAsync();

						handleSendResult(success);
					}
				}

				@Override
				public void onClick(View view) {
					hideKeyboard(emailField);
					String mailInput = emailField.getText().toString();
					// An invalid address shows the format alert and a valid address while offline
					// shows the no-internet alert. Only a valid address with a connecting or
					// connected network starts the request.
					if (isValidEmail(mailInput)) {
						if(NetworkUtil.Companion.isNetworkConnectingOrConnected(activity)){
							startExport();
							// The button stays unclickable until onSendResult runs, so a second
							// tap cannot start another request while one is pending.
							popupWindow.getContentView().findViewById(R.id.button_send).setClickable(false);
							MailApi api = new MailApi(ServiceLocator3.INSTANCE.getNetworkManager().createRequest(CompressionType.JSON));
							api.sendMail(mailInput, this::onSendResult);
						} else {
							showErrorDialog(activity.getString(R.string.no_internet_error_message_title),
									activity.getString(R.string.no_internet_error_explanantion_text));
						}
					} else {
						showErrorDialog(activity.getString(R.string.common_error_label),
								activity.getString(R.string.export_data_popup_alert_text));
					}
				}
			});

		reporter = new NoInternetDialogHelper();
		// The success popup is built ahead of time, anchored to the same view, and shown later by
		// handleSendResult.
		helper = new ExportSuccessPopup(activity, anchorView);

		// For the prefill, the constructor returns early when there is no active driver id or no
		// stored record for it, and the field then stays empty.
		String driverId = ServiceRegistry.INSTANCE.getDriversStore().getActiveGuid();
		if (TextUtils.isEmpty(driverId)) {
			return;
		}
		DriverData driver = ServiceRegistry.INSTANCE.getDriversStore().getItemById(driverId);
		if(driver == null){
			return;
		}

		if (!TextUtils.isEmpty(driver.getEmail())) {
			emailField.setText(driver.getEmail());
			// Moves the cursor to the end of the prefilled address.
			emailField.setSelection(emailField.getText().length());
		}

	}

	/**
	 * Compares the main looper with the current thread's looper: from another thread the dismissal
	 * is posted to the handler, otherwise it runs at once.
	 */
	public void dismissPopup() {
		if(Looper.getMainLooper() != Looper.myLooper()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
				}
			});
		} else {
			popupWindow.dismiss();
		}
	}

	/**
	 * On success the success popup is shown on the UI thread and dismissRunnable runs after 1000
	 * ms. On failure a network-error alert appears and the dialog stays open for another try.
	 */
	public final void handleSendResult(boolean success) {
		if (success) {
			activity.runOnUiThread(() -> runHelper());
			handler.postDelayed(dismissRunnable, 1000);
		} else {
			showErrorDialog(activity.getString(R.string.network_error_message_title),
					activity.getString(R.string.network_error_message_explanation_text));
		}
	}

	private void runHelper() {
		this.helper.show();
	}

	/**
	 * Flag 0 hides the soft keyboard attached to the field's window token.
	 */
	public final void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Null or empty input fails before the pattern check; otherwise the whole string must match
	 * the platform email pattern.
	 */
	public final boolean isValidEmail(String target) {
		return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
	}

	/**
	 * Makes the send button clickable again each time the dialog is shown, then centers the popup
	 * in the anchor view's window.
	 */
	public void show() {
		popupWindow.getContentView().findViewById(R.id.button_send).setClickable(true);
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posted one second after a successful send; under the lock it dismisses the progress popup
	 * and then the dialog itself.
	 */
	public final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				presenter.dismissAsync();
				dismissPopup();
			}
		}
	};

	/**
	 * Creates and shows a new progress popup for each send; presenter then refers to it so the
	 * callback can dismiss it.
	 */
	public final void startExport() {
		presenter = new ProgressPopup(activity, anchorView);
		presenter.show();
	}

	/**
	 * Posts to the UI thread, so callers on any thread can use it. The alert cannot be cancelled,
	 * has an OK button that closes it, and uses the export error accent color.
	 */
	public final void showErrorDialog(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialogBuilder(activity, true)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setAccentColor(ContextCompat.getColor(activity, R.color.dialog_error_export_trips_color))
						.show();
			}
		});
	}
}
