/*
 * Backs the recall list for one vehicle. The first read of uiModelData or uiModel1 starts a single
 * background fetch, whose result is cached in recallsCache and posted as a sorted RecallsUiModel.
 * actionListener reacts to a recall being toggled by checking that cache and logging an analytics
 * event. When online, it submits the new state while a progress indicator is shown. On failure, or
 * without a network, the button is set back to its previous state and the callback receives false.
 */
package unnamed

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R
import java.util.concurrent.atomic.AtomicReference

class RecallsViewModel internal constructor(val vehicleId: String) : ProgressViewModel() {

  private val recallsRepo: RecallRepository = ServiceRegistry.instance.getVehicleData(vehicleId)

  private val analytics: AnalyticsService = ServiceRegistry.instance.analyticsService


  private val resourceProvider: StringResolver = ServiceRegistry.instance.updateResolver

  class RecallsViewModelFactory(private val vehicleId: String)
    : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always builds a RecallsViewModel for the stored vehicleId.
     */
    override fun <T : BaseStore> create(modelClass: Class<T>): T {

      @Suppress("UNCHECKED_CAST")
      return RecallsViewModel(vehicleId) as T
    }
  }

  private val recallsCache = AtomicReference<List<Recall>>()

  /**
   * Because this is lazy, the fetch subscription is created once, on first access. postValue is
   * used because results arrive on the io scheduler, and the cache is set before posting so
   * findRecall sees the list the UI shows.
   */
  private val uiModel: Lazy<MutableLiveData<RecallsUiModel>> = lazy {
    val result = MutableLiveData<RecallsUiModel>()
    addDisposable(recallsRepo.fetchRecalls()
      .subscribeOn(SchedulerProvider2.io())
      .subscribe({ list ->
        recallsCache.set(list)
        result.postValue(toUiModel(list))
      }, { _ ->
        // A failed read leaves the last posted list in place.
      }))
    result
  }

  interface RecallActionListener {
    fun onRecallChecked(compoundButton: CompoundButton, recallId: String?, checked: Boolean, callback: FlagCallback?)
  }

  val actionListener: RecallActionListener = object: RecallActionListener {
    override fun onRecallChecked(compoundButton: CompoundButton, recallId: String?, checked: Boolean, callback: FlagCallback?) {
      if (recallId != null) {
        val recall = findRecall(recallId)
        if (recall != null) {

          // A toggle that matches the cached completion state is ignored, so rebinding a row fires
          // no event or request; an unknown id or a cache not yet filled falls through.
          if (recall.isCompleted == checked) {
            return
          }
        }

        analytics.logEvent(
          AnalyticsEvent.Type.user_action,
          "vehicle_recall",
          "digital_glovebox",
          "tap",
          if (checked) "completed_tapped" else "not_completed_tapped"
        )

        if (isNetworkConnected()) {
          showFullProgress()

          addDisposable(
            recallsRepo.submitRecallState(recallId, checked, System.currentTimeMillis())
              .subscribe({
                hideProgress(false)
                callback?.onFlagChanged(true)
              }, { _ ->
                hideProgress(false) {
                  callback?.onFlagChanged(false)
                  compoundButton.isChecked = !checked
                  showMessage(resourceProvider.getString(R.string.network_error_message_title), resourceProvider.getString(R.string.network_error_message_explanation_text))
                }
              }))
        } else {
          callback?.onFlagChanged(false)
          compoundButton.isChecked = !checked
          dismiss()
        }
      }
    }
  }

  val uiModelData: MutableLiveData<RecallsUiModel>
    get() = uiModel.value

  val uiModel1: LiveData<RecallsUiModel>
    get() = uiModelData

  class RecallsUiModel(val emptyViewVisibility: Boolean, val recalls: List<Recall>) {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RecallsUiModel) return false

      if (emptyViewVisibility != other.emptyViewVisibility) return false
      return recalls == other.recalls
    }

    override fun hashCode(): Int {
      var result = if (emptyViewVisibility) 1 else 0
      result = 31 * result + recalls.hashCode()
      return result
    }

    override fun toString(): String {
      return "RecallsUiModel(emptyViewVisibility=$emptyViewVisibility, recalls=$recalls)"
    }

  }

  // completed recalls first, then ordered by id
  private val comparator = Comparator<Recall> { lhs, rhs ->
    when {
        // Example: a completed recall with id "b" sorts before an open one with id "a"; two
        // recalls with equal completion compare by id.
        lhs.isCompleted && !rhs.isCompleted -> -1
        !lhs.isCompleted && rhs.isCompleted -> 1
        else -> lhs.id.compareTo(rhs.id)
    }
  }

  private fun toUiModel(src: List<Recall>): RecallsUiModel {
    return RecallsUiModel(src.isEmpty(), src.sortedWith(comparator))
  }

  private fun findRecall(recallId: String): Recall? {
    val list = recallsCache.get()
    if (list != null) {
      // Returns null when the cache is unset or no recall has that id.
      return list.firstOrNull { it.id == recallId }
    }

    return null
  }
}
