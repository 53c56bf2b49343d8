/*
 * Fixes TypedBuffer's element type to FrequencyBatchHolder.SampleBatch, passing size and class
 * through.
 */
package unnamed

class EnumBuffer(size: Int) : TypedBuffer <FrequencyBatchHolder.SampleBatch> (size,FrequencyBatchHolder.SampleBatch::class.java){

}
