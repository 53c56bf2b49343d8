/*
 * Phone-number entry screen that prefixes the typed number with a dialing code picked from a
 * searchable country spinner. The presenter fills the spinner through showCountries, and each
 * selection goes back through onCountrySelected; setCountryCode then shows the code and clears the
 * typed number. One TextWatcher colours the text and reports each edit to the presenter.
 * showError, clearError and clearPhoneNumber detach that watcher while they change the field and
 * re-attach it afterwards.
 */
package unnamed

import ai.driveway.insurance.ui.dialogs.CustomSearchableSpinner
import ai.driveway.insurance.views.ArcProgress
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.earnix.android.drive_it.R

class InternationalPhoneFragment : PhoneNumberFragment(), InternationalPhoneView {

    private lateinit var countryCodeView: TextView
    private lateinit var numberValidateWatcher : TextWatcher
    private lateinit var oopsTextView: TextView
    private lateinit var countriesListSpinner: CustomSearchableSpinner

    override fun onDetach() {
        // Drops the presenter reference when the fragment leaves its activity.
        this.presenter = null
        super.onDetach()
    }

    /**
     * Empty while nothing is typed; otherwise the code text is prefixed as is, so a code view
     * showing "+1" and input "5551234" give "+15551234".
     */
    override val phoneNumber: String
        get() = if (TextUtils.isEmpty(phoneEditText.text.toString())) ""
        else "${countryCodeView.text}${phoneEditText.text}"

    override fun showCountries(counties: List<SessionStore.CountryItem>) {
        // Without an attached activity the spinner is left unchanged.
        activity?.let {
            val adapter =
                CountryAdapter(
                    it,
                    counties.toTypedArray()
                )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            countriesListSpinner.setTitle(getString(R.string.common_country_selector_title))
            countriesListSpinner.setPositiveButton(getString(R.string.common_ok_button))
            countriesListSpinner.adapter = adapter
            countriesListSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Forwards the spinner position, which is the index into the list given to the
                // adapter; the presenter must be an InternationalMobilePhonePresenter or the cast
                // throws.
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    (presenter as InternationalMobilePhonePresenter).onCountrySelected(i)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }
    }

    override fun clearError() {
        // Detached while the spans are edited and re-attached at the end, the same pattern
        // showError uses.
        phoneEditText.removeTextChangedListener(numberValidateWatcher)
        welcomeHeaderLayout.visibility = View.VISIBLE
        welcomeHeaderErrorLayout.visibility = View.GONE
        val text = phoneEditText.text
        // Removes every ForegroundColorSpan over the whole text: the red one from showError and
        // the primary-colour ones the watcher adds.
        if (text != null && text.isNotEmpty()) {
            for (span in text.getSpans(
                0,
                phoneEditText.length(),
                ForegroundColorSpan::class.java
            )) phoneEditText.text!!.removeSpan(span)
        }
        phoneEditText.addTextChangedListener(numberValidateWatcher)
        oopsTextView.visibility = View.GONE
    }

    override fun bindViews() {
        countriesListSpinner = rootView.findViewById(R.id.country_list_spinner)
        countryCodeView = rootView.findViewById(R.id.tv_plus_one)
        oopsTextView = rootView.findViewById(R.id.tv_oops)

        // Created before super.bindViews() so the lateinit watcher exists before anything attaches
        // it; reading it earlier would throw.
        numberValidateWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                try {
                    val text = phoneEditText.text
                    // Recolours the entire current text on every edit; a failure here is only
                    // logged, so the presenter still hears about the change.
                    text?.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 0, phoneEditText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
                // Lets the presenter re-check the number; throws if the presenter has been
                // cleared.
                presenter!!.onPhoneChanged()
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
        }
        super.bindViews()
    }

    override fun showError(supportPhone: String) {
        welcomeHeaderLayout.visibility = View.GONE
        welcomeHeaderErrorLayout.visibility = View.VISIBLE
        phoneEditText.removeTextChangedListener(numberValidateWatcher)
        val text = phoneEditText.text
        // Turns the whole current number red; clearError later strips this span.
        text?.setSpan(
            ForegroundColorSpan(Color.RED), 0, phoneEditText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        phoneEditText.addTextChangedListener(numberValidateWatcher)
        oopsTextView.visibility = View.VISIBLE
        updateErrorText(supportPhone)
    }

    override fun setCountryCode(countryCode: String?) {
        countryCodeView.text = countryCode
        // Changing the country discards the number typed so far.
        clearPhoneNumber()
    }

    override fun bindPhoneField() {
        phoneEditText = rootView.findViewById<AppCompatEditText>(R.id.et_phone_number)
        phoneEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled) {
                ServiceRegistry.instance.analyticsService.logEvent(
                    AnalyticsEvent.Type.user_action,
                    "enter_phone",
                    "onboarding",
                    "tap",
                    "sign_in_tapped"
                )
                presenter!!.onSubmit()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        phoneEditText.addTextChangedListener(numberValidateWatcher)
        // Every touch event returns false, so the field's own touch handling always proceeds.
        phoneEditText.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> return@setOnTouchListener false
                MotionEvent.ACTION_UP -> return@setOnTouchListener false
            }
            false
        }
    }

    private fun clearPhoneNumber() {
        phoneEditText.removeTextChangedListener(numberValidateWatcher)
        // Without detaching, this setText would fire afterTextChanged and report the emptied field
        // to the presenter.
        phoneEditText.setText("")
        phoneEditText.addTextChangedListener(numberValidateWatcher)
    }

    override fun setSelectedCountry(i: Int) {
        countriesListSpinner.setSelection(i)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_login_international_phone_number
    }

    override fun createPresenter() {
        presenter = InternationalMobilePhonePresenterImpl()
    }

    override fun setNextEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
    }

    /**
     * Spinner adapter for country items. Only the closed spinner view is restyled here; dropdown
     * rows use the resource set in showCountries.
     */
    class CountryAdapter(context: Context, color: Array<SessionStore.CountryItem>) :
        ArrayAdapter<SessionStore.CountryItem>(context, android.R.layout.simple_spinner_item, color) {

        @Override
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = super.getView(position, convertView, parent) as TextView
            textView.setTextColor(ContextColors.getColor(context, R.color.grey4))
            textView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            textView.gravity = Gravity.CENTER
            // Left padding of 40dp converted to pixels, on a view stretched to full width with
            // centred 16sp text.
            textView.setPadding(ArcProgress.dpToPx(context.resources, 40f).toInt(), 0, 0, 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            return textView
        }
    }
}
