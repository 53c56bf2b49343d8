/*
 * A text view that underlines whatever text it receives by wrapping each setText value in a span
 * over the whole string.
 */
package ai.driveway.insurance.utils

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class UnderlinedText : AppCompatTextView
{
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun setText(text: CharSequence?, type: TextView.BufferType?)
    {
        // Null text becomes an empty span string, so the underline covers zero characters.
        val spanString = SpannableString(text ?: "")
        spanString.setSpan(UnderlineSpan(),0, spanString.length, 0)
        super.setText(spanString, type)
    }
}
