package unnamed

class CountersState
{
	var countLow: Int = 0
	var countMid: Int = 0
	var countHigh: Int = 0
	// Fixed at seven buckets, each starting at zero.
	var buckets: IntArray = IntArray(7) { 0 }
}
