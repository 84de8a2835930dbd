// Stands in for Java Advanced Imaging's javax.media.jai.Histogram (JAI 1.1 jar not obtainable).
package javax.media.jai;

/**
 * Per-band counts of the samples falling in equal bins between a low (inclusive) and a high
 * (exclusive) value.
 */
public class Histogram {

    private final int[][] mBins;
    private final double[] mLow;
    private final double[] mHigh;

    Histogram(int[] numBins, double[] low, double[] high) {
        mBins = new int[numBins.length][];
        for (int b = 0; b < numBins.length; b++) {
            mBins[b] = new int[numBins[b]];
        }
        mLow = low;
        mHigh = high;
    }

    /** Counts one sample of a band; samples outside [low, high) are not counted. */
    void count(int band, double sample) {
        int[] bins = mBins[band];
        if (sample >= mLow[band] && sample < mHigh[band]) {
            int bin = (int) ((sample - mLow[band]) * bins.length / (mHigh[band] - mLow[band]));
            bins[Math.min(bin, bins.length - 1)]++;
        }
    }

    public int[] getBins(int band) {
        return mBins[band];
    }
}
