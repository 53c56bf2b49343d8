package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.earnix.android.drive_it.R;

/**
 * An explanation shown in a dialog over the screen: a title, a text (plain or HTML) and, when an
 * e-mail subject is given, a button that writes to support with that subject.
 */
public class ExplanationPopup {

    private final Context context;
    private CharSequence titleText;
    private CharSequence bodyText;
    private int title;
    private int description;
    private String emailSubject;
    private boolean html;
    private boolean cancelable = true;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public ExplanationPopup(@Nullable Context context, View anchor) {
        this.context = context != null ? context : anchor.getContext();
    }

    public void setTitle(@Nullable String text) {
        titleText = text;
    }

    /** The title as a string resource. */
    public void setTitle(int resId) {
        title = resId;
        titleText = resId != 0 ? context.getString(resId) : null;
    }

    public int getTitle() {
        return title;
    }

    /** The text as a string resource. */
    public void setDescription(int resId) {
        description = resId;
        bodyText = resId != 0 ? context.getString(resId) : null;
    }

    public int getDescription() {
        return description;
    }

    public void setTextResource(int resId) {
        setDescription(resId);
    }

    public void setMessage(@Nullable CharSequence text) {
        bodyText = text;
    }

    public void setText(@Nullable CharSequence text) {
        bodyText = text;
    }

    /** The text, and the subject of the e-mail its button writes (none when null). */
    public void setText(@Nullable String text, @Nullable String subject) {
        bodyText = text;
        emailSubject = subject;
    }

    public void setContent(@Nullable String text, @Nullable String subject) {
        setText(text, subject);
    }

    /** Reads the text as HTML. */
    public void setHtml(boolean html) {
        this.html = html;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    /** Builds the dialog from what was set; show() builds it too when this was not called. */
    public void build() {
        CharSequence body = bodyText;
        if (html && body != null) {
            body = HtmlCompat.fromHtml(body.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        builder = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(body)
                .setPositiveButton(R.string.common_ok_button, null);
        if (emailSubject != null) {
            final String subject = emailSubject;
            builder.setNeutralButton(R.string.explanation_popup_email_button, (d, which) -> writeToSupport(subject));
        }
    }

    public void prepare() {
        build();
    }

    public void setupView() {
        build();
    }

    public void show() {
        if (builder == null) {
            build();
        }
        builder.setCancelable(cancelable);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void writeToSupport(String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No e-mail app: the dialog just closes.
        }
    }
}
