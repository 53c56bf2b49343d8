package unnamed

import android.content.Context
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.pririvia.sdk.model.TripType

/**
 * Fills a single-choice list with the trip types and reports the one the user picks.
 */
class TripTypeSelectionHelper(
    private val listView: ListView,
    context: Context?,
    private val listener: TripTypeSelectionListener?
) {

    interface TripTypeSelectionListener {
        fun onTypeSelected(type: TripType)
    }

    /** NONE is the "not yet classified" state and is not offered. */
    private val types: List<TripType> = TripType.values().filter { it != TripType.NONE }

    init {
        val ctx = context ?: listView.context
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_single_choice, types)
        listView.setOnItemClickListener { _, _, position, _ ->
            val type = types[position]
            listView.setItemChecked(position, true)
            listener?.onTypeSelected(type)
        }
    }

    /** Marks [type] as the current one without reporting it. */
    fun select(type: TripType?) {
        val index = if (type == null) -1 else types.indexOf(type)
        if (index >= 0) {
            listView.setItemChecked(index, true)
        } else {
            listView.clearChoices()
            listView.invalidateViews()
        }
    }
}
