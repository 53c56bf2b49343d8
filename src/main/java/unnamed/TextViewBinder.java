package unnamed;

import android.widget.TextView;

/** Sets bound texts, leaving a view alone when its text is already the same. */
public final class TextViewBinder {

    private TextViewBinder() {
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (text == current || (text == null && current.length() == 0)) {
            return;
        }
        if (text != null && text.toString().contentEquals(current)) {
            return;
        }
        view.setText(text);
    }
}
