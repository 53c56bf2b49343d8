/*
 * Turns driving statistics into a trips-score screen model: a one-line summary of days, trips and
 * distance, plus pager items for the score types. The statistics are fetched only when summaryData
 * is first read, because the backing LiveData is lazy. The result is delivered on the main thread
 * and mapped through toUiModel, toPagerItems and buildSummary. Fetch errors are swallowed, so the
 * LiveData then holds no value. The subscription is added to the disposables owned by the base
 * class.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pririvia.sdk.model.AggregatedScoreComponent
import com.pririvia.sdk.model.AggregatedScoreComponentType
import com.pririvia.sdk.model.DrivingStatistics
import com.earnix.android.drive_it.R

class TripsScoreViewModel(application: Application) : DisposableViewModel(application) {

    private val resources: StringResolver
    private val distanceFormatter: UnitFormatter
    private val statsRepository: DrivingStatisticsRepository

    /**
     * Being lazy, this starts the subscription on the first read and creates it only once per view
     * model.
     */
    private val summary: MutableLiveData<TripsScoreUiModel> by lazy {
        val result = MutableLiveData<TripsScoreUiModel>()
        addDisposable(
            statsRepository
                .fetchStatistics()
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ drivingStatistics ->
                    result.value = toUiModel(drivingStatistics)
                }, { })
        )
        result
    }

    init {
        val registry: ServiceRegistry = ServiceRegistry
        this.resources = registry.updateResolver
        this.distanceFormatter = UnitFormatter.instance
        this.statsRepository = registry.recallStore
    }

    override fun onInit() {
        statsRepository.fetchStatistics()
        super.onInit()
    }

    val summaryData: LiveData<TripsScoreUiModel>
    get() = summary

    /**
     * Example: mileage 12, trips 3 and days 1 give "1 <day label>  |  3 <trips label>  |  "
     * followed by 12 formatted in the current distance units. A count of exactly 1 picks the
     * singular label.
     */
    private fun buildSummary(mileage: Int, trips: Int, days: Int): String {
        val summaryBuilder = StringBuilder()
        summaryBuilder.append(days).append(" ")
        if (days == 1) {
            summaryBuilder.append(resources.getString(R.string.common_day_label))
        } else {
            summaryBuilder.append(resources.getString(R.string.common_days_label))
        }

        summaryBuilder.append("  |  ").append(trips).append(" ")
        if (trips == 1) {
            summaryBuilder.append(resources.getString(R.string.common_trip_label))
        } else {
            summaryBuilder.append(resources.getString(R.string.common_trips_label))
        }

        summaryBuilder.append("  |  ").append(distanceFormatter.format(distanceFormatter.distanceUnits, mileage))

        return summaryBuilder.toString()
    }

    /**
     * Placeholder list with one component per score type and every score set to -1, used when the
     * statistics carry no scores.
     */
    private fun createEmptyScores(): List<AggregatedScoreComponent> {
        val voidScores =
            ArrayList<AggregatedScoreComponent>()
        for (type in AggregatedScoreComponentType.values()) {
            voidScores.add(AggregatedScoreComponent(-1, -1, -1, type))
        }
        return voidScores
    }

    private fun toUiModel(drivingStatistics: DrivingStatistics): TripsScoreUiModel {
        //a distance below 1 is shown as 1 when there were trips, else as 0
        val distanceKm = if (drivingStatistics.totalMileage < 1) {
            if (drivingStatistics.numberOfTrips == 0) {
                0
            } else {
                1
            }
        } else {
            // toInt truncates, so a total mileage of 12.7 becomes 12.
            drivingStatistics.totalMileage.toInt()
        }
        val scoreItems = toPagerItems(drivingStatistics.scores ?: createEmptyScores())
        return TripsScoreUiModel(
            buildSummary(
                distanceKm,
                drivingStatistics.numberOfTrips,
                drivingStatistics.daysWithTrips
            ),
            hasNegativeScore(scoreItems),
            scoreItems
        )
    }

    private fun toPagerItems(scores: List<AggregatedScoreComponent>): ArrayList<ScorePagerDataItem> {
        // Sorting by enum ordinal keeps the pager order fixed whatever order the scores arrive in.
        // Types without a ScoreComponents entry are skipped.
        val sorted = scores.sortedWith(ScoreTypeComparator())
        val items = ArrayList<ScorePagerDataItem>()
        for ((i, score) in sorted.withIndex()) {
            val type = score.type
            val scoreComponent =
                ScoreComponents[type] ?: continue
            val scorePagerDataItem = ScorePagerDataItem(
                scoreComponent.icon,
                resources.getString(scoreComponent.headerTitle),
                Math.min(score.driverScore, 100),
                Math.min(score.groupScore, 100),
                score.scoreColor
            )
            scorePagerDataItem.tag = scoreComponent.scoreTag
            scorePagerDataItem.subtitle = resources.getString(scoreComponent.headerBodyText)
            scorePagerDataItem.rank = scoreComponent.carAnimationMode
            items.add(scorePagerDataItem)
        }
        return items
    }

    /**
     * Backs the empty flag of the UI model, which is true as soon as any item has a negative
     * percent.
     */
    private fun hasNegativeScore(items: ArrayList<ScorePagerDataItem>) =
        items.any { it.percent < 0 }


    private class ScoreTypeComparator :
        Comparator<AggregatedScoreComponent> {
        override fun compare(o1: AggregatedScoreComponent, o2: AggregatedScoreComponent): Int {
            return o1.type.ordinal.compareTo(o2.type.ordinal)
        }
    }

    data class TripsScoreUiModel(
        val summary: String,
        val empty: Boolean,
        val pagerItems: ArrayList<ScorePagerDataItem>
    )
}
