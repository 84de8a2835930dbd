package com.dranora.ortho.overlay.widget;

/**
 * Interface to define how we work with polygon widgets.
 * <p>
 * We define the points by integer and also provide
 * a method going from a point to its handle index.
 * <p>
 * The transparency of the inside area and the border can be set separately,
 * and the points used as the rotation centre can be chosen.
 */
public interface PolygonWidget extends Widget {

    int getHandleIndex(int pointID);

    void setTransparency(float innerAlpha, float outerAlpha);

    /**
     * This is varargs, so any number of point IDs, including none, may be given for the rotation
     * centre.
     */
    void setRotationPointCenter(int... startRotationPoints);
}
