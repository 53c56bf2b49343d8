/*
 * Collects text-layout options with defaults, then build turns them into an Android StaticLayout.
 * The constructor fixes text, paint and width and defaults to the whole text, normal alignment,
 * unlimited lines, no extra spacing and padding included. Each setter changes one option and
 * returns this for chaining. build adjusts the text, end and alignment fields in place before
 * passing everything to StaticLayout.Builder, so those changes carry over into any later build.
 */
package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public final class StaticLayoutBuilder {
    public static final int DEFAULT_HYPHENATION_FREQUENCY = 1;

    public final TextPaint paint;
    public final int width;

    public CharSequence text;
    public int start;
    public int end;
    public Layout.Alignment alignment;
    public int maxLines;
    public TextUtils.TruncateAt ellipsize;
    public float lineSpacingExtra;
    public float lineSpacingMultiplier;
    public int hyphenationFrequency;
    public boolean includePad;
    public boolean textDirectionRtl;

    public StaticLayoutBuilder(CharSequence text, TextPaint paint, int width) {
        this.text = text;
        this.paint = paint;
        this.width = width;
        this.start = 0;
        // The constructor calls text.length(), so a null text throws here; build's null check only
        // covers text that is set to null later through the public field.
        this.end = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.lineSpacingExtra = 0.0f;
        this.lineSpacingMultiplier = 1.0f;
        this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
        this.includePad = true;
        this.ellipsize = null;
    }

    public static StaticLayoutBuilder obtain(CharSequence text, TextPaint paint, int width) {
        return new StaticLayoutBuilder(text, paint, width);
    }

    public static class LayoutException extends Exception {
    }

    public StaticLayout build() {
        if (this.text == null) {
            this.text = "";
        }

        // A negative width is clamped to 0 before it reaches ellipsize and the platform builder.
        int layoutWidth = Math.max(0, this.width);
        CharSequence processedText = this.text;

        // Only a single-line layout with an ellipsize mode is shortened here to fit the width; for
        // more lines, ellipsizing is left to the platform builder.
        if (this.maxLines == 1 && this.ellipsize != null) {
            processedText = TextUtils.ellipsize(
                    processedText,
                    this.paint,
                    layoutWidth,
                    this.ellipsize
            );
        }

        // Ellipsizing can shorten the text, so end is clamped to its new length: 40 characters cut
        // to 12 leave end at 12.
        this.end = Math.min(processedText.length(), this.end);

        // Right-to-left single-line text gets opposite alignment; this overwrites the field, so
        // the change stays for later builds.
        if (this.textDirectionRtl && maxLines == 1) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                processedText,
                this.start,
                this.end,
                this.paint,
                layoutWidth
        );

        builder.setAlignment(this.alignment);
        builder.setIncludePad(this.includePad);
        builder.setTextDirection(this.textDirectionRtl
                ? TextDirectionHeuristics.RTL
                : TextDirectionHeuristics.LTR);

        if (this.ellipsize != null) {
            builder.setEllipsize(this.ellipsize);
        }

        builder.setMaxLines(this.maxLines);

        // Line spacing is passed only when it differs from the defaults of 0 extra and multiplier
        // 1.
        if (this.lineSpacingExtra != 0.0f || this.lineSpacingMultiplier != 1.0f) {
            builder.setLineSpacing(this.lineSpacingExtra, this.lineSpacingMultiplier);
        }

        // The hyphenation frequency is applied only to layouts with more than one line; a
        // single-line layout keeps the platform default.
        if (maxLines > 1) {
            builder.setHyphenationFrequency(hyphenationFrequency);
        }

        return builder.build();
    }

    public StaticLayoutBuilder setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public StaticLayoutBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    public StaticLayoutBuilder setHyphenationFrequency(int hyphenationFrequency) {
        this.hyphenationFrequency = hyphenationFrequency;
        return this;
    }

    public StaticLayoutBuilder setIncludePad(boolean includePad) {
        this.includePad = includePad;
        return this;
    }

    public StaticLayoutBuilder setLineSpacing(float spacingAdd, float spacingMult) {
        this.lineSpacingExtra = spacingAdd;
        this.lineSpacingMultiplier = spacingMult;
        return this;
    }

    public StaticLayoutBuilder setTextDirectionRtl(boolean textDirectionRtl) {
        this.textDirectionRtl = textDirectionRtl;
        return this;
    }

    public StaticLayoutBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }
}
