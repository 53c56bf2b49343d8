/*
 * Runs the onboarding phone-entry screen. A text watcher keeps the field masked as
 * "(123)456-7890", and a presenter hears of each change and submit and calls back to enable Next,
 * show progress or show errors. On every edit the watcher strips the mask into phoneNumber, capped
 * at ten characters, rewrites the field with the mask and places the cursor. Between edits it
 * keeps the previous masked text, the cursor from before the edit and the previous length. Views
 * are bound and the presenter is created once per retained root view, and a popup switches the
 * domain API between PROD, DEV and TEST.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.earnix.android.drive_it.R;

public class PhoneNumberFragment extends BaseFragment implements PhoneVerificationView {

    public ProgressPopup progressController;
    public TextView errorMessageText;
    public MvpPresenter2<PhoneVerificationView> presenter;
    public NoInternetDialogHelper contextHelper;
    /**
     * Kept across onCreateView calls, so views are bound and the presenter created only while it
     * is still null.
     */
    public View rootView;
    public AppCompatEditText phoneEditText;
    public View welcomeHeaderLayout;
    public View welcomeHeaderErrorLayout;
    public Button nextButton;

    // Allows switching APIs
    public Button apiToggleButton;

    public PhoneTextWatcher phoneWatcher;
    /**
     * Mask characters are stripped out, at most ten characters remain, and the presenter reads it
     * through getPhoneNumber.
     */
    public String phoneNumber;

    public final View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public int getLayoutResId() {
        return R.layout.fragment_login_phone_number;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        trackScreen("enter_phone", "onboarding");


        // Only the first call inflates, binds and creates the presenter; the dialog helper and
        // progress popup are rebuilt on every call because the popup is tied to the current
        // activity.
        if (rootView == null) {
            rootView = inflateLayout(inflater, container);

            bindViews();
            createPresenter();
        }

        contextHelper = new NoInternetDialogHelper();
        progressController = new ProgressPopup(getActivity(), rootView);

        // The view is attached on every onCreateView, including when the cached root view is
        // reused.
        presenter.attachView(this);

        return rootView;

    }

    public void createPresenter() {
        presenter = new PhoneVerificationPresenter();
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void showError(String reason) {
        welcomeHeaderLayout.setVisibility(View.GONE);
        welcomeHeaderErrorLayout.setVisibility(View.VISIBLE);
        // The watcher is detached while the red span is applied and attached again afterwards.
        phoneEditText.removeTextChangedListener(phoneWatcher);
        // Colours the whole current text red, from index 0 to its length; clearError later removes
        // these spans.
        if (null != phoneEditText.getText() && phoneEditText.getText().length() > 0) {
            phoneEditText.getText().setSpan(new ForegroundColorSpan(Color.RED), 0, phoneEditText.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        phoneEditText.addTextChangedListener(phoneWatcher);
        updateErrorText(reason);
    }

    /**
     * Both API-version branches give the same outcome: an empty or null reason shows the
     * no-account text, and any other reason shows the fixed registration-error text, never the
     * reason string itself.
     */
    public void updateErrorText(String reason) {
        if (SdkUtils.getApiVersion() == 9) {
            if (TextUtils.isEmpty(reason)) {
                errorMessageText.setText(this.getNoAccountErrorResId());
            } else {
                errorMessageText.setText(getString(R.string.enter_phone_screen_registration_error_text));
            }
        } else {
            if (TextUtils.isEmpty(reason)) {
                errorMessageText.setText(this.getNoAccountErrorResId());
            } else {
                if (!TextUtils.isEmpty(reason)) {
                    errorMessageText.setText(getString(R.string.enter_phone_screen_registration_error_text));
                }
            }
        }
    }

    public int getNoAccountErrorResId() {
        return R.string.enter_phone_screen_no_account_text;
    }

    @Override
    public void showNetworkError() {
        // No dialog is shown when the fragment has no context, for example once detached.
        if (getContext() != null) {
            new AlertDialogBuilder(getContext(), true)
                    .setTitle(R.string.network_error_message_title)
                    .setMessage(R.string.network_error_message_explanation_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_ok_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
        }
    }

    /**
     * The rule the presenter enables Next by: at least 10 characters typed.
     */
    private boolean isInputValid() {
        String phone = getPhoneNumber();
        // phoneNumber never exceeds ten characters after stripFormatting, so this holds only for
        // exactly ten.
        return phone != null && phone.length() >= 10;
    }

    @Override
    public void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showProgress() {
        progressController.show();
    }

    @Override
    public void showNoInternetError() {
        contextHelper.showNoInternetDialog(getActivity());
    }

    @Override
    public void hideProgress() {
        // Dismissal is skipped when the activity is gone or destroyed, or the popup was never
        // created.
        if (getActivity() != null && !getActivity().isDestroyed() && progressController != null) {
            progressController.dismissAsync();
        }
    }


    public void bindViews() {
        welcomeHeaderLayout = rootView.findViewById(R.id.welcome_header_layout);
        welcomeHeaderErrorLayout = rootView.findViewById(R.id.welcome_header_error_layout);
        errorMessageText = (TextView) rootView.findViewById(R.id.error_msg_text);
        // Makes links inside the error string tappable, and the transparent highlight stops a
        // tapped link from being tinted.
        errorMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        errorMessageText.setHighlightColor(Color.TRANSPARENT);

        bindApiToggle();
        bindNextButton();
        bindPhoneField();
    }

    public final void bindApiToggle() {
        apiToggleButton = (Button) rootView.findViewById(R.id.api_toggle_btn);
        apiToggleButton.setOnClickListener(v -> onApiToggleClick(v));
    }

    private void onApiToggleClick(View v) {
        showApiMenu();
    }

    public final void bindNextButton() {
        nextButton = (Button) rootView.findViewById(R.id.button_next);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submits only with ten characters and logs the tap first; the keyboard Done path
                // in bindPhoneField instead relies on the presenter-controlled enabled state and
                // logs nothing.
                if (isInputValid()) {
                    ServiceRegistry.INSTANCE.getAnalyticsService().log(AnalyticsEvent.Type.user_action, "enter_phone", "onboarding", "tap", "sign_in_tapped");
                    presenter.onSubmit();
                }
            }
        });

    }

    public void bindPhoneField() {
        phoneEditText = (AppCompatEditText) rootView.findViewById(R.id.et_phone_number);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done only when it triggered a submit, so any other
                // action keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        nextButton.isEnabled()) {

                    presenter.onSubmit();

                    return true;
                }
                return false;
            }
        });

        phoneWatcher = new PhoneTextWatcher();
        phoneEditText.addTextChangedListener(phoneWatcher);

        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public final void showApiMenu() {
        // The item ids 0, 1 and 2 given here are the ones onApiMenuSelected maps to PROD, DEV and
        // TEST, so the two must stay in step.
        ApiPopupMenu popupMenu = new ApiPopupMenu(requireActivity(), apiToggleButton);

        popupMenu.getMenu().add(Menu.NONE, 0, 0, "PROD API");
        popupMenu.getMenu().add(Menu.NONE, 1, 1, "DEV API");
        popupMenu.getMenu().add(Menu.NONE, 2, 2, "TEST API");

        popupMenu.setOnItemSelectedListener(this::onApiMenuSelected);

        popupMenu.show();
    }

    private boolean onApiMenuSelected(MenuItem item) {
        DeviceInfo2.ApiType type;
        switch (item.getItemId()) {
            case 0:
                type = DeviceInfo2.ApiType.PROD;
                break;
            case 1:
                type = DeviceInfo2.ApiType.DEV;
                break;
            case 2:
                type = DeviceInfo2.ApiType.TEST;
                break;
            default:
                // An unknown id is reported as handled and changes nothing.
                return true;
        }

        // The type is stored before initDomainUrl runs.
        SdkUtils.setDomainApiType(type);
        updateApiLabel(type);
        ServiceLocator.instance.initDomainUrl();
        return true;
    }

    public final void updateApiLabel(DeviceInfo2.ApiType environment) {
        // Only the button text changes; an enum value not listed leaves the label as it was.
        switch (environment) {
            case PROD:
                apiToggleButton.setText("PROD");
                break;
            case DEV:
                apiToggleButton.setText("DEV");
                break;
            case TEST:
                apiToggleButton.setText("TEST");
                break;
        }
    }

    /**
     * Pads the input with underscores so each fixed substring exists. For "12345": "12345___"
     * gives area "123", "12345______" gives prefix "45_", "12345__________" gives "____", so the
     * result is "(123)45_-____". Any non-empty result is 13 characters, and characters past the
     * tenth are dropped by the substrings.
     */
    public final String formatPhoneNumber(String phone) {
        if ( phone.length() == 0 )
            return "";

        String formattedPhone = String.format( "%s%s", phone, "___" );
        String areaCode = formattedPhone.substring(0, 3);

        formattedPhone = String.format( "%s%s", phone, "______" );
        String prefix = formattedPhone.substring(3, 6);

        formattedPhone = String.format( "%s%s", phone, "__________" );
        String number = formattedPhone.substring(6, 10);

        return String.format("(%s)%s-%s", areaCode, prefix, number);
    }

    public class PhoneTextWatcher implements TextWatcher {

        /**
         * Masked text as it stood after the last reformat; stripFormatting compares against it to
         * spot a deleted separator.
         */
        public String lastText = "";
        /**
         * Cursor position captured before the edit, adjusted by stripFormatting and used by
         * computeCursorPosition.
         */
        public int selectionStart = 0;
        /**
         * Length of phoneNumber after the previous edit; a larger value than now means characters
         * were deleted.
         */
        public int lastLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            selectionStart = phoneEditText.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText below would call this watcher again and recurse, so it is detached for the
            // rewrite.
            phoneEditText.removeTextChangedListener(phoneWatcher);

            String text = s.toString();
            phoneNumber = stripFormatting(text);
            phoneEditText.setText(formatPhoneNumber(phoneNumber));

            phoneEditText.addTextChangedListener(phoneWatcher);

            // Saved after the rewrite so the next edit is compared with the masked form.
            if (phoneEditText.getText() != null)
                lastText = phoneEditText.getText().toString();
        }

        public final String stripFormatting(String currentText) {
            String originalText = currentText;

            // A backspace over '-' or ')' alone would leave the same digits, so the text is
            // rebuilt from lastText without the separator and the character before it. Example:
            // lastText "(123)456-7___" has '-' at index 8; deleting indexes 8 and 7 gives
            // "(123)457___", which strips to "123457".
            if (lastText.contains("-") && !originalText.contains("-")) {
                int hyphenIdx = lastText.indexOf('-');
                originalText = new StringBuilder(lastText).deleteCharAt(hyphenIdx).deleteCharAt(hyphenIdx - 1).toString();
                selectionStart--;
            }
            if (lastText.contains(")") && !originalText.contains(")")) {
                int parenIdx = lastText.indexOf(')');
                originalText = new StringBuilder(lastText).deleteCharAt(parenIdx).deleteCharAt(parenIdx - 1).toString();
                selectionStart--;
            }

            // Removes every mask character; any other character stays.
            originalText = originalText.replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace("_", "");

            // Eleven or more characters are cut to the first ten.
            if ( originalText.length() >= 11 )
                originalText = originalText.substring( 0, 10 );

            return originalText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after the rewrite: it places the cursor, records the length for the next
            // deletion check, then lets the presenter read the new number.
            int position = computeCursorPosition();
            phoneEditText.setSelection(position);

            lastLength = phoneNumber.length();
            presenter.onPhoneChanged();
        }

        // Cursor position in the masked text, skipping the mask's separator characters
        public final int computeCursorPosition() {

            if (phoneNumber.length() == 0)
                return 0;

            // Counts the mask characters before the last typed character: '(' always, ')' once
            // three characters exist, and '-' once six exist. Position is then just after the last
            // character; for "1234" in "(123)4__-____" that is 2 + 4 = 6.
            int firstClosingParen = phoneNumber.length() >= 3 ?
                    2 : 1;

            int secondDash = phoneNumber.length() >= 6 ?
                    3 : firstClosingParen;

            int position = secondDash + phoneNumber.length();

            // On deletion the cursor goes one step left of where it stood before the edit.
            if (lastLength > phoneNumber.length() && selectionStart > 0) {
                position = selectionStart - 1;
            } else if ((position - selectionStart) >= 3 ||
                    (((position - selectionStart) == 2) && position == 13)) {

                // An edit well behind the end is treated as a mid-text insertion, so the cursor
                // moves one past its old place; landing at 5 or 9, just after ')' or '-', bumps it
                // one further.
                position = selectionStart + 1;

                if (position == 9 || position == 5)
                    position++;

            }

            // The cursor is never left right after ')' (5) or '-' (9); it moves back before the
            // separator. For "123" the end position 5 becomes 4.
            if (position == 9 || position == 5)
                --position;

            return position;
        }

        /**
         * Clears the tracking so the next edit is not compared with stale text or lengths.
         */
        public void reset() {
            selectionStart = 0;
            lastLength = 0;
            lastText = "";
        }
    }

    @Override
    public void clearError() {
        welcomeHeaderLayout.setVisibility(View.VISIBLE);
        welcomeHeaderErrorLayout.setVisibility(View.GONE);
        phoneEditText.removeTextChangedListener(phoneWatcher);
        // Resetting with the watcher detached makes the next edit start from empty tracking state.
        phoneWatcher.reset();
        if (phoneEditText.getText().length() > 0) {
            // Removes every foreground colour span, including the red one showError added.
            ForegroundColorSpan[] spans = phoneEditText.getText().getSpans(0, phoneEditText.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                phoneEditText.getText().removeSpan(span);
            }
        }
        phoneEditText.addTextChangedListener(phoneWatcher);
    }
}
