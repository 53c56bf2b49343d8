/*
 * Contract for reading simulation input from a possibly null stream into a given SimData.
 */
package unnamed

import com.pririvia.simulation.data.SimData

import java.io.InputStream

interface SimDataReader {
    fun read(inputStream: InputStream?, simData: SimData)
}
