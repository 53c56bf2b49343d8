/*
 * Reads CPU core data from sysfs under /sys/devices/system/cpu and Android properties through
 * getprop. The core count and the per-core list of frequency ranges are computed once and cached
 * behind synchronized getters, while current frequencies are read again on each call. Sysfs
 * frequencies are read in kHz and returned in MHz, with -1 marking a failed read.
 */
package unnamed

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.regex.Pattern

object CpuInfo {



        /**
         * -1 means not yet computed; only a value of at least 1 counts as cached, so a stored 0
         * makes the next access scan again.
         */
        private var cachedCoreCount = -1
        private val cachedCores = mutableListOf<CoreEntity>()

        /**
         * An empty query result leaves the cache empty, so later accesses query again; callers
         * receive the backing mutable list itself.
         */
        val cores: List<CoreEntity>
            @Synchronized get() {
                if (cachedCores.isEmpty()) {
                    cachedCores.addAll(queryCores())
                }
                return cachedCores
            }

        private fun queryCores(): List<CoreEntity> {
            // One entry per index from 0 to coreCount - 1, each with min and max MHz, or -1 and
            // -1.
            return (0 until coreCount).map {
                val freqDuple = readFreqRange(it)
                CoreEntity(it, freqDuple.first, freqDuple.second)
            }.toList()
        }

        /**
         * Every call re-reads scaling_cur_freq for each cached core.
         */
        @Synchronized
        fun readCoreFrequencies(): List<FrequencySample> =
             cores.map {FrequencySample(it.id, readCurrentFreq(it.id))}

        /**
         * The whole name must match, with exactly one digit after "cpu": cpu0 to cpu9 count, cpu10
         * and cpufreq do not.
         */
        private fun isCpuDir(pathname: File): Boolean =
                Pattern.matches("cpu[0-9]", pathname.name)

        val coreCount: Int
            @Synchronized
            get() {
                if (cachedCoreCount >= 1) {
                    return cachedCoreCount
                }
                var coreCount = 1
                try {
                    val cpuInfo = File("/sys/devices/system/cpu/")
                    // A null listing gives 0 rather than the processor count; availableProcessors
                    // is used only when an exception is thrown.
                    val nCpu = cpuInfo.listFiles { pathname -> isCpuDir(pathname) }?.size ?: 0
                    coreCount = nCpu
                } catch (ex: Exception) {
                    coreCount = Runtime.getRuntime().availableProcessors()
                }
                cachedCoreCount = coreCount
                return cachedCoreCount
            }

        fun readCurrentFreq(coreNumber: Int): Int {
            val currFreqFileName = "/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/scaling_cur_freq"
            return try {
                RandomAccessFile(currFreqFileName, "r").use {
                    val freqKhz = it.readLine().toLong()
                    (freqKhz / 1000).toInt()
                }
            } catch (ex: Exception) {
                -1
            }
        }

        fun readFreqRange(coreNumber: Int): Pair2<Int, Int> {
            val freqMinFileName = "/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/cpuinfo_min_freq"
            val freqMaxFileName = "/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/cpuinfo_max_freq"
            return try {
                val freqMinKhz: Long
                RandomAccessFile(freqMinFileName, "r").use {
                    freqMinKhz = it.readLine().toLong()
                }

                val freqMaxKhz: Long
                RandomAccessFile(freqMaxFileName, "r").use {
                    freqMaxKhz = it.readLine().toLong()
                }

                Pair2((freqMinKhz / 1000).toInt(), (freqMaxKhz / 1000).toInt())
            } catch (ex: Exception) {
                Pair2(-1, -1)
            }

        }

        /**
         * Returns the last line of getprop's merged output, or an empty string if nothing was
         * printed or an IOException occurred.
         */
        fun getSystemProperty(propertyName: String): String {
            var lastLine = ""
            try {
                val process = ProcessBuilder("/system/bin/getprop", propertyName)
                        .redirectErrorStream(true)
                        .start()
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))

                var line: String?
                line =bufferedReader.readLine()
                while ( (line) != null){
                    lastLine = line
                    line =bufferedReader.readLine()
                }
                // destroy runs only when reading finishes without an exception.
                process.destroy()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return lastLine

        }


        /**
         * Each access starts a new getprop process; nothing is cached.
         */
        val boardName: String
            get() =  getSystemProperty("ro.product.board")

        val platformName: String
            get() =  getSystemProperty("ro.board.platform")



}
