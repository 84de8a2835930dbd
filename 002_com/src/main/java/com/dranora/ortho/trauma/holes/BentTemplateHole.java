/*
 * Models a hole bent away from a parent TemplateHole. It holds the parent and six float offsets,
 * and each distance or angle getter returns the parent's current value plus its offset. The offset
 * setters take an absolute target and store only its difference from the parent at the time of the
 * call, so later changes in the parent still carry through. Length, diameter, angular freedom,
 * prosthesis hole, type and slot length are read straight from the parent.
 */
package com.dranora.ortho.trauma.holes;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.MPoint;

public class BentTemplateHole extends TemplateHole {
	private float mAPAngleOffset = 0;
	private float mMLAngleOffset = 0;
	private float mSIAngleOffset = 0;
	private float mCtrXOffset = 0;
	private float mCtrYOffset = 0;
	private float mCtrZOffset = 0;
	/**
	 * Set once by the constructor with no null check; every getter and setter here reads it, so it
	 * must be non-null.
	 */
	protected TemplateHole mParentTemplateHole;
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.holes.ResBundle");     

	public BentTemplateHole(TemplateHole h) {
		mParentTemplateHole = h;
	}

	public void setDistanceXOffset(float distMM) {
		// Stores a difference, not the value: if the parent's X is 10 mm, setDistanceXOffset(12)
		// stores 2, and getDistanceX returns 10 + 2 = 12.
		mCtrXOffset = distMM - mParentTemplateHole.getDistanceX();
	}

	public void setDistanceYOffset(float distMM) {
		mCtrYOffset = distMM - mParentTemplateHole.getDistanceY();
	}

	public void setDistanceZOffset(float distMM) {
		mCtrZOffset = distMM - mParentTemplateHole.getDistanceZ();
	}

	public void setAPAngleOffset(float radianOffset) {
		// The argument is the wanted absolute AP angle in radians, whatever its name says; the
		// stored offset is that angle minus the parent's current AP angle.
		mAPAngleOffset = radianOffset - mParentTemplateHole.getAPAngle();
	}

	public void setMLAngleOffset(float radianOffset) {
		mMLAngleOffset = radianOffset - mParentTemplateHole.getMLAngle();
	}

	public void setSIAngleOffset(float radianOffset) {
		mSIAngleOffset = radianOffset - mParentTemplateHole.getSIAngle();
	}

	public String toUserString() {
		I18NString[] offsetXYZ = new I18NString[] {
			I18NString.getI18NString(mCtrXOffset),
			I18NString.getI18NString(mCtrYOffset),
			I18NString.getI18NString(mCtrZOffset)
		};
		// The three center offsets fill the placeholders of the bundle's "offsetXYZ" message.
		return mResBundle.getString("offsetXYZ", offsetXYZ);		
	}
	
	public float getMLAngle() {
		return mParentTemplateHole.getMLAngle() + mMLAngleOffset;
	}

	public float getAPAngle() {
		return mParentTemplateHole.getAPAngle() + mAPAngleOffset;
	}

	public float getSIAngle() {
		return mParentTemplateHole.getSIAngle() + mSIAngleOffset;
	}

	public float getDistanceX() {
		return mParentTemplateHole.getDistanceX() + mCtrXOffset;
	}

	public float getDistanceY() {
		return mParentTemplateHole.getDistanceY() + mCtrYOffset;
	}

	public float getDistanceZ() {
		return mParentTemplateHole.getDistanceZ() + mCtrZOffset;
	}

	public float getLength() {
		return mParentTemplateHole.getLength();
	}

	public float getDiameter() {
		return mParentTemplateHole.getDiameter();
	}
	
	public float getAngularFreedom(Orientation pros2xray) {
		return mParentTemplateHole.getAngularFreedom(pros2xray);
	}
	
	public ProsthesisHole getProsthesisHole() {
		return mParentTemplateHole.getProsthesisHole();
	}

	public int getType() {
		return mParentTemplateHole.getType();
	}
	
	public double getSlotLen() {
	    return mParentTemplateHole.getSlotLen();
	}
	
	public String toString() {
		StringBuffer info = new StringBuffer("<BentTemplateHole:"); 
		info.append(mParentTemplateHole.toString());
	    return info.toString();
	}

	public MPoint getLocation(Orientation orientation2Xray) {
		return getLocation(orientation2Xray, null);
	}

	/**
	 * Picks the bend that lies in the image plane: LEFT or RIGHT returns the ML offset, and any
	 * other orientation, null included, returns the AP offset. The result is the offset alone,
	 * without the parent's angle.
	 */
	public double getInPlaneBendAngle(Orientation pros2xray) {
		if ((pros2xray == Orientation.LEFT)
				|| (pros2xray == Orientation.RIGHT)) {
			return mMLAngleOffset;			
		} else {
			return mAPAngleOffset;			
		}
	}

}
