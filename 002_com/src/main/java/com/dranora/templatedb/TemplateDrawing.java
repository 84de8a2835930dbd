/*
 * Holds a template's drawing as five GeneralPaths (outline, guide, decoration, hot zone, extra)
 * kept in the drawing's own template space, plus an optional affine transform and base angle that
 * place it in the group template space. The mutators setOrigin, flip, setScale, rotate and
 * setBaseAngle all compose onto that one shared transform, creating it as an identity on first
 * use. The path getters apply the transform on the way out, so callers see group-space geometry.
 * setHotZonePath is the one setter that takes group-space input, mapping it back through the
 * inverse transform. State persists either through Java serialization, with a versioned
 * hand-written path encoding, or through the archive streams as tagged fields.
 */
package com.dranora.templatedb;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.util.DebugUtils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * NOTE: COORDINATE_TRANSFORM
 * 	Hotzone Paths are require to be given in template space
 * 	by the rest of the program. Therefore we must preform the
 * 	inverse mIntrinsicTransform to template space. However, to allow for future
 *  updates to template drawings a distinction between raw and
 * 	intrinsically transformed Template coordinates is made.
 */
public class TemplateDrawing implements Serializable, TemplateDBArchivable {
    // Serial ID
    static final long serialVersionUID = -5342070457935350363L;
    // Objecct version
    private static final int VERSION = 3;
    // File IO values
    private static final int FINISHED = -1;
    // Drawing members ///////////////////////////////
    protected transient GeneralPath mOutlinePath;
    /**
     * Like the outline, these paths hold coordinates in the drawing's own space and may be null
     * until set. They are excluded from default serialization because writeObject and readObject
     * encode them segment by segment.
     */
    protected transient GeneralPath mGuidePath;
    protected transient GeneralPath mDecorationPath;
    protected transient GeneralPath mHotZonePath;
    protected transient GeneralPath mExtraPath;
    /**
     * Maps stored coordinates into group template space. The getters treat null as identity, and
     * every transform method creates it as an identity before composing onto it.
     */
    protected AffineTransform mIntrinsicTransform;
    /**
     * Added into every rotate call, so rotate angles are measured relative to it; see
     * setBaseAngle.
     */
    protected double mBaseAngle;
    // Setup methods //////////////////////////////////
    /**
     * Constructor Builds a new TemplateDrawing object
     */
    public TemplateDrawing() {
        // Only the outline starts non-null; the other paths and the transform stay null until set
        // or restored.
        mOutlinePath = new GeneralPath();
    }

    public TemplateDrawing(GeneralPath outline) {
        setOutlinePath(outline);
    }

    /**
     * Deep copy: each non-null path and the transform are duplicated, so later edits to either
     * drawing do not reach the other. Null fields stay null.
     */
    public TemplateDrawing(TemplateDrawing d) {
        mOutlinePath =
                d.mOutlinePath == null ? null : new GeneralPath(
                        d.mOutlinePath);
        mGuidePath =
                d.mGuidePath == null ? null : new GeneralPath(d.mGuidePath);
        mDecorationPath = d.mDecorationPath == null ? null 
                : new GeneralPath(d.mDecorationPath);
        mHotZonePath =
                d.mHotZonePath == null ? null
                        : new GeneralPath(d.mHotZonePath);
        mExtraPath =
                d.mExtraPath == null ? null : new GeneralPath(
                        d.mExtraPath);
        mIntrinsicTransform =
                d.mIntrinsicTransform == null ? null
                        : new AffineTransform(d.mIntrinsicTransform);
        mBaseAngle = d.mBaseAngle;
    }

    // Setup methods //////////////////////////////////
    /**
     * Sets the Outline path for this TemplateDrawing
     */
    public void setOutlinePath(Shape outline) {
        // A GeneralPath argument is kept by reference, so later changes the caller makes to it
        // show up in this drawing. Any other Shape is copied into a new GeneralPath.
        if (outline instanceof GeneralPath) {
            mOutlinePath = (GeneralPath) outline;
        } else {
            mOutlinePath = new GeneralPath(outline);
        }
    }

    /**
     * Sets the Hotzone path for this TemplateDrawing
     */
    public void setHotZonePath(Shape hotzone) {
        if (hotzone instanceof GeneralPath) {
            mHotZonePath = (GeneralPath) hotzone;
        } else {
            mHotZonePath = new GeneralPath(hotzone);
        }

        // The argument is in group template space, so it is mapped back through the inverse
        // transform into stored space. getHotZonePath reapplies the forward transform, so a shape
        // set here reads back unchanged. The transform must therefore be in place before this
        // call. If it cannot be inverted, the path is kept untransformed and only a debug line is
        // printed.
        if (mIntrinsicTransform != null) {
            try {
                AffineTransform inv = mIntrinsicTransform.createInverse();
                mHotZonePath = (GeneralPath) mHotZonePath
                        .createTransformedShape(inv);
            } catch (NoninvertibleTransformException e) {
                DebugUtils
                        .println("TemplateDrawing.setHotZonePath() NoninvertibleTransformException");
            }
        }
    }

    /**
     * Sets the hotzone in terms of its internal ( Template space ).
     * 
     * @param hotzone
     */
    public void setRawHotZonePath(Shape hotzone) {
        // Unlike setHotZonePath, no inverse mapping is done, so the shape must already be in the
        // drawing's stored space. It uses the same reference-or-copy rule as setOutlinePath.
        if (hotzone instanceof GeneralPath) {
            mHotZonePath = (GeneralPath) hotzone;
        } else {
            mHotZonePath = new GeneralPath(hotzone);
        }
    }

    /**
     * Sets the Guide path for this TemplateDrawing
     */
    public void setGuidePath(Shape guide) {
        // Same reference-or-copy rule as setOutlinePath.
        if (guide instanceof GeneralPath) {
            mGuidePath = (GeneralPath) guide;
        } else {
            mGuidePath = new GeneralPath(guide);
        }
    }

    /**
     * Sets the Decoration Path for this TemplateDrawing
     */
    public void setDecorationPath(Shape decoration) {
        // Same reference-or-copy rule as setOutlinePath.
        if (decoration instanceof GeneralPath) {
            mDecorationPath = (GeneralPath) decoration;
        } else {
            mDecorationPath = new GeneralPath(decoration);
        }
    }

    /**
     * Sets the Extra Path for this TemplateDrawing
     */
    public void setExtraPath(Shape extra) {
        // A null argument becomes an empty path rather than null; readObject relies on this for
        // version 1 streams.
        if (extra != null) {
            if (extra instanceof GeneralPath) {
                mExtraPath = (GeneralPath) extra;
            } else {
                mExtraPath = new GeneralPath(extra);
            }
        } else {
            mExtraPath = new GeneralPath();
        }
    }

    // Transform methods //////////////////////////////
    /**
     * Sets the origin of the group to the given point in the
     * GroupTemplateSpace (NOTE: NOT the stored drawing's sapce)
     */
    public void setOrigin(Point2D groupTemplateSpacePoint)
            throws NoninvertibleTransformException {
        if (mIntrinsicTransform == null) {
            mIntrinsicTransform = new AffineTransform();
        }

        // Maps both the given group-space point and the group origin back into stored space.
        // Translating by their difference makes the given point the new group origin. Example with
        // an identity transform and point (5,3): dx = -5 and dy = -3, and afterwards stored (5,3)
        // maps to group (0,0).
        Point2D groupTemplateSpaceMouse =
                mIntrinsicTransform.inverseTransform(groupTemplateSpacePoint,
                        null);

        Point2D origin =
                mIntrinsicTransform.inverseTransform(new Point2D.Double(),
                        null);

        double dx = origin.getX() - groupTemplateSpaceMouse.getX();
        double dy = origin.getY() - groupTemplateSpaceMouse.getY();

        mIntrinsicTransform.translate(dx, dy);
    }

    /**
     * Flips the drawing horizontally about its origin. The given point is
     * not used.
     */
    public void flip(Point2D groupTemplateSpacePoint)
            throws NoninvertibleTransformException {
        if (mIntrinsicTransform == null) {
            mIntrinsicTransform = new AffineTransform();
        }

        // origin becomes the stored-space point currently shown at the group origin. If the
        // transform cannot be inverted, (0,0) is used and a warning is printed.
        Point2D origin = null;
        try {
            origin =
                    mIntrinsicTransform.inverseTransform(new Point2D.Double(),
                            null);
        } catch (NoninvertibleTransformException e) {
            origin = new Point2D.Double();
            DebugUtils.println("WARNING: TemplateDrawing.flip() "
                    + "could not invert mIntrinsicTransform");
        }

        // Translate, mirror, translate back concatenates a horizontal mirror about that stored
        // point, so the group origin stays put while x is negated around it. With an identity
        // transform, stored (2,1) then maps to (-2,1). Calling flip twice restores the original
        // mapping.
        mIntrinsicTransform.translate(origin.getX(), origin.getY());
        mIntrinsicTransform.scale(-1, 1);
        mIntrinsicTransform.translate(-origin.getX(), -origin.getY());
    }

    /**
     * Flips this TemplateDrawing horizontally
     */
    public void flip() throws NoninvertibleTransformException {
        if (mIntrinsicTransform == null) {
            mIntrinsicTransform = new AffineTransform();
        }

        // Same steps as flip(Point2D): find the stored point at the group origin, falling back to
        // (0,0), then mirror x about it.
        Point2D origin = null;
        try {
            origin =
                    mIntrinsicTransform.inverseTransform(new Point2D.Double(),
                            null);
        } catch (NoninvertibleTransformException e) {
            origin = new Point2D.Double();
            DebugUtils.println("WARNING: TemplateDrawing.flip() "
                    + "could not invert mIntrinsicTransform");
        }

        mIntrinsicTransform.translate(origin.getX(), origin.getY());
        mIntrinsicTransform.scale(-1, 1);
        mIntrinsicTransform.translate(-origin.getX(), -origin.getY());
    }

    /**
     * Sets the scale of this TemplateDrawing
     */
    public void setScale(double sx, double sy) {
        if (mIntrinsicTransform == null) {
            mIntrinsicTransform = new AffineTransform();
        }

        Point2D o = null;
        try {
            o =
                    mIntrinsicTransform.inverseTransform(new Point2D.Double(),
                            null);
        } catch (NoninvertibleTransformException e) {
            o = new Point2D.Double();
            DebugUtils.println("WARNING: TemplateDrawing.setScale() "
                    + "could not invert mIntrinsicTransform");
        }

        // Scales about the stored point shown at the group origin, as flip does. The factors
        // multiply any scaling already present: two calls of setScale(2, 2) leave a net factor of
        // 4.
        mIntrinsicTransform.translate(o.getX(), o.getY());
        mIntrinsicTransform.scale(sx, sy);
        mIntrinsicTransform.translate(-o.getX(), -o.getY());
    }

    public void setBaseAngle(double angle) {
        // Zeroing the base first makes rotate produce a total rotation of exactly angle. Storing
        // angle afterwards makes later rotate(a) calls land on a + angle. Example:
        // setBaseAngle(PI/2) followed by rotate(0) leaves the drawing turned PI/2.
        mBaseAngle = 0d;
        rotate(angle);
        mBaseAngle = angle;
    }

    /**
     * Sets the angle of this TemplateDrawing.
     * 
     * NOTE: See COORDINATE_TRANSFORM in class docs
     * 
     * @param angle The angle ( in radians ) to set this TemplateDrawing
     *            to
     */
    public void rotate(double angle) {
        if (mIntrinsicTransform == null) {
            mIntrinsicTransform = new AffineTransform();
        }

        Point2D origin, angleMark;
        origin = new Point2D.Double();
        angleMark = new Point2D.Double(0d, 1d);
        // origin and angleMark become the stored-space points shown at group (0,0) and (0,1). If
        // inversion fails they keep those values, giving a start angle of 0 and rotation about
        // stored (0,0).
        try {
            origin = mIntrinsicTransform.inverseTransform(origin, null);
            angleMark = mIntrinsicTransform.inverseTransform(angleMark, null);
        } catch (NoninvertibleTransformException e) {
            DebugUtils.println("WARNING: TemplateDrawing.setAngle() "
                    + "could not invert mIntrinsicTransform");
        }

        double dx = angleMark.getX() - origin.getX();
        double dy = angleMark.getY() - origin.getY();

        // atan2(dx, dy) measures the angle from the +y axis, which recovers the rotation already
        // in the transform. A pure rotation by t maps (0,1) back to (sin t, cos t), giving
        // startAngle = t.
        double startAngle = Math.atan2(dx, dy);

        mIntrinsicTransform.translate(origin.getX(), origin.getY());
        // Subtracting startAngle makes the result absolute rather than cumulative. Example: with
        // the transform already rotated 0.5 rad and base 0, rotate(0.2) concatenates -0.3 rad, so
        // the net rotation is 0.2.
        mIntrinsicTransform.rotate(angle - startAngle + mBaseAngle);
        mIntrinsicTransform.translate(-origin.getX(), -origin.getY());
    }

    /**
     * @return The Outline path in the given group template space
     */
    public GeneralPath getOutlinePath() {
        // Without a transform the stored path itself is returned, so edits to the result change
        // this drawing. With a transform, a transformed copy is returned.
        GeneralPath path = null;
        // If no mIntrinsicTransform exists then return the stored mOutlinePath
        if (mIntrinsicTransform == null) {
            path = mOutlinePath;
        } else {
            path =
                    (GeneralPath) mOutlinePath
                            .createTransformedShape(mIntrinsicTransform);
        }
        return path;
    }

    /**
     * @return the Hotzone path in the given group template space
     */
    public GeneralPath getHotZonePath() {
        // A null hot zone is returned as null whether or not a transform exists.
        GeneralPath path = null;
        // If no mIntrinsicTransform exists then return the stored mHotZonePath
        if (mIntrinsicTransform == null || mHotZonePath == null) {
            path = mHotZonePath;
        } else {
            path =
                    (GeneralPath) mHotZonePath
                            .createTransformedShape(mIntrinsicTransform);
        }
        return path;
    }

    /**
     * @return the Guide path in the given group template space
     */
    public GeneralPath getGuidePath() {
        // getRawGuidePath never returns null, so this getter always yields a path. With no
        // transform, the stored path itself is shared.
        GeneralPath path = null;
        // If no mIntrinsicTransform exists then return the raw mGuidePath
        if (mIntrinsicTransform == null) {
            path = getRawGuidePath();
        } else {
            path =
                    (GeneralPath) getRawGuidePath()
                            .createTransformedShape(mIntrinsicTransform);
        }
        return path;
    }

    /**
     * @return the Decoration path in the given group template space
     */
    public GeneralPath getDecorationPath() {
        // As with the guide path, a missing decoration comes back as an empty path, never null.
        GeneralPath path = null;
        // If no mIntrinsicTransform exists then return the stored
        // mDecorationPath
        if (mIntrinsicTransform == null) {
            path = getRawDecorationPath();
        } else {
            path =
                    (GeneralPath) getRawDecorationPath()
                            .createTransformedShape(mIntrinsicTransform);
        }
        return path;
    }

    /**
     * @return the Extra path in the given group template space
     */
    public GeneralPath getExtraPath() {
        // With no transform a null extra path is returned as null, but with a transform it becomes
        // an empty path.
        GeneralPath path = null;
        // If no mIntrinsicTransform exists then return the stored
        // mExtraPath path
        if (mIntrinsicTransform == null) {
            path = mExtraPath;
        } else if (mExtraPath == null) {
            path = new GeneralPath();
        } else {
            path =
                    (GeneralPath) mExtraPath
                            .createTransformedShape(mIntrinsicTransform);
        }

        return path;
    }

    /**
     * This overload writes nothing. The overload taking a class ID writes this drawing as a
     * complex object under that ID.
     */
    @Override
	public void saveObjectArchive(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {
            // do nothing;
    }

        public void saveObjectArchive(ObjectArchiveStream save, int ClassID)
                throws IOException,ClassNotFoundException {
            save.writeComplexObject(this, ClassID );
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // The base angle is always written. Each path and the transform are written only when
        // non-null, so on restore a missing field keeps whatever the constructor set.
        save.writeDouble(mBaseAngle,TEMPLATEDRWG_BASEANGLE_ARC);
        if (mOutlinePath != null) {
            save.writeGeneralPath(mOutlinePath, TEMPLATEDRWG_OUTLINEPATH);
        }
        if (mGuidePath != null) {
            save.writeGeneralPath(mGuidePath, TEMPLATEDRWG_GUIDEPATH);
        }
        if (mDecorationPath != null) {
            save.writeGeneralPath(mDecorationPath, TEMPLATEDRWG_DECORATIONPATH);
        }
        if (mHotZonePath != null) {
            save.writeGeneralPath(mHotZonePath, TEMPLATEDRWG_HOTZONEPATH);
        }
        if (mExtraPath  != null) {
            save.writeGeneralPath(mExtraPath,TEMPLATEDRWG_EXTRAPATH);
        }
        if (mIntrinsicTransform != null)
            save.writeAffineTransform(mIntrinsicTransform,TEMPLATEDRWG_TRANSFORM_ARC);

    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {

        // Dispatches on the ID of the field currently in the stream, so fields can be handled in
        // any order. Unrecognised IDs are skipped so that the remaining fields can still be read.
        switch(restore.getClassID()) 
        {
        case TEMPLATEDRWG_OUTLINEPATH:
            mOutlinePath = restore.readGeneralPath();
            break;
        case TEMPLATEDRWG_GUIDEPATH:
            mGuidePath = restore.readGeneralPath();
            break;
        case TEMPLATEDRWG_DECORATIONPATH:
            mDecorationPath = restore.readGeneralPath();
            break;
        case TEMPLATEDRWG_HOTZONEPATH:
            mHotZonePath = restore.readGeneralPath();
            break;
        // Older archives stored the transform as a generic object; newer ones use the dedicated
        // transform format handled below.
        case TEMPLATEDRWG_TRANSFORM_OLD_ARC: // Older transform format
            mIntrinsicTransform = (AffineTransform)restore.readSimpleObject();
            break;

        case TEMPLATEDRWG_BASEANGLE_ARC:
            mBaseAngle = restore.readDouble();
            break;
        case TEMPLATEDRWG_EXTRAPATH:
            mExtraPath =  restore.readGeneralPath();
            break;
        case TEMPLATEDRWG_TRANSFORM_ARC:
            mIntrinsicTransform = restore.readAffineTransform();
            break;

        default:
            restore.skipObject();
            break;
        }
    }

    @Override
    public final void restoreObjectArchive(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // With assertions enabled a call fails here; otherwise it returns without reading
        // anything.
        assert false: "Method should never be called as of Mars - TK";
    }

    @Override
    public void restoreToAction(Object action){}




    /**
     * Stores the given transform by reference, with no copy. Passing null makes the getters return
     * stored geometry untransformed.
     */
    public void setIntrinsicTransform(AffineTransform at ){
        mIntrinsicTransform = at;
    }

    // ///////////////////////////////////////////////
    // Private Methods ///////////////////////////////
    // ///////////////////////////////////////////////
    /**
     * @return The actual mGuidePath without any sort of transforms, etc. 
     *    applied to it
     */
    private GeneralPath getRawGuidePath() {
        // An empty path stands in for a missing guide so that getGuidePath can always transform
        // it.
        if (mGuidePath == null) {
            return new GeneralPath();
        }
        return mGuidePath;
    }

    /**
     * @return The actual mDecorationPath without any sort of transforms, etc.
     *    applied to it
     */
    private GeneralPath getRawDecorationPath() {
        if (mDecorationPath == null) {
            return new GeneralPath();
        }
        return mDecorationPath;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Fields must be read in exactly the order writeObject writes them. Streams newer than
        // version 3 are rejected. Version 1 has no extra path, which becomes empty, and versions
        // below 3 have no base angle, which stays 0.
        int version = in.readInt();
        if (version > 3) {
            throw new IOException("TemplateDrawing:"
                    + " Cannot read this version: " + version);
        }

        mIntrinsicTransform = (AffineTransform) in.readObject();
        mOutlinePath = readPath(in);
        // readPath never returns null, so a path that was null when written comes back as an empty
        // path.
        setGuidePath(readPath(in));
        setDecorationPath(readPath(in));
        mHotZonePath = readPath(in);
        if (version == 1) {
            setExtraPath(null);
        } else {
            setExtraPath(readPath(in));
        }
        if (version > 2) {
            mBaseAngle = in.readDouble();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The version goes first so that readObject can decide which trailing fields exist.
        out.writeInt(VERSION);
        out.writeObject(mIntrinsicTransform);
        writePath(mOutlinePath, out);
        writePath(mGuidePath, out);
        writePath(mDecorationPath, out);
        writePath(mHotZonePath, out);
        writePath(mExtraPath, out);
        out.writeDouble(mBaseAngle);
    }

    /**
     * Reads path segments written by writePath until the FINISHED marker.
     */
    private GeneralPath readPath(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        boolean finished = false;
        GeneralPath path = new GeneralPath();

        // Loops until the FINISHED marker. Each code is followed by as many floats as its segment
        // needs: 0 for close, 2 for move or line, 4 for quad and 6 for cubic.
        while (!finished) {
            int type = in.readInt();

            switch (type) {
            case PathIterator.SEG_CLOSE:
                path.closePath();
                break;

            case PathIterator.SEG_CUBICTO:
                // Java evaluates arguments left to right, so the six floats are consumed in the
                // order writePath wrote them.
                path.curveTo(in.readFloat(), in.readFloat(), in.readFloat(),
                        in.readFloat(), in.readFloat(), in.readFloat());
                break;

            case PathIterator.SEG_LINETO:
                path.lineTo(in.readFloat(), in.readFloat());
                break;

            case PathIterator.SEG_MOVETO:
                path.moveTo(in.readFloat(), in.readFloat());
                break;

            case PathIterator.SEG_QUADTO:
                path
                        .quadTo(in.readFloat(), in.readFloat(), in.readFloat(),
                                in.readFloat());
                break;

            case FINISHED:
                finished = true;
                break;

            default:
                // A code that is neither a segment type nor FINISHED means the stream is out of
                // step, so reading stops here.
                throw new IOException("Read unknown segment type code: "
                        + type);
            }
        }

        return path;
    }

    /**
     * Writes each segment as its type code followed by its coordinates,
     * terminated by the FINISHED marker.
     */
    private void writePath(GeneralPath path, ObjectOutputStream out)
            throws IOException {
        // A null path is encoded as just the FINISHED marker, which readPath turns into an empty
        // path.
        if (path == null) {
            out.writeInt(FINISHED);
            return;
        }
        // The identity transform yields the stored coordinates unchanged. Because no flatness is
        // given, curves stay as curve segments.
        AffineTransform at = new AffineTransform();
        float[] coords = new float[6];
        PathIterator i = path.getPathIterator(at);

        while (i.isDone() == false) {
            int type = i.currentSegment(coords);
            // Example: moveTo(0,0) then lineTo(1,0) is written as 0, 0f, 0f, 1, 1f, 0f, then -1.
            // The winding rule is not written, so paths rebuilt by readPath use GeneralPath's
            // default.
            out.writeInt(type);
            switch (type) {
            case PathIterator.SEG_CLOSE:
                break;

            case PathIterator.SEG_CUBICTO:
                out.writeFloat(coords[0]);
                out.writeFloat(coords[1]);
                out.writeFloat(coords[2]);
                out.writeFloat(coords[3]);
                out.writeFloat(coords[4]);
                out.writeFloat(coords[5]);
                break;

            case PathIterator.SEG_LINETO:
                // fall through...
            case PathIterator.SEG_MOVETO:
                out.writeFloat(coords[0]);
                out.writeFloat(coords[1]);
                break;

            case PathIterator.SEG_QUADTO:
                out.writeFloat(coords[0]);
                out.writeFloat(coords[1]);
                out.writeFloat(coords[2]);
                out.writeFloat(coords[3]);
                break;

            default:
                throw new IOException("Unknown type code in path (" + type
                        + ")");
            }

            i.next();
        }
        out.writeInt(FINISHED);
    }
}
