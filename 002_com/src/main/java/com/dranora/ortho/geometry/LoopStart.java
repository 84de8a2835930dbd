package com.dranora.ortho.geometry;

/**
 * Marks the start of a loop in a {@link GeneralCurve}: the sections that follow begin at (X,Y).
 * If the loop is closed, its last section is joined back to its first when the curve is resolved.
 */
public class LoopStart {

	private final double mStartX;
	private final double mStartY;
	private final boolean mClosed;


	public LoopStart(final double iStartX, final double iStartY, final boolean iClosed) {
		mStartX= iStartX;
		mStartY= iStartY;
		mClosed= iClosed;
	}

	public boolean isClosed() {
		return mClosed;
	}

	public double getStartX() {
		return mStartX;
	}

	public double getStartY() {
		return mStartY;
	}
}
