package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Used for unmatched types and whenever the generic-screws debug signature is active. Its head is
 * a plain block, because all three head radii are equal.
 */
public class GenericScrewDrawing extends ScrewDrawing
	{
	/** Constructor. */
	public GenericScrewDrawing(int pHeadHandleNumber, int pTipHandleNumber, ScrewType pScrewType)
		{
		super(pHeadHandleNumber, pTipHandleNumber, pScrewType);
		}

	/**
	 * Gets the diameter of the screw shaft: the minimum head diameter.
	 * @param pThreadDiam the screw thread diameter. Not used here.
	 * @return the screw shaft diameter.
	 */
	@Override
	protected double getShaftDiameter(double pThreadDiam)
		{
		// The thread diameter is ignored, and the shaft equals the minimum head diameter.
		return getMinHeadDiam();
		}

	/**
	 * Gets horisontal length of the screw at the first line of the head, measured out from the centre of revolution.
	 * @return the same value as {@link #getHeadTopRadius()}.
	 */
	@Override
	protected final double getHeadFlatRadius()
		{
		return getHeadTopRadius();
		}

	/**
	 * Gets horisontal length of the screw at the last point of the head, measured out from the centre of revolution.
	 * @return the distance for a flat head.
	 */
	@Override
	protected final double getHeadTopRadius()
		{
		// With a minimum head diameter of 6 this is 3 + 1.8 = 4.8, and the flat and bottom radii
		// are the same 4.8.
		return getMinHeadDiam() / 2 + 1.8;
		}

	/**
	 * Gets horisontal length of the screw at the bottom line of the head, measured out from the centre of revolution.
	 * @return the same value as {@link #getHeadTopRadius()}.
	 */
	@Override
	protected final double getHeadBottomRadius()
		{
		return getHeadTopRadius();
		}

	/**
	 * Adds the thread profile to a generalPath containing the main screw profile path.
	 * @param pPath the path object to add threads to.
	 * @param pShaftTop the top of the screw shaft (where it meets the head).
	 * @param pThreadDiam the thread diameter.
	 * @param pShaftLen the length of the screw shaft.
	 * @param pAngle the angle of the <u>shaft's centre line</u>.
	 * @param pPerpAngle the perpendicular (90°) angle of the shaft.
	 * @return the generalPath, after it has been modified.
	 */
	@Override
	protected Shape addThreads(GeneralPath pPath, DPoint pShaftTop, double pThreadDiam, double pShaftLen, 
		double pAngle, double pPerpAngle)
		{
		// Thread "depth"/length/half pitch offset.
		double threadLen = pThreadDiam / 2;
		
		// Pitch set at eighty percent of the thread diameter.
		double pitch = pThreadDiam * 0.8;
		double threadTop = pitch;

		if (isPartThreaded())
			{
			// Part threading keeps the four pitches nearest the shaft end. Thread diameter 5 gives
			// pitch 4, so a 40-long shaft gets threadTop 24 and lines at 36, 32 and 28.
			threadTop = pShaftLen - pitch * 4;
			// Ensure there is always some screw thread, fall back to full screw:
			if (threadTop < pitch)
				{
				// If the shaft is shorter than five pitches, the thread runs the whole shaft.
				threadTop = pitch;
				}
			}
		// The lean ratio pitch/diameter is fixed at 0.8 here.
		double threadAngle = pPerpAngle - THREAD_ANGLE * pitch / pThreadDiam;
		// The thread diameter must be positive, because a zero pitch never advances the loop. The
		// strict > leaves no line at threadTop.
		for (double threadPoint = pShaftLen - pitch; threadPoint > threadTop; threadPoint -= pitch)
			{
			DPoint threadOrigin = Geometry.getPolarPoint(pShaftTop, pAngle, threadPoint);
			DPoint threadPoint1 = Geometry.getPolarPoint(threadOrigin, threadAngle, threadLen);
			DPoint threadPoint2 = Geometry.getPolarPoint(threadOrigin, threadAngle, -threadLen);
			pPath.moveTo((float)threadPoint1.x, (float)threadPoint1.y);
			pPath.lineTo((float)threadPoint2.x, (float)threadPoint2.y);
			}
		return pPath;
		}
	}
