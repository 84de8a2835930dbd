/*
 * Measures elapsed wall-clock milliseconds and prints them through DebugUtils, indenting each line
 * by a nesting depth held in the static mLevel, which every instance shares. A named timer prints
 * START and deepens the nesting, and finish undoes that and prints the time since construction,
 * while duration and printDuration report the interval since the last reset or duration call.
 */
package com.dranora.util;

public class CodeTimer {
    private static int mLevel = 0;

    private long mStart;
    private String mPrefix;
    private long mInitialTime;

    public CodeTimer() {
        reset();
        mInitialTime = mStart;
    }

    public CodeTimer(String prefix) {
        this();
        mPrefix = prefix;
        DebugUtils.println(buildPrefix() + "START");
        mLevel++;
    }

    public void reset() {
        mStart = System.currentTimeMillis();
    }

    public long duration() {
        long prevTime = mStart;
        mStart = System.currentTimeMillis();
        // Restarts the interval: after reset, a call 50 ms later returns 50 and a call 30 ms after
        // that returns 30.
        return mStart - prevTime;
    }

    public void printDuration(String tag) {
        DebugUtils.println(buildPrefix() + tag + ": " + duration() + "ms");
    }

    private String buildPrefix() {
        StringBuffer prefix = new StringBuffer();
        if (mLevel > 0) {
            for (int i = 0; i < mLevel; i++) {
                // Four spaces per level, so at level 2 the text starts after eight spaces.
                prefix.append("    ");
            }
        }

        if (mPrefix != null) {
            prefix.append(mPrefix);
            prefix.append(": ");
        }
        return prefix.toString();
    }

    public void finish() {
        mLevel = (mLevel > 0) ? mLevel - 1 : 0;
        DebugUtils.println(buildPrefix() + "FINISHED. Total Time = " + (System.currentTimeMillis() - mInitialTime) + "ms");

    }

}
