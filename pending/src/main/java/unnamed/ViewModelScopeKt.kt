/*
 * Attaches one scope to each BaseStore lazily, stored under a tag key so later reads reuse it.
 */
package unnamed

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

public val BaseStore.viewModelScope: TaskScope
    get() {
        val scope: TaskScope? = this.getTag(JOB_KEY)
        if (scope != null) {
            return scope
        }
        return this.setTagIfAbsent(
            JOB_KEY,
            CloseableCoroutineScope(SupervisorJob() + Defaults.Main.immediate)
        )
    }
