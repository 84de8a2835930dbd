package com.dranora.util;

/**
 * The class RandomIntGenerator contains methods for generating a 
 * Random Number between a given range, picked from a shuffled buffer of random values.
 *
 */
public class RandomIntGenerator {

    /**   The size of Buffer array used for shuffling    */
    private final static int BUFFER_SIZE = 101;
    
    /** The  reference Buffer array used for shuffling   */
    private static double[] mBuffer = new double[BUFFER_SIZE];
    
    /** Static Initializer     */
    static {
        for (int i = 0; i < BUFFER_SIZE; i++) {  // Initialize Buffer with random values
            mBuffer[i] = Math.random();
        }
    }
    
    /**
     * Both ends of the range are inclusive. Nothing checks that mHigh is not below mLow.
     */
    private long mLow, mHigh;

    /**
     * Constructor for creating a Random Number generator for a given range.
     * @param low Lower limit for the range which is to be returned
     * @param high Higher limit for the range which is to be returned
     */
    public RandomIntGenerator(long low, long high) {
        mLow = low;
        mHigh = high;
    }

    /**
     * Draws a Random Number from the range
     * @return A random number
     */
    public long draw() {
        // nextRandom is below 1, so the result stays within mLow..mHigh. For example, with 1 and
        // 10: 1 + (long)(10 * 0.99) = 10.
        long r = mLow + (long) ((mHigh - mLow + 1) * nextRandom());
        return r;
    }
    /**
     * Random Generator Test Main
     */
    public static void main(String[] args) {
        // Creates 2 Random Number Generators
        RandomIntGenerator r1 = new RandomIntGenerator(1, 10);
        RandomIntGenerator r2 = new RandomIntGenerator(0, 1);

        for (int i = 1; i <= 100; i++) {
            System.out.println(r1.draw() + " " + r2.draw());
        }
    }

    /**
     * Picks a number from buffer and re-generates the same position
     * @return Random number between 0 and 1
     */
    private static double nextRandom() {
        // Math.random() is below 1, so pos always falls in 0..100.
        int pos = (int)(Math.random() * BUFFER_SIZE);  // Random Position between 0 and BUFFER_SIZE
        double r = mBuffer[pos]; // Get the value in this position
        // Refilling the used slot keeps all 101 values unused. The buffer is static, so every
        // instance shares it without a lock.
        mBuffer[pos] = Math.random();  // Update mBuffer arrray
        return r;
    }
}
