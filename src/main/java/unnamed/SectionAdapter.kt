/*
 * Adds day headers and horizontal-drag detection to the trip list on top of SectionedAdapter's row
 * mapping. Header rows get their own holder and click-to-toggle. Every other row is created and
 * bound by the inner adapter at its translated position. A touch listener on the attached
 * RecyclerView only watches gestures and reports where a sideways drag begins and ends.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.bestdriver.ui.view.VirtualViewPager

/**
 * The trip history's sectioned list: headers inflated from [sectionLayoutId] with their title in
 * [textViewId]; a tap on a header collapses or expands its day. A horizontal drag over the list is
 * reported to the swipe callback, so that the host can pause vertical scrolling meanwhile.
 */
class SectionAdapter(
    private val sectionLayoutId: Int,
    private val textViewId: Int,
    inner: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
    private val owner: Any?
) : SectionedAdapter(@Suppress("UNCHECKED_CAST") (inner as RecyclerView.Adapter<RecyclerView.ViewHolder>)) {

    /**
     * While this is null, drags are still tracked but nothing is told about them.
     */
    private var swipeCallback: VirtualViewPager.SwipeCallback? = null

    class SectionViewHolder(view: View, val title: TextView) : RecyclerView.ViewHolder(view)

    fun setSwipeCallback(callback: VirtualViewPager.SwipeCallback?) {
        swipeCallback = callback
    }

    /**
     * SECTION_TYPE is Int.MIN_VALUE. Every other view type belongs to the inner adapter. The
     * non-null assertion fails fast if the header layout lacks textViewId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SECTION_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(sectionLayoutId, parent, false)
            return SectionViewHolder(view, view.findViewById<TextView>(textViewId)!!)
        }
        return innerAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SectionViewHolder) {
            holder.title.text = sectionAt(position)?.title
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not captured at bind time, because
                // toggling a section shifts the rows. It is NO_POSITION while the holder is
                // detached or awaiting a layout update.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) toggleSection(pos)
            }
        } else {
            // The combined row index is mapped to the inner adapter's item index before
            // delegating.
            innerAdapter.onBindViewHolder(holder, innerPosition(position))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The system touch slop keeps small finger jitter from counting as a swipe.
        val slop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var downX = 0f
            private var downY = 0f
            private var swiping = false

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = e.x
                        downY = e.y
                    }
                    // The check runs only until a swipe starts, so onSwipeBegan fires at most once
                    // per gesture.
                    MotionEvent.ACTION_MOVE -> if (!swiping) {
                        val dx = Math.abs(e.x - downX)
                        val dy = Math.abs(e.y - downY)
                        // Example with slop 16 px: dx 20 and dy 10 start a swipe; dx 20 and dy 25
                        // do not, because the drag is mostly vertical.
                        if (dx > slop && dx > dy) {
                            swiping = true
                            swipeCallback?.onSwipeBegan()
                        }
                    }
                    // onSwipeEnded is sent only when a swipe was begun, so begin and end calls
                    // stay paired.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (swiping) {
                        swiping = false
                        swipeCallback?.onSwipeEnded()
                    }
                }
                // Returning false never takes the gesture away, so the list and its rows still get
                // every touch. The listener only observes.
                return false
            }
        })
    }
}
