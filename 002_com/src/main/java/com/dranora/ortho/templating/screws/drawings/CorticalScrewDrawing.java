package com.dranora.ortho.templating.screws.drawings;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Cortical profile: the shaft is sized from the thread diameter and the pitch is fine, at half the
 * thread diameter.
 */
public class CorticalScrewDrawing extends ScrewDrawing
	{
	/** Constructor. */
	public CorticalScrewDrawing(int pHeadHandleNumber, int pTipHandleNumber, ScrewType pScrewType)
		{
		super(pHeadHandleNumber, pTipHandleNumber, pScrewType);
		}

	/**
	 * Gets horisontal length of the screw at the first line of the head, measured out from the centre of revolution.
	 * @return the distance at the <i>first</i> configured height of the head.
	 * This value is less than {@link #getHeadTopRadius()}.
	 */
	@Override
	protected final double getHeadFlatRadius()
		{
		return getHeadTopRadius() * 0.8;
		}

	/**
	 * Gets horisontal length of the screw at the last point of the head, measured out from the centre of revolution.
	 * @return the distance for a flat head.
	 * This value is greater than {@link #getHeadFlatRadius()}.
	 */
	@Override
	protected final double getHeadTopRadius()
		{
		// With a minimum head diameter of 6 this is 3 + 1.8 = 4.8, which makes the flat radius
		// 3.84 and the bottom radius 4.32.
		return getMinHeadDiam() / 2 + 1.8;
		}

	/**
	 * Gets horisontal length of the screw at the bottom line of the head, measured out from the centre of revolution.
	 * @return the distance at the bottom of the head.
	 * This value is slightly less than {@link #getHeadTopRadius()} for a flat-ish visual profile.
	 */
	@Override
	protected final double getHeadBottomRadius()
		{
		return getHeadTopRadius() * 0.9;
		}

	/**
	 * Gets the diameter of the screw shaft: eighty percent of the thread diameter.
	 * @param pThreadDiam the screw thread diameter.
	 * @return the screw shaft diameter.
	 */
	@Override
	protected double getShaftDiameter(double pThreadDiam)
		{
		// A thread diameter of 4 gives a shaft diameter of 3.2.
		return pThreadDiam * 0.8;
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
		
		// Cortical screw pitch set as fifty percent of its diameter.
		double pitch = pThreadDiam / 2;
		double threadTop = pitch;

		if (isPartThreaded())
			{
			// Part threading keeps the four pitches nearest the shaft end. Thread diameter 4 gives
			// pitch 2, so a 30-long shaft gets threadTop 22 and lines at 28, 26 and 24.
			threadTop = pShaftLen - pitch * 4;
			// Ensure there is always some screw thread, fall back to full screw:
			if (threadTop < pitch)
				{
				// If the shaft is shorter than five pitches, the thread runs the whole shaft.
				threadTop = pitch;
				}
			}
		// The lean ratio pitch/diameter is fixed at 0.5 here.
		double threadAngle = pPerpAngle - THREAD_ANGLE * pitch / pThreadDiam;
		// The thread diameter must be positive, because a zero pitch never advances the loop.
		for (double threadPoint = pShaftLen - pitch; threadPoint > threadTop; threadPoint -= pitch)
			{
			DPoint threadOrigin = Geometry.getPolarPoint(pShaftTop, pAngle, threadPoint);
			DPoint threadPoint1 = Geometry.getPolarPoint(threadOrigin, threadAngle, threadLen);
			DPoint threadPoint2 = Geometry.getPolarPoint(threadOrigin, threadAngle, -threadLen);
			// Each line has half-length d/2 on each side, so its total span equals the thread
			// diameter.
			pPath.moveTo((float)threadPoint1.x, (float)threadPoint1.y);
			pPath.lineTo((float)threadPoint2.x, (float)threadPoint2.y);
			}
		return pPath;
		}
	}
