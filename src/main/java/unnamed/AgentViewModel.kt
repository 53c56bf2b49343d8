/*
 * Exposes the agent's details to the screen as LiveData, filled from the agent store's stream on
 * the main thread. Each agent record replaces the name, phone, email and avatar and shows the
 * section; an error in the stream hides it. The click handlers emit one-shot events carrying the
 * phone or email, and only when one is known.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The policy's agent: name, photo, phone and e-mail from the enrollment's agent record, and the
 * call and e-mail actions.
 */
class AgentViewModel : DisposableController() {

    private val avatarData = MutableLiveData<DriverSnapshot>()
    private val nameData = MutableLiveData<String>()
    private val phoneData = MutableLiveData<String>()
    private val emailData = MutableLiveData<String>()
    private val visible = MutableLiveData<Boolean>(false)

    val callAgentEvent = SingleLiveEvent<String>()
    val emailAgentEvent = SingleLiveEvent<String>()

    val avatar: LiveData<DriverSnapshot> get() = avatarData
    val agentName: LiveData<String> get() = nameData
    val agentPhone: LiveData<String> get() = phoneData
    val agentEmail: LiveData<String> get() = emailData
    /** False until an agent record arrives. */
    val agentVisible: LiveData<Boolean> get() = visible

    init {
        // The subscription is kept with the controller's disposables so it ends when they are
        // disposed.
        addDisposable(
            ServiceRegistry.agentStore.observeData()
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ onAgent(it) }, { visible.value = false })
        )
    }

    private fun onAgent(agent: AgentData) {
        // Missing or blank name parts are dropped. For example, first "Ann", middle null and last
        // "Lee" gives "Ann Lee".
        val name = listOfNotNull(agent.agentFirstName, agent.agentMiddleName, agent.agentLastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        nameData.value = name
        // The office phone wins, then the secondary number, then an empty string, which makes
        // onCallClicked send nothing.
        phoneData.value = agent.officePhone ?: agent.secondaryNumber ?: ""
        emailData.value = agent.emailAddr ?: ""
        avatarData.value = DriverSnapshot(
            agent.id ?: "",
            DriverSnapshot.initialsOf(agent.agentFirstName, agent.agentLastName),
            agent.portraitUrl,
            DriverSnapshot.parseColor(null)
        )
        // Set last, so the section becomes visible only after every field holds the new agent's
        // values.
        visible.value = true
    }

    fun onCallClicked() {
        val phone = phoneData.value
        // Reads the last value set by onAgent, so a tap before any record arrives emits nothing.
        if (!phone.isNullOrBlank()) callAgentEvent.value = phone
    }

    fun onEmailClicked() {
        val email = emailData.value
        if (!email.isNullOrBlank()) emailAgentEvent.value = email
    }
}
