/*
 * Holds a rigid body's outline as a path in external coordinates and moves it by replacing the
 * path with a translated or rotated copy. Every Shape query is forwarded to the current path, so
 * containment, bounds and intersection tests follow the body's latest pose. Only the path is
 * archived and restored.
 */
package com.dranora.mechanics;

import com.dranora.archive.DranoRaArchiveKeys;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;

public class BasicRigidBodyShape implements Shape, RigidBodyShape 
{
    /**
     * Replaced, never edited in place, on each move, so an outline handed out earlier keeps its
     * old geometry.
     */
    private GeneralPath mPath;
    
    //--------------------------------------------------------------------------
    public  BasicRigidBodyShape( Point2D[] points )
    {
        mPath = new GeneralPath();

        // Null or empty input leaves an empty path; otherwise the points form one closed polygon
        // stored with float precision.
        if( points != null && points.length > 0 )
        {
            mPath.moveTo( (float)points[ 0 ].getX(), (float)points[ 0 ].getY() );

            for( int i = 1; i < points.length; i++ )
                mPath.lineTo( (float)points[ i ].getX(), (float)points[ i ].getY() );

            // Closing adds the edge from the last point back to the first, so three points give a
            // triangle.
            mPath.closePath();
        }
    }

    //--------------------------------------------------------------------------
    public BasicRigidBodyShape( Shape shape )
    {
        // Copies the given shape's geometry, so later changes to that shape do not affect this
        // one.
        mPath = new GeneralPath( shape );
    }

    //--------------------------------------------------------------------------
    public void updateTranslation( double dX, double dY ) 
    {
        // Offsets are in external units, matching how BasicRigidBody pre-concatenates its own
        // translation.
        AffineTransform at = AffineTransform.getTranslateInstance( dX, dY );
        
        mPath = new GeneralPath( at.createTransformedShape( mPath ) );
    }
    
    //--------------------------------------------------------------------------
    public void updateRotation( double axisX, double axisY, double dAng ) 
    {
        // The angle is in radians about the external point (axisX, axisY); a positive angle turns
        // +x toward +y, so 90 degrees about (0, 0) maps (1, 0) to (0, 1).
        AffineTransform at = AffineTransform.getRotateInstance( dAng, axisX, axisY );
        
        mPath = new GeneralPath( at.createTransformedShape( mPath ) );
    }

    //--------------------------------------------------------------------------
    public Shape getOutline() 
    { 
        // Returns the live path rather than a copy, so any change a caller makes to it alters this
        // shape.
        return mPath; 
    }

    //--------------------------------------------------------------------------
    public boolean contains( double x, double y ) 
    {
        // This and the Shape queries below delegate to the current path, so they reflect the
        // latest move.
        return mPath.contains( x, y ); 
    }

    //--------------------------------------------------------------------------
    public boolean contains( double x, double y, double w, double h ) 
    {
        return mPath.contains( x, y, w, h ); 
    }

    //--------------------------------------------------------------------------
    public boolean contains( Point2D point ) 
    { 
        return mPath.contains( point ); 
    }

    //--------------------------------------------------------------------------
    public boolean contains( Rectangle2D rect ) 
    { 
        return mPath.contains( rect ); 
    }

    //--------------------------------------------------------------------------
    public Rectangle getBounds() 
    { 
        // Rounds outward to an integer rectangle that encloses the path, while getBounds2D keeps
        // the exact double bounds.
        return mPath.getBounds(); 
    }

    //--------------------------------------------------------------------------
    public Rectangle2D getBounds2D() 
    { 
        return mPath.getBounds2D(); 
    }

    //--------------------------------------------------------------------------
    public PathIterator getPathIterator( AffineTransform at ) 
    { 
        return mPath.getPathIterator( at ); 
    }

    //--------------------------------------------------------------------------
    public PathIterator getPathIterator( AffineTransform at, double flatness ) 
    { 
        return mPath.getPathIterator( at, flatness ); 
    }

    //--------------------------------------------------------------------------
    public boolean intersects( double x, double y, double w, double h ) 
    { 
        return mPath.intersects( x, y, w, h ); 
    }

    //--------------------------------------------------------------------------
    public boolean intersects( Rectangle2D rect ) 
    { 
        return mPath.intersects( rect ); 
    }

    public void saveObjectArchive( ObjectArchiveStream save )
            throws IOException, ClassNotFoundException
    {
            // Uses the fixed shape key; the overload below lets the caller choose the ID.
            save.writeComplexObject( this, DranoRaArchiveKeys.BASIC_RIGID_BODY_SHAPE_ARC );
    }

    public void saveObjectArchive( ObjectArchiveStream save, int objectID )
        throws IOException, ClassNotFoundException
    {
        save.writeComplexObject( this, objectID );
    }

    public void saveObjectArchiveData( ObjectArchiveStream save ) 
        throws IOException, ClassNotFoundException
    {
            // Only the path is archived, under the key that restoreObjectArchiveData reads.
            save.writeGeneralPath(mPath, DranoRaArchiveKeys.BRB_SHAPE_PATH_ARC);
            
    }

    public void restoreObjectArchiveData( ObjectRestoreStream restore )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
            // Records are dispatched by class ID; the path record replaces mPath completely, and
            // any other record is skipped.
            switch( restore.getClassID() )
            {
                    case DranoRaArchiveKeys.BRB_SHAPE_PATH_ARC:
                            mPath = restore.readGeneralPath();
                            break;
                    default:
                            restore.skipObject();
                            break;
            }
    }

    public void restoreToAction( Object obj )
    {
    }

}
