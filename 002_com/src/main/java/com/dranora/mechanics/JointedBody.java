package com.dranora.mechanics;

import com.dranora.ortho.geometry.UPoint;

import java.awt.geom.Point2D;

/**
 * Two rigid bodies joined at a hinge: the active end (U) is the one the user flexes, the passive
 * end (V) the one that stays with the bone.
 */
public interface JointedBody extends Body
{
    /**
     * Moves the active end towards the point, as the hinge constraint allows.
     */
    void moveActiveEnd( double x, double y );

    /**
     * Moves the whole body so the passive end is at the point.
     */
    void movePassiveEnd( double x, double y );

    /**
     * Flexes the active end onto the line from sliderPassive to sliderActive, keeping its
     * distance from the hinge.
     */
    void flexToSlider( UPoint sliderPassive, UPoint sliderActive );

    Point2D getActiveEnd();

    Point2D getPassiveEnd();

    Point2D getHinge();

    Point2D getEndU();

    Point2D getEndV();

    void moveEndU( double x, double y );

    void moveEndV( double x, double y );
}
