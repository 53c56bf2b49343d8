package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an item adapter and puts a header row before each section. A section starts at an item
 * index of the inner adapter; a collapsed section keeps its header and hides its items.
 */
abstract class SectionedAdapter(
    @get:JvmName("innerAdapterField") protected val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A header titled [title] shown before inner item [firstPosition]. */
    class Section(val firstPosition: Int, val title: CharSequence) {
        var collapsed = false
    }

    /** One row of the combined list: a header (section set) or an inner item. */
    private class Row(val section: Section?, val innerPosition: Int)

    private var sections: Array<Section> = emptyArray()
    private val rows = ArrayList<Row>()

    init {
        innerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                rebuildRows()
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        })
    }

    fun setSections(newSections: Array<Section>) {
        sections = newSections.sortedBy { it.firstPosition }.toTypedArray()
        rebuildRows()
        notifyDataSetChanged()
    }

    fun getInnerAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> = innerAdapter

    fun isSectionHeader(position: Int): Boolean = rows[position].section != null

    /** Collapses or expands the section whose header is at [position]. */
    fun toggleSection(position: Int) {
        val section = rows[position].section ?: return
        section.collapsed = !section.collapsed
        rebuildRows()
        notifyDataSetChanged()
    }

    fun collapseAll() {
        if (sections.all { it.collapsed }) {
            return
        }
        sections.forEach { it.collapsed = true }
        rebuildRows()
        notifyDataSetChanged()
    }

    private fun rebuildRows() {
        rows.clear()
        val count = innerAdapter.itemCount
        var next = 0
        for ((i, section) in sections.withIndex()) {
            // Items before the first section (none when sections start at 0) are listed without header.
            while (next < section.firstPosition && next < count) {
                if (i == 0) rows.add(Row(null, next))
                next++
            }
            rows.add(Row(section, -1))
            val end = if (i + 1 < sections.size) sections[i + 1].firstPosition else count
            while (next < end && next < count) {
                if (!section.collapsed) rows.add(Row(null, next))
                next++
            }
        }
        while (next < count) {
            rows.add(Row(null, next))
            next++
        }
    }

    protected fun innerPosition(position: Int): Int = rows[position].innerPosition

    protected fun sectionAt(position: Int): Section? = rows[position].section

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int =
        if (isSectionHeader(position)) SECTION_TYPE else innerAdapter.getItemViewType(innerPosition(position))

    companion object {
        const val SECTION_TYPE = Int.MIN_VALUE
    }
}
