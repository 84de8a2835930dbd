package com.dranora.display.api;

import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.DVector;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.geometry.UVector;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public interface Scaling extends DranoRaArchivable
{

	/**
	 * Returns one of UNSCALED, RESOLUTION_SET or SCALED, as set through setCalibratedStatus.
	 */
	public int getCalibratedStatus();

	public boolean isUncalibrated();

	public boolean scaledByMarker();

	public void setScaledByMarker(boolean b);

	/**
	 * This boolean flag is read back by hasImageResolution.
	 */
	public void setImageResolution(boolean b);

	public boolean hasImageResolution();

	/**
	 * Sets the calibration status, one of UNSCALED, RESOLUTION_SET or SCALED.
	 */
	public void setCalibratedStatus(int status);

	/**
	 * Sets the size in mm of the image.
	 */
	public void setImageSizeMM(MDimension ims);

	/**
	 * @param length in user space units
	 * @param mmLength actual physical length
	 */
	public void setPhysicalMeasurement(double length, double mmLength);

	public void setOversizeRatio(double ov);

	public double getOversizeRatio();

	public MDimension getImageSizeMM();

	public URectangle getUBoundary();

	public URectangle getUserspaceLimits();

	/**
	 * Sets an explicit size of the pad.
	 */
	public void setExplicitPadSize(Dimension rid);

	public Dimension getExplicitPadSize();

	/**
	 * Set up the image scaling from the pad dimensions.
	 * 
	 * @param rid a rectangle with width and height of positive values.
	 */
	public void setImageTransform(DRectangle rid);

	public double getPhysicalScale();

	public void setPhysicalScale(double unitLength);

	public void setUserSpaceOrigin(DPoint p1);

	/**
	 * The x direction makes the image wider.
	 */
	public double getAspectRatioX();

	public void setAspectRatioX(double ratio);

	/**
	 * The y direction makes the image higher.
	 */
	public double getAspectRatioY();

	public void setAspectRatioY(double ratio);

	/* Various base transforms, up/ip/mm/dp coordinates */
	public DLine transform(ULine in);

	public DPoint transform(UPoint in);

	public DRectangle transform(URectangle in);

	public DVector transform(UVector in);

	/**
	 * Returns a DPoint, while transform2D with the same arguments returns a UPoint.
	 */
	public DPoint transform(double x, double y);

	public UPoint transform2D(UPoint in);

	public UPoint transform2D(double x, double y);

	public DDimension dTransform(UDimension in);

	/**
	 * Only scales by the factor for the x and y directions. @param in The MPoint to be transformed. @return The transformed DPoint.
	 */
	public DPoint dTransform(MPoint in);

	public DDimension dTransform(double width, double height);

	public DRectangle dTransform(URectangle in);

	public UPoint iTransform(DPoint in);

	public UPoint iTransform(MPoint in);

	/**
	 * Same as iTransform(DPoint) but relative to the given origin.
	 */
	public UPoint iTransform(DPoint in, UPoint origin);

	public UVector iTransform(DVector in);

	public UPoint iTransform(double x, double y);

	public UPoint iTransform(double x, double y, UPoint origin);

	public URectangle iTransform(DRectangle in);

	/**
	 * Takes an integer java.awt.Rectangle. Bounds held as doubles go through
	 * iTransform(DRectangle) instead.
	 */
	public URectangle iRTransform(Rectangle in);

	public UDimension iDTransform(DDimension in);

	public UDimension iDTransform(double width, double height);

	public double measurement(double distance);

	public DPoint mmTransform(UPoint point);

	public MPoint mmiTransform(DPoint point);

	public DDimension mmDTransform(UDimension d);

	public double mmToPix(double dist);

	public double pixToMm(double dist);

	public double mmToUsr(double dist);

	public double usrToMm(double dist);

	public double pixToUsr(double dist);

	public double usrToPix(double dist);

	/* Affine transform versions to return the underlying matrix */
	public AffineTransform getToDisplayTransform();

	public AffineTransform getToMmTransform();

	/**
	 * Plain ints rather than an enum, so setCalibratedStatus accepts any int. The values start at
	 * 1, so 0 is none of them. Fields declared in an interface are static and final even without
	 * the final keyword.
	 */
	public static int UNSCALED = 1;
	public static int RESOLUTION_SET = 2;
	public static int SCALED = 3;

}
