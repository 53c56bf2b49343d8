/*
 * Turns help-screen clicks into LiveData events a view observes. Each click handler pushes a chat
 * link, a WhatsApp link or a nationally formatted phone number into its own event, and the screen
 * sees only the read-only LiveData views. Contact config is read once when the model is created,
 * so this instance does not see later config changes.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat

class HelpViewModel : DisposableController() {

    private val chatUrlEvent = SingleLiveEvent<String>()
    private val supportPhoneEvent = SingleLiveEvent<String>()
    private val fraudPhoneEvent = SingleLiveEvent<String>()
    private val emergencyPhoneEvent = SingleLiveEvent<String>()
    private val whatsAppNumberEvent = SingleLiveEvent<String>()

    private val config = AppContainer.getInstance().configRepository.config.uiComponents.contactUsCard

    val chatUrl: LiveData<String> get() = chatUrlEvent
    val supportPhone: LiveData<String> get() = supportPhoneEvent
    val fraudPhone: LiveData<String> get() = fraudPhoneEvent
    val emergencyPhone: LiveData<String> get() = emergencyPhoneEvent
    val whatsAppNumber: LiveData<String> get() = whatsAppNumberEvent

    fun isWhatsAppEnabled(): Boolean {
        return config.channels.whatsappAssistance.enabled
    }

    fun onWhatsAppClick(v: View) {
        // If the configured WhatsApp content is empty, a fixed link is used instead, so the event
        // always carries a non-empty value.
        whatsAppNumberEvent.setValue(
            config.channels.whatsappAssistance.content.ifEmpty { "https://wa.me/5500000000000" },
        )
    }

    fun onChatClick(v: View) {
        chatUrlEvent.setValue("https://chat-sa.smark.io/chat/CHAT_ACCOUNT_ID/CHAT_TOKEN/index.html")
    }

    /**
     * The number is formatted through DeepLinkHandler in national format before it is published.
     */
    fun onSupportClick(v: View) {
        supportPhoneEvent.setValue(
            DeepLinkHandler.formatPhoneNumber(
                "4000 0000",
                PhoneNumberFormat.NATIONAL
            )
        )
    }

    fun onFraudClick(v: View) {
        fraudPhoneEvent.setValue(
            DeepLinkHandler.formatPhoneNumber(
                "0800 000 0000",
                PhoneNumberFormat.NATIONAL
            )
        )
    }

    fun onEmergencyClick(v: View) {
        emergencyPhoneEvent.setValue(
            DeepLinkHandler.formatPhoneNumber(
                "0800 000 0001",
                PhoneNumberFormat.NATIONAL
            )
        )
    }

    companion object

}
