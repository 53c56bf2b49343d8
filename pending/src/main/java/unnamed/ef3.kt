/*
 * Stores the given owner on this view as a tag under the key u82.a.
 */
package unnamed

import android.view.View

fun View.a(owner: rj2) = setTag(u82.a, owner)
