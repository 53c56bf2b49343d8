package unnamed;

import java.util.Arrays;

/**
 * Scores a set of raw sums against descending lookup tables and blends the results into values in
 * [0-100]. All state is in public fields and is changed in place, and nothing here synchronizes
 * access to it.
 */
public class PercentileScorer {

	/**
	 * An index outside [0, binCount - 1] is ignored, and the existing entry keeps its value.
	 */
	public void setTableC1Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableC1[i] = value;
		}
	}

	public void setTableC0Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableC0[i] = value;
		}
	}

	public void setTableD1Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableD1[i] = value;
		}
	}

	public void setTableD0Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableD0[i] = value;
		}
	}

	public void setTableE1Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableE1[i] = value;
		}
	}

	public void setTableE0Entry(int i,
			float value) {
		if (i >= 0 && i <= binCount - 1) {
			tableE0[i] = value;
		}
	}

	/**
	 * The spread tables hold binCount + 1 entries, so index binCount is accepted here, unlike the
	 * bin table setters.
	 */
	public void setSpreadTableXEntry(int i,
			float value) {
		if (i >= 0 && i <= binCount) {
			spreadTableX[i] = value;
		}
	}

	/** Default: 100. */
	public int binCount = 100;

	public void setSpreadTableYEntry(int i,
			float value) {
		if (i >= 0 && i <= binCount) {
			spreadTableY[i] = value;
		}
	}

	/** Default: 0.0. */
	public float xWeightA = 0.0f;

	/** Default: 0.0. */
	public float yWeightA = 0.0f;

	/** Default: 0.0. */
	public float xWeightB = 0.0f;

	/** Default: 0.0. */
	public float yWeightB = 0.0f;

	/** Default: 0.0. */
	public float xWeightC = 0.0f;

	/** Default: 0.0. */
	public float yWeightC = 0.0f;

	/** Default: 0.0. */
	public float xWeightD = 0.0f;

	/** Default: 0.0. */
	public float yWeightD = 0.0f;

	/** Default: 0.0. */
	public float xWeightE = 0.0f;

	/** Default: 0.0. */
	public float yWeightE = 0.0f;

	/** Default: 0.0. */
	public float scoreWeightA = 0.0f;

	/** Default: 0.0. */
	public float scoreWeightB = 0.0f;

	/** Default: 0.0. */
	public float scoreWeightC = 0.0f;

	/** Default: 0.0. */
	public float scoreWeightD = 0.0f;

	/** Default: 0.0. */
	public float scoreWeightE = 0.0f;

	/** Default: 0.0. Range: [0-1]. */
	public float mixRatio = 0.0f; // weight of spreadPercentileX in combinedPercentile

	/** Default: 0.0. Range: [0-1]. */
	public float blendRatio = 0.0f; // weight of combinedPercentile in computeFinalScore

	/** Default: 0.0. Range: [0-100]. */
	public float decay = 0.0f; // scale applied to sumC in spreadPercentileX

	/** Default: 0.5. Range: [0-1]. */
	public float lowWeight = 0.5f; // weight of the second tables and of the x-weighted sum

	/** Default: 0.5. Range: [0-1]. */
	public float highWeight = 0.5f; // weight of the first tables and of the y-weighted sum

	/**
	 * binCount has to stay declared above these arrays. Field initializers run in textual order,
	 * so each array is sized once from binCount's value at that point (100). Changing binCount
	 * later does not resize any array.
	 */
	public float[] tableA1 = new float[binCount];
	public float[] tableA0 = new float[binCount];
	public float[] tableB1 = new float[binCount];
	public float[] tableB0 = new float[binCount];
	public float[] tableC1 = new float[binCount];
	public float[] tableC0 = new float[binCount];
	public float[] tableD1 = new float[binCount];
	public float[] tableD0 = new float[binCount];
	public float[] tableE1 = new float[binCount];
	public float[] tableE0 = new float[binCount];
	public float[] spreadTableX = new float[binCount + 1];
	public float[] spreadTableY = new float[binCount + 1];

	public long sumA = 0;
	public long sumB = 0;
	public long sumC = 0;
	/**
	 * A value of zero or less makes percentileA, percentileB and percentileD return 100 without
	 * reading any table.
	 */
	public float totalWeight = 0;

	/**
	 * A value of zero or less makes percentileE return 100. The spread percentiles divide by it
	 * without a guard.
	 */
	public long sampleCount = 0;
	public long sumD = 0;
	public long sumE = 0;
	public long sumF = 0;
	public long sumG = 0;
	public long sumH = 0;
	public float sumI = 0;

	/**
	 * Blend of {@link #percentileA(int)} over both A tables, weighted by
	 * {@code highWeight} and {@code lowWeight}.
	 * 
	 * @return {@code int}
	 */
	public int blendedPercentileA() {
		float A1 = (float) (percentileA(1));
		float A0 = (float) (percentileA(0));
		// The weights are not forced to sum to 1, and the result is not clamped. With defaults of
		// 0.5, A1 = 64 and A0 = 40 give 52. With both weights at 1 the result can reach 200.
		return Math.round(highWeight * A1 + lowWeight * A0);
	}

	/**
	 * Percentile of {@code sumE} relative to {@code totalWeight}, looked up in an A table.
	 * 
	 * @param f 1 for tableA1, otherwise tableA0
	 * @return {@code int} in range [0-100]; 100 if {@code totalWeight} is not positive
	 */
	public int percentileA(int f) {

		float percentile = 100.f;

		if (totalWeight > 0) {

			boolean s = false;
			int m = 0;
			float low = 0;
			float high = 0;
			if (f == 1) {
				low = tableA1[0];
				high = tableA1[binCount - 1];
			} else {
				low = tableA0[0];
				high = tableA0[binCount - 1];
			}

			// Float division, so the ratio keeps its fraction. For example, sumE = 3 and
			// totalWeight = 8 give x = 37.5.
			float x = sumE / totalWeight * 100.f;

			// The table is read as descending, so entry 0 is the largest. At or above it, the
			// result is the length of the leading run of entries equal to entry 0. If every entry
			// is equal, the result falls back to 50. This test comes first, so on an all-equal
			// table a value equal to that entry takes this path, not the "at or below last entry"
			// one.
			if ((x >= low)) {

				if (f == 1) {
					for (int i = 1; i < tableA1.length; i++) {
						if (tableA1[i] != tableA1[0]) {

							m = i;
							s = true;
							break;
						}

					}
				} else {
					for (int i = 1; i < tableA0.length; i++) {
						if (tableA0[i] != tableA0[0]) {

							m = i;
							s = true;
							break;
						}

					}
				}

				if (s) {
					m = m - 1;
				} else {
					m = -1;
				}

			} 
			
			
			else if (x <= high) {
				// At or below the last, smallest entry gives the top percentile, binCount (100).
				m = binCount - 1;
			}

			else {
				// Between the ends, the result is one past the first index whose entry is at or
				// below x. With entry[i] = 100 - i and x = 37.5, the first match is i = 63 (value
				// 37), giving 64.
				if (f == 1) {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableA1[i]) {

							m = i;
							s = true;
							break;
						}
					}
				} else {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableA0[i]) {

							m = i;
							s = true;
							break;
						}
					}
				}

				// If no entry matches, the result is the neutral 50.
				if (!s) {
					m = -1;
				}
			}

			if (m == -1) {
				percentile = 50.f;
			} else
				percentile = (float) (m + 1);

			// m + 1 lies in [1, binCount], so this clamp only bites if binCount exceeds 100.
			if (percentile < 0.f) {
				percentile = 0.f;
			} else if (percentile > 100.f) {
				percentile = 100.f;
			}
		}

		return Math.round(percentile);

	}

	/**
	 * Blend of {@link #percentileB(int)} over both B tables, weighted by
	 * {@code highWeight} and {@code lowWeight}.
	 * 
	 * @return {@code int}
	 */
	public int blendedPercentileB() {
		float B1 = (float) (percentileB(1));
		float B0 = (float) (percentileB(0));
		return Math.round(highWeight * B1 + lowWeight * B0);
	}

	/**
	 * Percentile of {@code sumF} relative to {@code totalWeight}, looked up in a B table.
	 * 
	 * @param f 1 for tableB1, otherwise tableB0
	 * @return {@code int} in range [0-100]; 100 if {@code totalWeight} is not positive
	 */
	public int percentileB(int f) {

		float percentile = 100.f;

		if (totalWeight > 0) {

			boolean s = false;
			int m = 0;
			float low = 0;
			float high = 0;
			if (f == 1) {
				low = tableB1[0];
				high = tableB1[binCount - 1];
			} else {
				low = tableB0[0];
				high = tableB0[binCount - 1];
			}

			float x = sumF / totalWeight * 100.f;

			if ((x >= low)) {

				if (f == 1) {
					for (int i = 1; i < tableB1.length; i++) {
						if (tableB1[i] != tableB1[0]) {

							m = i;
							s = true;
							break;
						}

					}
				} else {
					for (int i = 1; i < tableB0.length; i++) {
						if (tableB0[i] != tableB0[0]) {

							m = i;
							s = true;
							break;
						}

					}
				}

				if (s) {
					m = m - 1;
				} else {
					m = -1;
				}

			} 
			
			
			else if (x <= high) {
				m = binCount - 1;
			}

			else {
				if (f == 1) {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableB1[i]) {

							m = i;
							s = true;
							break;
						}
					}
				} else {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableB0[i]) {

							m = i;
							s = true;
							break;
						}
					}
				}

				if (!s) {
					m = -1;
				}
			}

			if (m == -1) {
				percentile = 50.f;
			} else
				percentile = (float) (m + 1);

			if (percentile < 0.f) {
				percentile = 0.f;
			} else if (percentile > 100.f) {
				percentile = 100.f;
			}
		}

		return Math.round(percentile);

	}

	/**
	 * Blend of {@link #percentileC(int)} over both C tables, weighted by
	 * {@code highWeight} and {@code lowWeight}.
	 * 
	 * @return {@code int}
	 */
	public int blendedPercentileC() {
		float C1 = (float) (percentileC(1));
		float C0 = (float) (percentileC(0));
		return Math.round(highWeight * C1 + lowWeight * C0);
	}

	/**
	 * Percentile of {@code sumG} relative to {@code sumH}, looked up in a C table.
	 * 
	 * @param f 1 for tableC1, otherwise tableC0
	 * @return {@code int} in range [0-100]; 100 if {@code sumH} is not positive
	 */
	public int percentileC(int f) {

		float percentile = 100.f;

		if (sumH > 0) {

			boolean s = false;
			int m = 0;
			float low = 0;
			float high = 0;
			if (f == 1) {
				low = tableC1[0];
				high = tableC1[binCount - 1];
			} else {
				low = tableC0[0];
				high = tableC0[binCount - 1];
			}

			// The multiply happens first, in float, so integer sums still divide with a fraction.
			// For example, sumG = 1 and sumH = 4 give 25.0.
			float x = 100.f * sumG / sumH;

			if ((x >= low)) {

				if (f == 1) {
					for (int i = 1; i < tableC1.length; i++) {
						if (tableC1[i] != tableC1[0]) {

							m = i;
							s = true;
							break;
						}

					}
				} else {
					for (int i = 1; i < tableC0.length; i++) {
						if (tableC0[i] != tableC0[0]) {

							m = i;
							s = true;
							break;
						}

					}
				}

				if (s) {
					m = m - 1;
				} else {
					m = -1;
				}

			} 
			
			
			else if (x <= high) {
				m = binCount - 1;
			}

			else {
				if (f == 1) {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableC1[i]) {

							m = i;
							s = true;
							break;
						}
					}
				} else {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableC0[i]) {

							m = i;
							s = true;
							break;
						}
					}
				}

				if (!s) {
					m = -1;
				}
			}

			if (m == -1) {
				percentile = 50.f;
			} else
				percentile = (float) (m + 1);

			if (percentile < 0.f) {
				percentile = 0.f;
			} else if (percentile > 100.f) {
				percentile = 100.f;
			}

		}

		return Math.round(percentile);

	}

	/**
	 * Blend of {@link #percentileD(int)} over both D tables, weighted by
	 * {@code highWeight} and {@code lowWeight}.
	 * 
	 * @return {@code int}
	 */
	public int blendedPercentileD() {
		float D1 = (float) (percentileD(1));
		float D0 = (float) (percentileD(0));
		return Math.round(highWeight * D1 + lowWeight * D0);
	}

	/**
	 * Percentile of {@code sumI} relative to {@code totalWeight}, looked up in a D table.
	 * 
	 * @param f 1 for tableD1, otherwise tableD0
	 * @return {@code int} in range [0-100]; 100 if {@code totalWeight} is not positive
	 */
	public int percentileD(int f) {

		float percentile = 100.f;

		if (totalWeight > 0) {

			boolean s = false;
			int m = 0;
			float low = 0;
			float high = 0;
			if (f == 1) {
				low = tableD1[0];
				high = tableD1[binCount - 1];
			} else {
				low = tableD0[0];
				high = tableD0[binCount - 1];
			}

			// sumI is already a float. The same descending-table lookup as percentileA follows.
			float x = 100.f * sumI / totalWeight;

			if ((x >= low)) {

				if (f == 1) {
					for (int i = 1; i < tableD1.length; i++) {
						if (tableD1[i] != tableD1[0]) {

							m = i;
							s = true;
							break;
						}

					}
				} else {
					for (int i = 1; i < tableD0.length; i++) {
						if (tableD0[i] != tableD0[0]) {

							m = i;
							s = true;
							break;
						}

					}
				}

				if (s) {
					m = m - 1;
				} else {
					m = -1;
				}

			} 
			
			
			else if (x <= high) {
				m = binCount - 1;
			}

			else {
				if (f == 1) {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableD1[i]) {

							m = i;
							s = true;
							break;
						}
					}
				} else {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableD0[i]) {

							m = i;
							s = true;
							break;
						}
					}
				}

				if (!s) {
					m = -1;
				}
			}

			if (m == -1) {
				percentile = 50.f;
			} else
				percentile = (float) (m + 1);

			if (percentile < 0.f) {
				percentile = 0.f;
			} else if (percentile > 100.f) {
				percentile = 100.f;
			}
		}

		return Math.round(percentile);

	}

	/**
	 * Blend of {@link #percentileE(int)} over both E tables, weighted by
	 * {@code highWeight} and {@code lowWeight}.
	 * 
	 * @return {@code int}
	 */
	public int blendedPercentileE() {
		float E1 = (float) (percentileE(1));
		float E0 = (float) (percentileE(0));
		return Math.round(highWeight * E1 + lowWeight * E0);
	}

	/**
	 * Percentile of {@code sumD} relative to {@code sampleCount}, looked up in an E table.
	 * 
	 * @param f 1 for tableE1, otherwise tableE0
	 * @return {@code int} in range [0-100]; 100 if {@code sampleCount} is not positive
	 */
	public int percentileE(int f) {

		float percentile = 100.f;

		if (sampleCount > 0) {

			boolean s = false;
			int m = 0;
			float low = 0;
			float high = 0;
			if (f == 1) {
				low = tableE1[0];
				high = tableE1[binCount - 1];
			} else {
				low = tableE0[0];
				high = tableE0[binCount - 1];
			}

			// sampleCount is the denominator here. The lookup that follows matches percentileA.
			float x = 100.f * sumD / sampleCount;

			if ((x >= low)) {

				if (f == 1) {
					for (int i = 1; i < tableE1.length; i++) {
						if (tableE1[i] != tableE1[0]) {

							m = i;
							s = true;
							break;
						}

					}
				} else {
					for (int i = 1; i < tableE0.length; i++) {
						if (tableE0[i] != tableE0[0]) {

							m = i;
							s = true;
							break;
						}

					}
				}

				if (s) {
					m = m - 1;
				} else {
					m = -1;
				}

			} 
			
			
			else if (x <= high) {
				m = binCount - 1;
			}

			else {
				if (f == 1) {

					for (int i = 0; i < binCount; i++) {
						if (x >= tableE1[i]) {

							m = i;
							s = true;
							break;
						}
					}
				} else {

					for (int i = 0; i < 100; i++) {
						if (x >= tableE0[i]) {

							m = i;
							s = true;
							break;
						}
					}
				}

				if (!s) {
					m = -1;
				}
			}

			if (m == -1) {
				percentile = 50.f;
			} else
				percentile = (float) (m + 1);

			if (percentile < 0.f) {
				percentile = 0.f;
			} else if (percentile > 100.f) {
				percentile = 100.f;
			}
		}

		return Math.round(percentile);

	}

	/**
	 * Blend of the two spread percentiles; {@code mixRatio} is the weight of
	 * {@link #spreadPercentileX()}.
	 * 
	 * @return {@code int}
	 */
	public int combinedPercentile() {

		// x holds the Y result and y the X result. This pairing is what makes mixRatio the weight
		// of spreadPercentileX.
		int x = spreadPercentileY();
		int y = spreadPercentileX();

		float beta = mixRatio;

		// For example, mixRatio = 0.25, X = 20 and Y = 60 give 0.25 * 20 + 0.75 * 60 = 50.
		float Z = beta * y + (1.f - beta) * x;

		return Math.round(Z);
	}

	/**
	 * Column of {@code spreadTableX} nearest to {@code (sumB + sumC * decay) / sampleCount}.
	 * 
	 * @return {@code int} in range [0-100]
	 */
	public int spreadPercentileX() {

		float m = 0;
		float n = 0;
		float Y0 = 0;
		int col = 50;

		// sumC * decay is a long times a float, so it is computed in float. With decay = 0, only
		// sumB counts.
		n = (float) (sumB) + (float) (sumC * decay);
		// With sampleCount = 0, a nonzero numerator gives an infinity, which takes the ">= 1"
		// branch. A zero numerator gives NaN, which fails every comparison below, so the result
		// stays 50.
		Y0 = n / sampleCount;

		// The spread table is read as descending from entry 0. At or above 1, the result is the
		// last index of the leading run equal to entry 0. If every entry is equal, col stays 50.
		if (Y0 >= 1) {
			for (int i = 1; i < spreadTableX.length; i++) {
				if (spreadTableX[i] != spreadTableX[0]) {
					col = i - 1;
					break;
				}
			}
		}

		else if (Y0 <= 0) {
			// Zero or below maps to the top column, binCount.
			col = binCount;
		}

		else {

			// Scans for the first entry at or below Y0, then picks whichever of it and the entry
			// before is closer. A tie goes to the higher index. With entry[i] = 1 - i / 100 and Y0
			// = 0.374, i = 63 (0.37) is 0.004 away and i = 62 (0.38) is 0.006 away, so col = 63.
			// If no entry is at or below Y0, col stays 50.
			for (int i = 1; i < binCount + 1; i++) {

				if ((Y0 < spreadTableX[i]) && (i > 0)) {
					continue;
				} else if (Y0 >= spreadTableX[i]) {
					m = Y0 - spreadTableX[i];

					// pick whichever neighbouring column is closer
					if (m <= spreadTableX[i - 1] - Y0) {

						col = i;
					} else {
						col = i - 1;
					}

					break;
				}

			}

		}

		// Column values only leave [0, 100] when binCount exceeds 100.
		if (col < 0) {
			col = 0;
		}

		return (col > 100) ? 100 : col;
	}

	/**
	 * Column of {@code spreadTableY} nearest to {@code sumA / sampleCount}.
	 * 
	 * @return {@code int} in range [0-100]
	 */
	public int spreadPercentileY() {

		float m = 0;
		float n = 0;
		float Y0 = 0;
		int col = 50;

		n = (float) (sumA);
		// Same lookup as spreadPercentileX, with only sumA over sampleCount and no decay term.
		Y0 = n / sampleCount;

		if (Y0 >= 1) {
			for (int i = 1; i < spreadTableY.length; i++) {
				if (spreadTableY[i] != spreadTableY[0]) {
					col = i - 1;
					break;
				}
			}
		}

		else if (Y0 <= 0) {
			col = binCount;
		}

		else {

			for (int i = 1; i < binCount + 1; i++) {

				if ((Y0 < spreadTableY[i]) && (i > 0)) {
					continue;
				} else if (Y0 >= spreadTableY[i]) {
					m = Y0 - spreadTableY[i];

					// pick whichever neighbouring column is closer
					if (m <= spreadTableY[i - 1] - Y0) {

						col = i;
					} else {
						col = i - 1;
					}

					break;
				}

			}

		}

		if (col < 0) {
			col = 0;
		}

		return (col > 100) ? 100 : col;
	}

	/**
	 * Sum of the blended percentiles weighted by the score weights, clamped to [0-100].
	 * 
	 * @return {@code int}
	 */
	public int computeWeightedScore() {
		float a = blendedPercentileA();
		float b = blendedPercentileB();
		float c = blendedPercentileC();
		float d = blendedPercentileD();
		float e = blendedPercentileE();

		// The setters hold each weight in [0, 1], so five blended percentiles can sum past 100.
		// The clamp below handles that.
		float mu = scoreWeightA * a + scoreWeightB * b + scoreWeightC * c + scoreWeightD * d + scoreWeightE * e;

		if (mu < 0.f) {

			mu = 0.f;

		} else if (mu > 100.f) {
			mu = 100.f;
		}
		return Math.round(mu);
	}

	/**
	 * Blend of the x- and y-weighted sums of the blended percentiles, mixed with
	 * {@link #combinedPercentile()} by {@code blendRatio} and clamped to [0-100].
	 */
	public int computeFinalScore() {
		float a = blendedPercentileA();
		float b = blendedPercentileB();
		float c = blendedPercentileC();
		float d = blendedPercentileD();
		float e = blendedPercentileE();

		// lowWeight scales this x-weighted sum and highWeight the y-weighted one. That pairing is
		// the reverse of the blended percentiles, where highWeight goes with the first tables.
		float x = xWeightA * a + xWeightB * b + xWeightC * c + xWeightD * d + xWeightE * e;

		float y = yWeightA * a + yWeightB * b + yWeightC * c + yWeightD * d + yWeightE * e;

		float mu = lowWeight * x + highWeight * y;

		float beta = blendRatio;

		// For example, blendRatio = 0.4, combinedPercentile = 50 and mu = 70 give 0.4 * 50 + 0.6 *
		// 70 = 62.
		float Z = beta * combinedPercentile() + (1.f - beta) * mu;

		// mu is not clamped on its own, so this single clamp bounds the whole result.
		if (Z < 0.f) {

			Z = 0.f;

		}

		else if (Z > 100.f) {

			Z = 100.f;

		}

		return Math.round(Z);

	}

	/** Clears the percentile tables and restores the default weights. */
	public void reset() {

		// Only the ten bin tables and the weights are touched here. The sums, totalWeight,
		// sampleCount and both spread tables keep their values.
		Arrays.fill(tableA1, 0f);
		Arrays.fill(tableA0, 0f);
		Arrays.fill(tableB1, 0f);
		Arrays.fill(tableB0, 0f);
		Arrays.fill(tableC1, 0f);
		Arrays.fill(tableC0, 0f);
		Arrays.fill(tableD1, 0f);
		Arrays.fill(tableD0, 0f);
		Arrays.fill(tableE1, 0f);
		Arrays.fill(tableE0, 0f);

		// These values match the field initializers, so a reset object scores like a new one given
		// the same sums.
		xWeightA = 0.0f;
		yWeightA = 0.0f;
		xWeightB = 0.0f;
		yWeightB = 0.0f;
		xWeightC = 0.0f;
		yWeightC = 0.0f;
		xWeightD = 0.0f;
		yWeightD = 0.0f;
		xWeightE = 0.0f;
		yWeightE = 0.0f;
		scoreWeightA = 0.0f;
		scoreWeightB = 0.0f;
		scoreWeightC = 0.0f;
		scoreWeightD = 0.0f;
		scoreWeightE = 0.0f;
		mixRatio = 0.0f;
		blendRatio = 0.0f;
		decay = 0.0f;
		lowWeight = 0.5f;
		highWeight = 0.5f;

	}

	/**
	 * Sets the tableA1 entry.
	 * 
	 * @param i the bin index
	 * @param value the value
	 */
	public void setTableA1Entry(int i,
			float value) {

		if (i >= 0 && i <= binCount - 1) {
			tableA1[i] = value;
		}
	}

	/**
	 * Sets the tableA0 entry.
	 * 
	 * @param i the bin index
	 * @param value the value
	 */
	public void setTableA0Entry(int i,
			float value) {

		if (i >= 0 && i <= binCount - 1) {
			tableA0[i] = value;
		}
	}

	/**
	 * Sets the tableB1 entry.
	 * 
	 * @param i the bin index
	 * @param value the value
	 */
	public void setTableB1Entry(int i,
			float value) {

		if (i >= 0 && i <= binCount - 1) {
			tableB1[i] = value;
		}
	}

	/**
	 * Sets the tableB0 entry.
	 * 
	 * @param i the bin index
	 * @param value the value
	 */
	public void setTableB0Entry(int i,
			float value) {

		if (i >= 0 && i <= binCount - 1) {
			tableB0[i] = value;
		}
	}

	/**
	 * Sets the scoreWeightD.
	 * 
	 * @param value in range [0-1]
	 */
	public void setScoreWeightD(float value) {
		// A value outside [0, 1], including NaN, is ignored and the previous weight stays. The
		// other weight and ratio setters follow the same rule.
		if (value >= 0 && value <= 1) {
			scoreWeightD = value;
		}
	}

	/**
	 * Sets the scoreWeightE.
	 * 
	 * @param value in range [0-1]
	 */
	public void setScoreWeightE(float value) {
		if (value >= 0 && value <= 1) {
			scoreWeightE = value;
		}
	}

	/**
	 * Sets the sumE.
	 * 
	 * @param sumE the sumE
	 */
	public void setSumE(long sumE) {
		this.sumE = sumE;
	}

	/**
	 * Sets the sumF.
	 * 
	 * @param sumF the new sum F
	 */
	public void setSumF(long sumF) {
		this.sumF = sumF;
	}

	/**
	 * Sets the sumG.
	 * 
	 * @param sumG the new sum G
	 */
	public void setSumG(long sumG) {
		this.sumG = sumG;
	}

	/**
	 * Sets the sumH.
	 * 
	 * @param sumH the new sum H
	 */
	public void setSumH(long sumH) {
		this.sumH = sumH;
	}

	/**
	 * Sets the mixRatio.
	 * 
	 * @param value in range [0-1]
	 */
	public void setMixRatio(float value) {
		if (value >= 0 && value <= 1) {
			mixRatio = value;
		}
	}

	/**
	 * Sets the sumA.
	 * 
	 * @param sumA the new sum A
	 */
	public void setSumA(long sumA) {
		this.sumA = sumA;
	}

	/**
	 * Sets the decay.
	 * 
	 * @param value in range [0-100]
	 */
	public void setDecay(float value) {
		// decay is held in [0, 100], not [0, 1]. An out-of-range value, including NaN, is ignored.
		if (value >= 0 && value <= 100) {
			decay = value;
		}
	}

	/**
	 * Sets the highWeight.
	 * 
	 * @param value in range [0-1]
	 */
	public void setHighWeight(float value) {
		if (value >= 0 && value <= 1) {
			highWeight = value;
		}
	}

	/**
	 * Sets the totalWeight.
	 * 
	 * @param totalWeight the new total weight
	 */
	public void setTotalWeight(float totalWeight) {
		// Not validated. A value of zero or less disables the A, B and D percentiles, which then
		// return 100.
		this.totalWeight = totalWeight;
	}

	/**
	 * Sets the sampleCount.
	 * 
	 * @param sampleCount the new sample count
	 */
	public void setSampleCount(long sampleCount) {
		// Not validated. Zero or less makes percentileE return 100, and the spread percentiles
		// divide by it directly.
		this.sampleCount = sampleCount;
	}

	/**
	 * Sets the sumI.
	 * 
	 * @param sumI the new sum I
	 */
	public void setSumI(float sumI) {
		this.sumI = sumI;
	}

	/**
	 * Sets the lowWeight.
	 * 
	 * @param value in range [0-1]
	 */
	public void setLowWeight(float value) {
		if (value >= 0 && value <= 1) {
			lowWeight = value;
		}
	}

	/**
	 * Sets the sumD.
	 * 
	 * @param sumD the new sum D
	 */
	public void setSumD(long sumD) {
		this.sumD = sumD;
	}

	/**
	 * Sets the yWeightA.
	 * 
	 * @param value in range [0-1]
	 */
	public void setYWeightA(float value) {
		if (value >= 0 && value <= 1) {
			yWeightA = value;
		}
	}

	/**
	 * Sets the xWeightA.
	 * 
	 * @param value in range [0-1]
	 */
	public void setXWeightA(float value) {
		if (value >= 0 && value <= 1) {
			xWeightA = value;
		}
	}

	/**
	 * Sets the yWeightB.
	 * 
	 * @param value in range [0-1]
	 */
	public void setYWeightB(float value) {
		if (value >= 0 && value <= 1) {
			yWeightB = value;
		}
	}

	/**
	 * Sets the xWeightB.
	 * 
	 * @param value in range [0-1]
	 */
	public void setXWeightB(float value) {
		if (value >= 0 && value <= 1) {
			xWeightB = value;
		}
	}

	/**
	 * Sets the yWeightC.
	 * 
	 * @param value in range [0-1]
	 */
	public void setYWeightC(float value) {
		if (value >= 0 && value <= 1) {
			yWeightC = value;
		}
	}

	/**
	 * Sets the xWeightC.
	 * 
	 * @param value in range [0-1]
	 */
	public void setXWeightC(float value) {
		if (value >= 0 && value <= 1) {
			xWeightC = value;
		}
	}

	/**
	 * Sets the yWeightD.
	 * 
	 * @param value in range [0-1]
	 */
	public void setYWeightD(float value) {
		if (value >= 0 && value <= 1) {
			yWeightD = value;
		}
	}

	/**
	 * Sets the xWeightD.
	 * 
	 * @param value in range [0-1]
	 */
	public void setXWeightD(float value) {
		if (value >= 0 && value <= 1) {
			xWeightD = value;
		}
	}

	/**
	 * Sets the yWeightE.
	 * 
	 * @param value in range [0-1]
	 */
	public void setYWeightE(float value) {
		if (value >= 0 && value <= 1) {
			yWeightE = value;
		}
	}

	/**
	 * Sets the xWeightE.
	 * 
	 * @param value in range [0-1]
	 */
	public void setXWeightE(float value) {
		if (value >= 0 && value <= 1) {
			xWeightE = value;
		}
	}

	/**
	 * Sets the scoreWeightA.
	 * 
	 * @param value in range [0-1]
	 */
	public void setScoreWeightA(float value) {
		if (value >= 0 && value <= 1) {
			scoreWeightA = value;
		}
	}

	/**
	 * Sets the scoreWeightB.
	 * 
	 * @param value in range [0-1]
	 */
	public void setScoreWeightB(float value) {
		if (value >= 0 && value <= 1) {
			scoreWeightB = value;
		}
	}

	/**
	 * Sets the scoreWeightC.
	 * 
	 * @param value in range [0-1]
	 */
	public void setScoreWeightC(float value) {
		if (value >= 0 && value <= 1) {
			scoreWeightC = value;
		}
	}

	/**
	 * Sets the blendRatio.
	 * 
	 * @param value in range [0-1]
	 */
	public void setBlendRatio(float value) {
		if (value >= 0 && value <= 1) {
			blendRatio = value;
		}
	}

	/**
	 * Sets the sumB.
	 * 
	 * @param sumB the new sum B
	 */
	public void setSumB(long sumB) {
		this.sumB = sumB;
	}

	/**
	 * Sets the sumC.
	 * 
	 * @param sumC the new sum C
	 */
	public void setSumC(long sumC) {
		this.sumC = sumC;
	}

	// TripScoreMapper's names for the fields above. A and B tables are acceleration and braking,
	// C cornering, D speeding, E low-speed (LLC); tables 1 are city, tables 0 highway; x weights
	// are the highway safety weights, y weights the city ones, score weights the gas ones.

	public void setTotalDistanceKm(float value) { setTotalWeight(value); }

	public void setTotalAccelerationSamples(int value) { setSumE(value); }

	public void setTotalBrakeSamples(int value) { setSumF(value); }

	public void setTotalCornerSamples(int value) { setSumG(value); }

	/** Denominator of the cornering percentile. */
	public void setTotalSpeedSamples(int value) { setSumH(value); }

	/** The speeding sum, the only float sum. */
	public void setTotalFuelL(float value) { setSumI(value); }

	public void setTotalLlcSamples(int value) { setSumD(value); }

	/** Denominator of the low-speed and the two spread percentiles. */
	public void setTotalDurationH(long value) { setSampleCount(value); }

	/** Numerator of spreadPercentileY (phone use). */
	public void setTripCount(int value) { setSumA(value); }

	/** The two numerators of spreadPercentileX (calls); the city one is scaled by decay. */
	public void setTotalHwyDurationH(long value) { setSumB(value); }

	public void setTotalCityDurationH(long value) { setSumC(value); }

	/** The relative risk factor of a call. */
	public void setDrivingLevelDecay(float value) { setDecay(value); }

	/** The phone call weight within the distraction score. */
	public void setDistractedDrivingCoefficient(float value) { setMixRatio(value); }

	/** The distraction score's weight within the final score. */
	public void setDrowsyDrivingCoefficient(float value) { setBlendRatio(value); }

	/** Share of the first (city) tables and of the y (city) weighted sum. */
	public void setDrivingLevelGain(float value) { setHighWeight(value); }

	/** Share of the second (highway) tables and of the x (highway) weighted sum. */
	public void setDrivingLevelPenalty(float value) { setLowWeight(value); }

	public void setAccelerationHwyWeight(float value) { setXWeightA(value); }

	public void setBrakeHwyWeight(float value) { setXWeightB(value); }

	public void setCornerHwyWeight(float value) { setXWeightC(value); }

	public void setSpeedHwyWeight(float value) { setXWeightD(value); }

	public void setLlcHwyWeight(float value) { setXWeightE(value); }

	public void setAccelerationCityWeight(float value) { setYWeightA(value); }

	public void setBrakeCityWeight(float value) { setYWeightB(value); }

	public void setCornerCityWeight(float value) { setYWeightC(value); }

	public void setSpeedCityWeight(float value) { setYWeightD(value); }

	public void setLlcCityWeight(float value) { setYWeightE(value); }

	public void setAccelerationGasWeight(float value) { setScoreWeightA(value); }

	public void setBrakeGasWeight(float value) { setScoreWeightB(value); }

	public void setCornerGasWeight(float value) { setScoreWeightC(value); }

	public void setSpeedGasWeight(float value) { setScoreWeightD(value); }

	public void setLlcGasWeight(float value) { setScoreWeightE(value); }
}
