/*
 * Keeps named points on a rigid body in body-local coordinates and moves them together through one
 * affine transform into external coordinates, with its inverse kept alongside. setLocation maps an
 * external point inward through the inverse, and getLocation maps the stored point back out, so
 * rotate, translate and scale change every point's external position without touching the stored
 * map. Rotations and translations are first passed to an optional outline shape; then the forward
 * transform is updated and the inverse recomputed. drawDiagnostics renders the outline and the
 * points, and the archive methods write and read the pivot, both transforms and one record per
 * point.
 */
package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.DranoRaArchiveKeys;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.Log;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Map;
import java.util.TreeMap;

public class BasicRigidBody implements RigidBody
{
    /**
     * Sorted by key, so drawing and archiving visit points in key order; as a natural-order
     * TreeMap it rejects null keys with a NullPointerException, and that includes isKnown.
     */
    protected final Map<String, Point2D> mLocations    = new TreeMap<String, Point2D>();
    /**
     * Key of the point drawn as the pivot, or null for none; setPivot accepts only keys that are
     * already present.
     */
    protected String                     mPivot        = null;
    /**
     * Maps body-local coordinates to external ones; it starts as identity, so local and external
     * coordinates agree until the first move.
     */
    protected AffineTransform           mToExternal   = new AffineTransform();
    /**
     * Inverse of mToExternal, refreshed after every change to it; if inversion fails it keeps its
     * previous value.
     */
    protected AffineTransform           mToInternal;

    private RigidBodyShape              mShape;

    /**
     * Reusable scratch objects for drawing and rotation; they are transient, so they are not part
     * of the archived state.
     */
    private final transient Point2D     mTmpLocation = new Point2D.Double();
    private final transient Rectangle2D mNodeRect = new Rectangle2D.Float();
    private final transient GeneralPath mNodePath = new GeneralPath();
    private final transient Point2D     mScratchPoint = new Point2D.Double();

//--------------------------------------------------------------------------
    public BasicRigidBody()
    {
        // Gives mToInternal its first value; the inverse of identity is identity, so this cannot
        // fail here.
        setToInternalTransform( mToExternal );
    }

//--------------------------------------------------------------------------
    public void setShape( RigidBodyShape body ) { mShape = body; }
    
//--------------------------------------------------------------------------
    public void setLocation ( String key, Point2D loc )
    {
        // Points are stored in local coordinates so that later moves carry them along; for
        // example, after translate(10, 0), setLocation with (15, 5) stores (5, 5). A repeated key
        // replaces the earlier point.
        Point2D localPt = mToInternal.transform( loc, new Point2D.Double() );

        mLocations.put( key, localPt );
    }

//--------------------------------------------------------------------------
    public final boolean isKnown( String key ) { return mLocations.containsKey( key ); }

//--------------------------------------------------------------------------
    public Point2D getLocation( String key, Point2D scratch )
        throws IllegalArgumentException
    {
        // An unknown key is an error rather than a null result; a null key throws
        // NullPointerException from the TreeMap before this check.
        if( !isKnown( key ) )
            throw new IllegalArgumentException( "Attempt to get a point (" + key + ") that does not exist." );

        Point2D localPt = mLocations.get( key );
        // Without a scratch point a new one is allocated; a given scratch point is overwritten and
        // returned, so callers that reuse it must copy any values they keep.
        if( scratch == null ) scratch = new Point2D.Double();

        return mToExternal.transform( localPt, scratch );
    }

//--------------------------------------------------------------------------
    public void setPivot( String key )
        throws IllegalArgumentException
    {
        // A null key clears the pivot without any lookup.
        if( key != null )
        {
            Point2D pivot = mLocations.get( key );

            if( pivot == null ) 
                throw new IllegalArgumentException( "Attempt to set a pivot point  (" + key + ") that does not exist." );
        }

        mPivot = key;
    }

//--------------------------------------------------------------------------
    public void rotate( double dAngle, double axisX, double axisY )
    {
        // The shape keeps its outline in external coordinates, so it receives the external axis
        // unchanged; its argument order puts the angle last.
        if( mShape != null ) 
            mShape.updateRotation( axisX, axisY, dAngle );

        // The shared scratch point is locked so that concurrent rotations cannot overwrite each
        // other's axis.
        synchronized (mScratchPoint) 
        {
            mScratchPoint.setLocation(axisX, axisY);
            
            // AffineTransform.rotate applies the rotation before the existing mapping, that is, in
            // local space, so the external axis is first converted to local coordinates.
            mToInternal.transform(mScratchPoint, mScratchPoint);
            mToExternal.rotate(dAngle, mScratchPoint.getX(), mScratchPoint.getY());
        }
        
        // Recomputes the inverse so that setLocation and the next rotation see the new pose.
        setToInternalTransform( mToExternal );
    }

//--------------------------------------------------------------------------
    public void translate( double dX, double dY )
    {
        if( mShape != null ) 
            mShape.updateTranslation( dX, dY );

        // Pre-concatenating applies the shift after the existing mapping, in external units: with
        // a 90-degree rotation already in place, translate(10, 0) still moves every point 10 along
        // external x.
        mToExternal.preConcatenate( AffineTransform.getTranslateInstance( dX, dY ) );
        setToInternalTransform( mToExternal );
    }

//--------------------------------------------------------------------------
    public void scale( double xFactor, double yFactor )
    {
        // Concatenating scales in local coordinates about the local origin; a zero factor makes
        // the transform non-invertible, so the inverse update below fails and the old inverse
        // stays.
        mToExternal.scale( xFactor, yFactor );

        setToInternalTransform( mToExternal );
    }

//--------------------------------------------------------------------------
    public void drawDiagnostics( Graphics g )
    {
        // Drawing is done on a copy so that colour changes do not leak into the caller's Graphics;
        // the copy is disposed at the end.
        final Graphics2D g2d = (Graphics2D) g.create();
        final float[] components = new float[4];

        // The current colour's RGBA components are reused, so the outline fill has the same hue at
        // 10 percent opacity and the markers are fully opaque.
        g2d.getColor().getComponents( components );

        g2d.setColor( new Color( components[0], components[1], components[2], 0.1f ) );
        Shape shape = ( mShape != null ) ? mShape.getOutline() : null;
        if( shape != null )
            g2d.fill( shape );

        g2d.setColor( new Color( components[0], components[1], components[2], 1.0f ) );

        for( final String key : mLocations.keySet() )
        {
            final boolean isPivot = key.equals( mPivot );

            // Reuses mTmpLocation, so the position is copied into floats before the next iteration
            // overwrites it.
            Point2D loc = getLocation( key, mTmpLocation );
            final float ctrX = (float) loc.getX();
            final float ctrY = (float) loc.getY();

            if( isPivot )
            {
                // The pivot is drawn as a filled 6 by 6 square centred on the point; every other
                // point is drawn as a plus sign whose arms reach 5 pixels from the centre.
                mNodeRect.setRect( ctrX - 3, ctrY - 3, 6, 6 );
                g2d.fill( mNodeRect );
            }
            else
            {
                mNodePath.reset();
                mNodePath.moveTo( ctrX - 5, ctrY ); mNodePath.lineTo( ctrX + 5, ctrY );
                mNodePath.moveTo( ctrX, ctrY - 5 ); mNodePath.lineTo( ctrX, ctrY + 5 );
                g2d.draw( mNodePath );
            }
        }

        g2d.dispose();
    }

//--------------------------------------------------------------------------
    private boolean setToInternalTransform( AffineTransform toExternal )
    {
        try
        {
            // On failure the exception is logged and false is returned, leaving mToInternal at its
            // previous value; the callers in this class ignore the result.
            mToInternal = toExternal.createInverse();
        }
        catch( NoninvertibleTransformException ex )
        {
            Log.getErrorLog().println( "Internal transform cannot be inverted", ex );
            return false;
        }

        return true;
    }

//--------------------------------------------------------------------------
    private static class LocationItem implements MTLArchivable
    {
        public String mKey;
        public double mX;
        public double mY;

        public LocationItem( String key, double x, double y )
        {
            mKey = key;
            mX = x;
            mY = y;
        }

        public LocationItem() { }

        public void saveObjectArchive( ObjectArchiveStream save ) 
            throws IOException, ClassNotFoundException
        {
            // Writes the item as a complex object whose fields come from saveObjectArchiveData.
            save.writeComplexObject( this, DranoRaArchiveKeys.BRB_LOCATION_ITEM_ARC );
        }

        public void saveObjectArchiveData( ObjectArchiveStream save ) 
            throws IOException, ClassNotFoundException
        {
            save.writeSimpleObject( mKey, DranoRaArchiveKeys.BRB_LOCATION_ITEM_KEY_ARC );
            save.writeDouble( mX, DranoRaArchiveKeys.BRB_LOCATION_ITEM_X_ARC );
            save.writeDouble( mY, DranoRaArchiveKeys.BRB_LOCATION_ITEM_Y_ARC );
        }

        public void restoreObjectArchiveData( ObjectRestoreStream restore ) 
            throws OptionalDataException, ClassNotFoundException, IOException
        {
            // Called once per field record; the class ID selects which field is read, and
            // unrecognised records are skipped.
            switch( restore.getClassID() )
            {
                case DranoRaArchiveKeys.BRB_LOCATION_ITEM_KEY_ARC:
                    mKey = restore.readString();
                    break;
                case DranoRaArchiveKeys.BRB_LOCATION_ITEM_X_ARC:
                    mX = restore.readDouble();
                    break;
                case DranoRaArchiveKeys.BRB_LOCATION_ITEM_Y_ARC:
                    mY = restore.readDouble();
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

    // ===========================================================================
    public void saveObjectArchive( ObjectArchiveStream save )
        throws IOException, ClassNotFoundException
    {
        // Uses the fixed body key; the overload below lets the caller choose the ID.
        save.writeComplexObject( this, DranoRaArchiveKeys.BASIC_RIGID_BODY_ARC );
    }

    // ===========================================================================
    public void saveObjectArchive( ObjectArchiveStream save, int objectID )
        throws IOException, ClassNotFoundException
    {
        save.writeComplexObject( this, objectID );
    }

    // ===========================================================================
    public void saveObjectArchiveData( ObjectArchiveStream save )
        throws IOException, ClassNotFoundException
    {
        // Each value is written under its own key; a null pivot is simply left out, so the
        // restored body keeps its default null pivot.
        if( mPivot != null ) 
            save.writeSimpleObject( mPivot, DranoRaArchiveKeys.BRB_PIVOT_ARC );

        if( mToExternal != null ) 
            save.writeAffineTransform( mToExternal, DranoRaArchiveKeys.BRB_TO_EXTERN_TRANSFORM_ARC );

        if( mToInternal != null ) 
            save.writeAffineTransform( mToInternal, DranoRaArchiveKeys.BRB_TO_INTERN_TRANSFORM_ARC );

        if( mLocations != null )
        {
            // Points are already local, so their stored coordinates are written as they are, one
            // LocationItem per entry in key order.
            for( Map.Entry<String, Point2D> entry : mLocations.entrySet() )
            {
                final String key = entry.getKey();
                final Point2D loc = entry.getValue();

                final LocationItem item = new LocationItem( key, loc.getX(), loc.getY() );
                item.saveObjectArchive( save );
            }
        }
    }

    // ===========================================================================
    public void restoreObjectArchiveData( ObjectRestoreStream restore )
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Called once per archived record and dispatched on its class ID; records with unknown IDs
        // are skipped.
        switch( restore.getClassID() )
        {
            case DranoRaArchiveKeys.BRB_LOCATION_ITEM_ARC:
                {
                    // The item's own restore method fills its fields before its key and
                    // coordinates become a map entry.
                    LocationItem item = restore.restoreObjectReference( new LocationItem() );
                    mLocations.put( item.mKey, new Point2D.Double( item.mX, item.mY ) );
                }
                break;
            case DranoRaArchiveKeys.BRB_PIVOT_ARC:
                mPivot = restore.readString();
                break;
            case DranoRaArchiveKeys.BRB_TO_EXTERN_TRANSFORM_ARC:
                mToExternal = restore.readAffineTransform();
                break;
            case DranoRaArchiveKeys.BRB_TO_INTERN_TRANSFORM_ARC:
                // The inverse is read back from the archive rather than recomputed from
                // mToExternal.
                mToInternal = restore.readAffineTransform();
                break;
            default:
                restore.skipObject();
                break;
        }
    }

    // ===========================================================================
    public void restoreToAction( Object obj )
    {
    }

}
