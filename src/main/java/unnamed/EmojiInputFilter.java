/*
 * Input filter for a TextView that runs typed or set text through EmojiCompat. When EmojiCompat is
 * still loading, filter registers a single lazily created EmojiSpanUpdater instead of changing the
 * text. Once loading completes, the updater reprocesses the view's whole text and puts the
 * selection back. The updater holds the view and filter only weakly. It acts only if this same
 * filter instance is still installed on a view that is attached to a window.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiInputFilter implements InputFilter {
    public final TextView textView;
    public EmojiCompat.InitCallback updater;

    /**
     * A negative index means that end of the selection is missing. With both ends present a range
     * is set, and with one end present a cursor is placed there: start -1 and end 4 puts the
     * cursor at 4. With neither end present the selection is left untouched.
     */
    public static void setSelectionSafely(Spannable s, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(s, start, end);
        } else if (start >= 0) {
            Selection.setSelection(s, start);
        } else if (end >= 0) {
            Selection.setSelection(s, end);
        }
    }

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Creates the callback once and reuses it, so every registration made while loading hands
     * EmojiCompat the same object.
     */
    public final EmojiCompat.InitCallback getUpdater() {
        if (this.updater == null) {
            this.updater = new EmojiSpanUpdater(this.textView, this);
        }

        return this.updater;
    }

    /**
     * In the layout editor, and in load states other than those handled below, the source is
     * returned as given. Returning the processed text replaces the source range start to end.
     */
    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int destStart, int destEnd) {
        if (textView.isInEditMode()) {
            return charSequence;
        }
        final int emojiReplaceStrategy = EmojiCompat.get().getLoadState();
        int bufferEnd = 1;
        switch(emojiReplaceStrategy) {
            case 0:
            case 3:
                // not loaded yet: process the text once loading finishes
                EmojiCompat.get().registerInitCallback(getUpdater());
                break;
            case 1:
                // the view is setting its own text back, nothing to process
                if (destEnd == 0 && destStart == 0 && spanned.length() == 0 && charSequence == this.textView.getText())
                    bufferEnd = 0;

                // Only the start to end slice is processed, so a partial source range does not
                // pull surrounding characters into the returned replacement.
                if (bufferEnd != 0 && charSequence != null) {
                    if (start != 0 || end != charSequence.length()) {
                        charSequence = charSequence.subSequence(start, end);
                    }

                    charSequence = EmojiCompat.get().process(charSequence, 0, charSequence.length());
                }
                break;
            default:
                break;
        }
        return charSequence;
    }

    /**
     * Weak references keep the globally registered callback from holding the view or filter
     * strongly after they are discarded.
     */
    public static class EmojiSpanUpdater extends EmojiCompat.InitCallback {
        public final Reference<TextView> textViewRef;
        public final Reference<EmojiInputFilter> filterRef;

        public EmojiSpanUpdater(TextView textView, EmojiInputFilter filter) {
            this.textViewRef = new WeakReference(textView);
            this.filterRef = new WeakReference(filter);
        }

        /**
         * process may return the same object when nothing changed, and then the view is left
         * alone. The selection is read from the processed text before setText and then applied
         * back to it.
         */
        @Override
        public void onInitialized() {
            super.onInitialized();

            TextView textView = this.textViewRef.get();
            EmojiInputFilter filter = this.filterRef.get();
            if (isFilterAttached(textView, filter)) {
                if (textView.isAttachedToWindow()) {
                    CharSequence oldText = textView.getText();
                    CharSequence newText = EmojiCompat.get().process(oldText);
                    if (oldText != newText) {
                        int selectionStart = Selection.getSelectionStart(newText);
                        int selectionEnd = Selection.getSelectionEnd(newText);
                        textView.setText(newText);
                        if (newText instanceof Spannable) {
                            setSelectionSafely((Spannable) newText, selectionStart, selectionEnd);
                        }
                    }
                }
            }
        }

        /**
         * Matches by identity, so an equal but different filter instance does not count as
         * attached.
         */
        public final boolean isFilterAttached(TextView textView, InputFilter inputFilter) {
            if (inputFilter != null && textView != null) {
                InputFilter[] inputFilters = textView.getFilters();
                if (inputFilters == null) {
                    return false;
                } else {

                    for (int i = 0; i < inputFilters.length; ++i) {
                        if (inputFilters[i] == inputFilter) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
