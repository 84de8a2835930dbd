package com.dranora.ortho.overlay.widget;

/**
 * Interface to define how we work with circle widgets.
 *
 * We define the points as POINT_1...POINT_3 and a CENTER, and also provide
 * a method going from a point to its handle index.
 *
 * The transparency of the inside area and the border can be set separately.
 */
public interface CircleWidget extends Widget {
	/**
	 * These are the point IDs taken by getHandleIndex: three points, then the centre, numbered 0
	 * to 3.
	 */
	int POINT_1 = 0;
	int POINT_2 = 1;
    int POINT_3 = 2;
    int CENTER = 3;

	/**
	 * Maps POINT_1, POINT_2, POINT_3 or CENTER to the handle index used for that point.
	 */
	int getHandleIndex(int pointID);

    void setTransparency(float innerAlpha, float outerAlpha);
}
