package com.dranora.mechanics;

import com.dranora.archive.ObjectArchiveStream;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * A body that moves without changing shape. Named locations are carried along with the body, and
 * an optional outline shape follows its moves.
 */
public interface RigidBody extends Body
{
    void setShape( RigidBodyShape shape );

    /**
     * Fixes the given external point to the body under the key.
     */
    void setLocation( String key, Point2D loc );

    boolean isKnown( String key );

    /**
     * The external position of the location, written into scratch if that is not null.
     *
     * @throws IllegalArgumentException if the key is unknown.
     */
    Point2D getLocation( String key, Point2D scratch ) throws IllegalArgumentException;

    /**
     * Names the location the body pivots on; null for none.
     *
     * @throws IllegalArgumentException if the key is unknown.
     */
    void setPivot( String key ) throws IllegalArgumentException;

    void rotate( double dAngle, double axisX, double axisY );

    void translate( double dX, double dY );

    void scale( double xFactor, double yFactor );

    void saveObjectArchive( ObjectArchiveStream save ) throws IOException, ClassNotFoundException;

    void saveObjectArchive( ObjectArchiveStream save, int objectID ) throws IOException, ClassNotFoundException;
}
