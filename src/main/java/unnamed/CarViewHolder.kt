/*
 * Shows a car item in a RecyclerView through its view binding. When created, it tints the
 * placeholder drawable with the icon tint color and installs it on the thumbnail's hierarchy;
 * ItemListener passes on a selected item as a String.
 */
package unnamed

import androidx.core.content.res.ResourcesCompat

import androidx.core.graphics.drawable.DrawableCompat

import androidx.core.content.ContextCompat

import android.graphics.PorterDuff
import androidx.recyclerview.widget.RecyclerView
import com.earnix.android.drive_it.R

class CarViewHolder(
    val binding: ItemCarBinding
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // The drawable lookup may return null, and then the thumbnail keeps no custom placeholder.
        // SRC_ATOP paints the tint only over the drawable's opaque pixels.
        ResourcesCompat.getDrawable(
            binding.thumbnail.resources, R.drawable.img_placeholder_car,
            binding.thumbnail.context.theme)?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(binding.thumbnail.context, R.color.icon_tint))
            DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_ATOP)
            binding.thumbnail.hierarchy.setPlaceholderImage(it)
        }
    }

    fun interface ItemListener {
        fun onItemSelected(item: String)
    }
}
