/*
 * Holds one lever of a plate bend: a vector giving its direction and length, the bend its joint
 * had originally, and an optional hole vector and angle that turn with it.
 * TraumaBendManager.updateBentState subtracts getOriginalBend from each change of getAngle between
 * levers, so an unchanged lever reports no bend. Only the vectors and the two angles are archived;
 * the controlled hole is transient and is null after a restore.
 */
package com.dranora.ortho.trauma.bending;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.trauma.holes.TemplateHole;

import java.io.IOException;
import java.io.OptionalDataException;

/*
	Basic elements are:
		Vector
		Original bend in elements already processed
		Hole vector if present allows hole to be processed
		Hole angle
*/
public class WizLever implements DranoRaArchivable
	{
	/**
	 * Lever direction and length. findEnd adds it to a root point, getAngle reads it and
	 * setDirection turns it.
	 */
	private UVector mVector;
	private double mOriginalBend;
	private UVector mHoleVector;
	private double mHoleAngle;
	private transient TemplateHole mControlledHole;
	
	
	public WizLever(double originalBend, double prevLeverAngle, ULine leverLine, TemplateHole controlledHole,
						UVector holeVector, double holeAngle)
		{
		mVector = new UVector(leverLine.getStartPoint(),
										 leverLine.getEndPoint());
		mControlledHole = controlledHole;
		mHoleVector = holeVector;
		mHoleAngle = holeAngle;
		
		if (Double.isNaN(prevLeverAngle))
			{ mOriginalBend = 0.0; }
		else if (!Double.isNaN(originalBend))
			{ mOriginalBend = originalBend; }
		else
			{ 
			double prevAng = prevLeverAngle;
			double thisAng = leverLine.getAngle();
			mOriginalBend = Geometry.normaliseAngle(thisAng-prevAng);
			}
		}


	/**
	 * Leaves every field null or zero until restoreObjectArchiveData fills them.
	 */
	public WizLever()
		{}


	@Override
	public void saveObjectArchive(ObjectArchiveStream store) throws IOException, ClassNotFoundException
		{ store.writeComplexObject(this, WIZLEVER_ARC); }


	@Override
	public void saveObjectArchiveData(ObjectArchiveStream store)  throws IOException, ClassNotFoundException
		{
		// Vectors are written only when present, so a lever without a hole vector restores with
		// mHoleVector still null.
		store.writeDouble(mOriginalBend, WIZLEVER_ORIG_BEND_ARC);
		store.writeDouble(mHoleAngle, WIZLEVER_ORIG_HOLE_ANGLE_ARC);
		
		if (mVector != null)
			{ mVector.saveObjectArchive(store, WIZLEVER_VECTOR_ARC); }
		
		if (mHoleVector != null)
			{ mHoleVector.saveObjectArchive(store, WIZLEVER_HOLE_VECT_ARC); }
		}


	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)  throws OptionalDataException, ClassNotFoundException, IOException
		{
		// Each call restores one tagged item; unknown tags are skipped, so archives with extra
		// items still load.
		switch (restore.getClassID())
			{
			case WIZLEVER_VECTOR_ARC:
				mVector = restore.restoreObjectReference(new UVector());
				break;

			case WIZLEVER_ORIG_BEND_ARC:
				mOriginalBend = restore.readDouble();
				break;

			case WIZLEVER_HOLE_VECT_ARC:
				mHoleVector = restore.restoreObjectReference(new UVector());
				break;

			case WIZLEVER_ORIG_HOLE_ANGLE_ARC:
				mHoleAngle = restore.readDouble();
				break;


			default:
				restore.skipObject();
				break;
			}
		}


	@Override
	public void restoreToAction(Object context)
		{}
	
	
	public void dispose()
		{
		mVector = null;
		mHoleVector = null;
		mControlledHole = null;
		}
	
	
	@Override
	public String toString()
		{
		StringBuffer buff = new StringBuffer();
		buff.append("<lever: vec=");
		buff.append(mVector);
		buff.append(", origBend=");
		buff.append(Angle.asString(mOriginalBend));
		buff.append(", holeVec=");
		buff.append(mHoleVector);
		buff.append(", holeAng=");
		buff.append(Angle.asString(mHoleAngle));
		buff.append(">");
		return buff.toString();
		}
	
	
	/**
	 * Mirrors the lever and hole directions about mirrorAngle and negates the original bend, since
	 * a mirrored joint turns the other way. The hole angle shifts by the same amount the mirror
	 * turned the hole vector.
	 */
	public void flip(double mirrorAngle, double templateAxis)
		{
		if (mVector != null)
			{ mVector.setAngX(Angle.mirror(mVector.angle(), mirrorAngle));   } 

		mOriginalBend = -mOriginalBend;
		
		if (mHoleVector != null)
			{
			double origHoleAng = mHoleVector.angle();
			mHoleVector.setAngX(Angle.mirror(mHoleVector.angle(), mirrorAngle));
			mHoleAngle += mHoleVector.angle() - origHoleAng;
			}
		}
	
	
	/**
	 * Rotates the lever to an absolute direction and turns the hole vector and hole angle by the
	 * same amount. For example, moving from 0.2 to 0.5 adds 0.3, so a hole angle of 1.0 becomes
	 * 1.3.
	 */
	public void setDirection(double direction)
		{ 
		double baseAng = mVector.angle();
		double deltaA = Geometry.normaliseAngle(direction - baseAng);
		mVector.setAngX(direction);
		
		if (mHoleVector != null)
			{
			mHoleVector.setAngX(Geometry.normaliseAngle(mHoleVector.angle() + deltaA));
			mHoleAngle = Geometry.normaliseAngle(mHoleAngle + deltaA);
			}
		}
	
	
	public final TemplateHole getControlledHole()
		{ return mControlledHole; }
	
	
	public final UVector getHoleVector()
		{ return mHoleVector; }
	
	
	public final double getHoleAngleU()
		{ return mHoleAngle; }
	
	
	/**
	 * The end point lies at the vector's angle and length from root.
	 */
	public final UPoint findEnd(UPoint root)
		{ 
		double angV = mVector.angle();
		double mag = mVector.magnitude();
		return root.polarPoint(angV, mag);
		}
		
	
	public final double getAngle()
		{ return mVector.angleXY(); }
	
	
	public double getMagnitude()
		{ return mVector.magnitude(); }

	
	public double getOriginalBend()
		{ return mOriginalBend; }
	}
