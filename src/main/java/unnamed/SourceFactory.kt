/*
 * A Flow that can also create another Flow of the same element type from an Int.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

interface SourceFactory<T : Any?> : Flow<T> {

    fun createAt(n: Int): Flow<T>
}
