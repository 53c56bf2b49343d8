/*
 * Looks up fixed display values for each aggregated score component type: a tag string, an icon,
 * header title and body string resources, and a car animation mode number. The table is built once
 * when the object is first used. get returns null for any type that has no entry, so callers must
 * cope with a missing component.
 */
package unnamed

import com.pririvia.sdk.model.AggregatedScoreComponentType
import com.earnix.android.drive_it.R

object ScoreComponents {
    /**
     * The icon, headerTitle and headerBodyText fields hold Android resource ids, not the drawable
     * or text itself.
     */
    public data class ScoreValues(
        val scoreTag: String,
        val icon: Int,
        val headerTitle: Int,
        val headerBodyText: Int,
        val carAnimationMode: Int
    )

    /**
     * Eight types are listed, each with its own animation mode from 1 to 8 and the same icon;
     * driving uses the general title and text.
     */
    private val scoreValuesByType = mapOf(
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_DRIVING to ScoreValues(
            "driving", R.drawable.love_48dp, R.string.trips_screen_scores_card_general_title, R.string.trips_screen_scores_card_general_explanation_text, 1
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_DISTRACTED_DRIVING to ScoreValues(
            "distracted", R.drawable.love_48dp, R.string.trips_screen_scores_card_distracted_title, R.string.trips_screen_scores_card_distracted_explanation_text, 8
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_ACCELERATION to ScoreValues(
            "acceleration", R.drawable.love_48dp, R.string.trips_screen_scores_card_acceleration_title, R.string.trips_screen_scores_card_acceleration_explanation_text, 2
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_BRAKING to ScoreValues(
            "brake", R.drawable.love_48dp, R.string.trips_screen_scores_card_breaking_title, R.string.trips_screen_scores_card_breaking_explanation_text, 3
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_CORNERING to ScoreValues(
            "corner", R.drawable.love_48dp, R.string.trips_screen_scores_card_cornering_title, R.string.trips_screen_scores_card_cornering_explanation_text, 5
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_HIGH_SPEED to ScoreValues(
            "speeding", R.drawable.love_48dp, R.string.trips_screen_scores_card_speeding_title, R.string.trips_screen_scores_card_speeding_explanation_text, 4
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_MILEAGE to ScoreValues(
            "mileage", R.drawable.love_48dp, R.string.trips_screen_scores_card_mileage_title, R.string.trips_screen_scores_card_mileage_explanation_text, 7
        ),
        AggregatedScoreComponentType.SCORE_COMPONENT_TYPE_TIME_OF_DAY to ScoreValues(
            "time_of_day", R.drawable.love_48dp, R.string.trips_screen_scores_card_time_of_day_title, R.string.trips_screen_scores_card_time_of_day_explanation_text, 6
        )
    )

    /**
     * Enables index syntax. For example, indexing with SCORE_COMPONENT_TYPE_BRAKING gives the
     * brake entry with mode 3.
     */
    operator fun get(type: AggregatedScoreComponentType): ScoreValues? {
        return scoreValuesByType.get(type)
    }
}
