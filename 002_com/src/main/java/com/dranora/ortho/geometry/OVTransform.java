package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.spine.view.BodyViewPoint;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;

/**
 * The AffineTransfrom class deals with Point2D arguments. This class provides
 * an alternative transform capability by extending AffineTransform and 
 * providing methods for dealing with the DranoRa types UPoint and DPoint.
 * It also includes an archive capability.
 */
public class OVTransform 
	extends AffineTransform 
	implements DranoRaArchivable
{

	//-------------------------------------------------------------------------
	//	Instance variables & constants
	//-------------------------------------------------------------------------

	/** Stores result of transform here */
	private transient Point2D tPoint = new Point2D.Double();

	//-----------------------------------------------------------------------------
	//	Constructors
	//-----------------------------------------------------------------------------

	/**
	 * Constructs a new identity <code>OVTransform</code> object.
	 */
	public OVTransform() {
		// Starts as the identity matrix, so every transform method returns input coordinates
		// unchanged until the matrix is set.
		super();
	}

	/**
	 * Constructs a new <code>OVTransform</code> object initialised to the
	 * values of the specified <code>AffineTransform</code> objects.  
	 * @param xf the specified <code>AffineTransform</code> object
	 */
	public OVTransform(AffineTransform xf) {
		// Copies the six matrix elements of xf; later changes to xf do not affect this object.
		super(xf);
	}

	//-------------------------------------------------------------------------
	//	Utility methods
	//-------------------------------------------------------------------------

	/**
	 * Returns the inverse transform. Throws an exception if this transform
	 * does not have a valid inverse.
	 * @exception NoninvertibleTransformException
	 */
	public final AffineTransform createInverse()
		throws NoninvertibleTransformException
	{
		// Wraps the inverse so callers can keep using the point overloads after a cast. A singular
		// matrix (zero determinant) throws instead of returning.
		return new OVTransform(super.createInverse());
	}

	/**
	 * Transforms {@link UPoint} and {@link DPoint} objects.
	 * @param src the Src UPoint.
	 * @return Returns the transformed UPoint.
	 */
	public final UPoint transform(UPoint src)
	{
		// Writes into a fresh point, so src is never modified; the DPoint and MPoint overloads
		// below do the same.
		return transform(src,new UPoint());
	}

	/**
	 * Transforms {@link UPoint} and {@link DPoint} objects.
	 * @param src the <code>DPoint</code> to transform.
	 * @return The transformed <code>DPoint</code>.
	 */
	public final DPoint transform(DPoint src)
	{
		return transform(src,new DPoint());
	}

	/**
	 * Transforms {@link MPoint} and {@link MPoint} objects.
	 * @param src the <code>MPoint</code> to transform.
	 * @return The transformed <code>MPoint</code>.
	 */
	public final MPoint transform(MPoint src)
	{
		return transform(src,new MPoint());
	}

	/**
	 * Transforms a GPoint and returns the result in a UPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #transform(GPoint, UPoint)
	 */
	public final UPoint transform(GPoint src, UPoint dst)
	{
		// doTransform reads src completely before writing dst, so src and dst may be the same
		// object.
		doTransform(src,dst);
		return dst;
	}

	/**
	 * Transforms a GPoint and returns the result in a DPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package. 
	 * @see #transform(GPoint, UPoint)
	 */
	public final DPoint transform(GPoint src, DPoint dst)
	{
		doTransform(src,dst);
		return dst;
	}

	/**
	 * Transforms a GPoint and returns the result in a MPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #transform(GPoint, UPoint)
	 */
	public final MPoint transform(GPoint src, MPoint dst)
	{
		doTransform(src,dst);
		return dst;
	}

	/**
	 * Transforms a GPoint and returns the result in a BodyViewPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #transform(GPoint, UPoint)
	 */
	public final BodyViewPoint transform(GPoint src, BodyViewPoint dst)
	{
		 doTransform(src,dst);
		 return dst;
	 }

	/**
	 * Array version of transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final UPoint[] transform(GPoint[] src, UPoint[] dst)
	{
		// dst must be at least as long as src. Null entries get a new UPoint and existing ones are
		// overwritten in place, so one array can be reused across calls. An empty src returns dst
		// untouched.
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.transform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new UPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Same contract as the UPoint array version: dst is at least src.length long, null entries are
	 * created and the others are updated in place.
	 */
	public final MPoint[] transform(GPoint[] src, MPoint[] dst)
	{
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.transform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new MPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Array version of transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final DPoint[] transform(GPoint[] src, DPoint[] dst)
	{
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.transform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new DPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Array version of transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final BodyViewPoint[] transform(GPoint[] src, BodyViewPoint[] dst)
	{
		// The assertion only runs with assertions enabled. Null entries are not created here, so
		// every dst element up to src.length must already exist.
		assert src != null && dst != null;
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.transform(tPoint,tPoint);
			dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Inverse transforms {@link UPoint} and {@link DPoint} objects.
	 * @param src the Src UPoint.
	 * @return Returns the transformed UPoint.
	 */
	public final UPoint inverseTransform(UPoint src)
		throws NoninvertibleTransformException
	{
		// Throws NoninvertibleTransformException when the matrix is singular; src is never
		// modified.
		return inverseTransform(src,new UPoint());
	}

	/**
	 * Inverse transforms {@link UPoint} and {@link DPoint} objects.
	 * @param src the <code>DPoint</code> to transform.
	 * @return The transformed <code>DPoint</code>.
	 */
	public final DPoint inverseTransform(DPoint src)
		throws NoninvertibleTransformException
	{
		return inverseTransform(src,new DPoint());
	}

	/**
	 * Inverse transforms {@link MPoint} and {@link MPoint} objects.
	 * @param src the <code>MPoint</code> to transform.
	 * @return The transformed <code>MPoint</code>.
	 */
	public final MPoint inverseTransform(MPoint src)
		throws NoninvertibleTransformException
	{
		return inverseTransform(src,new MPoint());
	}

	/**
	 * Inverse transforms a GPoint and returns the result in a UPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #inverseTransform(GPoint, UPoint)
	 */
	public final UPoint inverseTransform(GPoint src, UPoint dst)
		throws NoninvertibleTransformException
	{
		doInverseTransform(src,dst);
		return dst;
	}

	/**
	 * Inverse transforms a GPoint and returns the result in a DPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #inverseTransform(GPoint, UPoint)
	 */
	public final DPoint inverseTransform(GPoint src, DPoint dst)
		throws NoninvertibleTransformException
	{
		doInverseTransform(src,dst);
		return dst;
	}

	/**
	 * Inverse transforms a GPoint and returns the result in a MPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #inverseTransform(GPoint, UPoint)
	 */
	public final MPoint inverseTransform(GPoint src, MPoint dst)
		throws NoninvertibleTransformException
	{
		doInverseTransform(src,dst);
		return dst;
	}

	/**
	 * Inverse transforms a GPoint and returns the result in a BodyViewPoint.
	 * <code>GPoint</code> is the abstract base type of the geometry
	 * package.
	 * @see #inverseTransform(GPoint, UPoint)
	 */
	public final BodyViewPoint inverseTransform(GPoint src, BodyViewPoint dst)
		throws NoninvertibleTransformException
	{
		 doInverseTransform(src,dst);
		 return dst;
	 }

	/**
	 * Array version of inverse transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final UPoint[] inverseTransform(GPoint[] src, UPoint[] dst)
		throws NoninvertibleTransformException
	{
		// A singular matrix throws on the first element, before any dst entry is written; an empty
		// src never throws. Null dst entries are created and the others are updated in place.
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.inverseTransform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new UPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Array version of inverse transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final MPoint[] inverseTransform(GPoint[] src, MPoint[] dst)
		throws NoninvertibleTransformException
	{
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.inverseTransform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new MPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	public final DPoint[] inverseTransform(GPoint[] src, DPoint[] dst)
		throws NoninvertibleTransformException
	{
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.inverseTransform(tPoint,tPoint);
			if (dst[i] == null)
				dst[i] = new DPoint(tPoint.getX(),tPoint.getY());
			else
				dst[i].setLocation(tPoint);
		}
		return dst;
	}

	/**
	 * Array version of inverse transform.
	 * @param src Source points.
	 * @param dst Destination points.
	 * @return Destination.
	 */
	public final BodyViewPoint[] inverseTransform(GPoint[] src, BodyViewPoint[] dst)
		throws NoninvertibleTransformException
	{
		// As in the forward version, every dst element must be non-null; nothing is created here.
		assert src != null && dst != null;
		for (int i=0;i<src.length;i++) {
			tPoint.setLocation(
				src[i].x,src[i].y);
			super.inverseTransform(tPoint,tPoint);
			dst[i].setLocation(tPoint);
		}
		return dst;
	}
	
	//-------------------------------------------------------------------------
	//	Implement DranoRaArchivable
	//-------------------------------------------------------------------------

	public void saveObjectArchive(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// 4330 is the default object ID; the overload below lets the caller supply its own.
		save.writeComplexObject(this,4330);
	}

	public void saveObjectArchive(ObjectArchiveStream save, int objectID)
		throws IOException, ClassNotFoundException
	{
		save.writeComplexObject(this,objectID);
	}

	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// The class ID written here must match the case in restoreObjectArchiveData, or a restore
		// skips the data and leaves the matrix unchanged.
		save.writeAffineTransform(this,UTRANSFORM_ARC);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Any other class ID is skipped rather than rejected, so the matrix keeps its current
		// value (the identity for a new instance).
		switch (restore.getClassID()) {
			case UTRANSFORM_ARC:
				AffineTransform xf = restore.readAffineTransform();
				setTransform(xf);
				break;
			default:
				restore.skipObject();
		}
	}

	/**
	 * Nothing to do after restore, because restoreObjectArchiveData sets the whole matrix.
	 */
	public void restoreToAction(Object o)
	{
	}


	//-------------------------------------------------------------------------
	//	Overrides of Object methods
	//-------------------------------------------------------------------------


	/**
	 * Returns all the transform elements as a String for debugging.
	 * @return A String representation of the transform elements.
	 */
	public String toString() 
	{
		// Lists only the translation, scale and shear pairs; each number is formatted by
		// NumberParser.asString3.
		StringBuffer buff = new StringBuffer();
		buff.append("[Tx=[");buff.append(NumberParser.asString3(getTranslateX()));
		buff.append(',');buff.append(NumberParser.asString3(getTranslateY()));
		buff.append("] Sc=[");buff.append(NumberParser.asString3(getScaleX()));
		buff.append(',');buff.append(NumberParser.asString3(getScaleY()));
		buff.append("] Sr=[");buff.append(NumberParser.asString3(getShearX()));
		buff.append(',');buff.append(NumberParser.asString3(getShearY()));
		buff.append("]]");
		return buff.toString();
	}

	//-------------------------------------------------------------------------
	//	Helper methods
	//-------------------------------------------------------------------------

	private void doTransform(GPoint src, GPoint dst)
	{
		// tPoint is a single scratch point shared by every call, so one instance must not be used
		// by several threads at once. It is transient, so Java serialization does not write it.
		tPoint.setLocation(
			src.x,src.y);
		super.transform(tPoint,tPoint);
		dst.setLocation(tPoint);
	}

	private void readObject(ObjectInputStream s)
		throws ClassNotFoundException, IOException
	{
		s.defaultReadObject();
		tPoint = new Point2D.Double();
	}

	private void doInverseTransform(GPoint src, GPoint dst)
		throws NoninvertibleTransformException
	{
		tPoint.setLocation(
			src.x,src.y);
		super.inverseTransform(tPoint,tPoint);
		dst.setLocation(tPoint);
	}
}
