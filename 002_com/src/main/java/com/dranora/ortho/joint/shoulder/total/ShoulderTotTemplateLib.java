/*
 * Builds and archives the humeral-stem and shoulder-head catalog lists for a total-shoulder
 * manufacturer library. When built from an existing library, it scans that library for both part
 * kinds. makeRecord fills each record's spec from a library row: text and millimetre columns for
 * both kinds, plus a mate point and neck angle for stems. getPartList hands out either list or a
 * merged copy, and the archive methods write each list's records under its own tag so a restore
 * can sort them back into the right list.
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class ShoulderTotTemplateLib extends MfrTemplateLib
	implements DranoRaArchivable
{
	public static final String	DIAM_FIELD_HEADING = "Diam";
	public static final String	SIZE_FIELD_HEADING = "Size";
	public static final String	STEM_DIAM_MM_FIELD_HEADING = "mmStemDiam";
	public static final String	DIAM_MM_FIELD_HEADING = "mmDiam";
	public static final String	LENGTH_FIELD_HEADING = "Length";
	public static final String	LENGTH_MM_FIELD_HEADING = "mmShldrLength";
	public static final String	TYPE_FIELD_HEADING = "Type";
	public static final String	STYLE_FIELD_HEADING = "Style";
	public static final String	SURFACE_FIELD_HEADING = "Surface";
	public static final String	MIN_HEAD_ANGLE_HEADING = "Min_Angle";
	public static final String	MAX_HEAD_ANGLE_HEADING = "Max_Angle";
	public static final String	HEAD_OFFSET_HEADING = "mmOffset";
	/**
	 * Shared point that calculateNeckAngle measures the mate point's angle from.
	 */
	private static final MPoint ORIGIN = new MPoint();

	/**
	 * Both lists start empty rather than null; scanForTemplates fills them, or
	 * restoreObjectArchiveData fills them one record at a time.
	 */
	private Vector mStemList = new Vector();	// of TemplateDBRecord
	private Vector mHeadList = new Vector();	// of TemplateDBRecord

	public ShoulderTotTemplateLib()
	{
		
	}
	
	public ShoulderTotTemplateLib(MfrTemplateLib lib)
	{
		super(lib);
		// Scanning runs only after the base constructor has taken lib, and stems are gathered
		// before heads.
		scanForTemplates();
	}

	public void scanForTemplates() throws IllegalArgumentException
	{
		scanForParts(203, "HumeralStem", mStemList);
		scanForParts(204, "ShoulderHead", mHeadList);
	}

	public Vector getPartList(int componentID)
	{
		// 203 and 204 return the live stem or head list, so a caller that changes it changes this
		// library; -1 builds a new Vector with all stems followed by all heads, and any other ID
		// throws.
		switch (componentID) {
			case -1 :	// all components
				Vector tot = new Vector();
				tot.addAll(mStemList);
				tot.addAll(mHeadList);
				
				return tot;

			case 203 :	// humeral stem
				return mStemList;
			
			case 204 :	// shoulder head
				return mHeadList;
			
			default :
				throw new IllegalArgumentException
			("ShoulderTotTemplateLib.getProsthesisList() got an unknown part ID ("
								+ componentID + ")");
		}
	}

	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Base data is written first; each record after it carries its list's tag, which
		// restoreObjectArchiveData uses to route it.
		super.saveObjectArchiveData(save);

		if (mStemList != null) {
			Iterator i;
			
			for (i = mStemList.iterator(); i.hasNext(); ) {
				TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
				
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_SHTOT_STEMLIST_ARC);
			}
		}

		if (mHeadList != null) {
			Iterator i;
			
			for (i = mHeadList.iterator(); i.hasNext(); ) {
				TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
				
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_SHTOT_HEADLIST_ARC);
			}
		}
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// A stem-tagged record is appended to mStemList and a head-tagged one to mHeadList, so
		// each list comes back in the order it was saved; every other class ID goes to the base
		// class.
		switch (restore.getClassID()) {
			case TEMPLATE_LIB_SHTOT_STEMLIST_ARC :	// stem record
				TemplateDBRecord dbRec =
					(TemplateDBRecord) restore.makeRestoreObject();
				mStemList.add(dbRec);
				break;
				
			case TEMPLATE_LIB_SHTOT_HEADLIST_ARC :	// head record
				dbRec = (TemplateDBRecord) restore.makeRestoreObject();
				mHeadList.add(dbRec);
				break;

			default :
				super.restoreObjectArchiveData(restore);
		}
	}
	
	public void restoreToAction()
	{
		// Walks the merged copy, stems first; each element must be a ShoulderTotDBRecord or the
		// cast throws ClassCastException.
		Vector totalList = getPartList(-1);

		if (totalList != null) {
			Iterator i;
			
			for (i = totalList.iterator(); i.hasNext(); ) {
				ShoulderTotDBRecord dbRec = (ShoulderTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}

	public void restoreToAction(Object o)
	{
		// Unlike the no-argument form, this one lets the base class act on o before the records
		// are visited.
		super.restoreToAction(o);

		Vector totalList = getPartList(-1);

		if (totalList != null) {
			Iterator i;
			
			for (i = totalList.iterator(); i.hasNext(); ) {
				ShoulderTotDBRecord dbRec = (ShoulderTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}
	
	//===================================================================
	// Protected Methods
	//~~~~~~~~~~~~~~~~~~~
	protected TemplateDBRecord makeRecord(int componentID,
		TemplateLibRecord libRec,
		ShoulderTotDBRecord dbRec)
	{
		String val;
		// The record's spec must be a ShoulderTotProsthesisSpec or the cast throws; setParams runs
		// first, and each field below is set only when its column holds a non-empty value, so a
		// missing column leaves the spec as setParams left it.
		ShoulderTotProsthesisSpec spec =
			(ShoulderTotProsthesisSpec) dbRec.getProsthesisSpec();
	
		spec.setParams(libRec);
	
		// Text columns go to setFieldUK with a numeric field ID and millimetre columns to
		// setFieldMeasure; the record returned is the dbRec passed in, now filled.
		switch (componentID) {
			case 203 :	// humeral stem
				val = (String) libRec.get(SIZE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2403, val);

				val = (String) libRec.get(LENGTH_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2404, val);
				
				val = (String) libRec.get(TYPE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2405, val);

				val = (String) libRec.get(STYLE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2406, val);

				val = (String) libRec.get(SURFACE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2407, val);

				val = (String) libRec.get(STEM_DIAM_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, HUMSTEM_DIAM_ID);

				val = (String) libRec.get(LENGTH_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, HUMSTEM_LENGTH_ID);

				// Only stems read a mate point; without one, neither the head mate point nor the
				// neck angle is set, and any drawn side other than 4 flips the angle.
				MPoint pt = libRec.getMatePoint();

				if (pt != null) {
					spec.setShoulderHeadMatePoint(pt);
					boolean angleFlipped =
						libRec.getDrawnSide() != 4;
					spec.setStemNeckAngle(calculateNeckAngle(pt, angleFlipped));
				}
				break;

			case 204 :	// shoulder head
				val = (String) libRec.get(SIZE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2450, val);

				val = (String) libRec.get(TYPE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2451, val);

				val = (String) libRec.get(STYLE_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2452, val);

				val = (String) libRec.get(LENGTH_FIELD_HEADING);
				if (val != null && !val.equals("")) spec.setFieldUK(
					2453, val);

				val = (String) libRec.get(LENGTH_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SHOULDERHEAD_LENGTH_ID);

				val = (String) libRec.get(DIAM_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SHOULDERHEAD_SIZE_ID);

				val = (String) libRec.get(HEAD_OFFSET_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SHOULDERHEAD_OFFSET_RANGE_ID);

				val = (String) libRec.get(MIN_HEAD_ANGLE_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SHOULDERHEAD_MIN_OFFSET_ANGLE_ID);

				val = (String) libRec.get(MAX_HEAD_ANGLE_HEADING);
				if (val != null && !val.equals(""))
					spec.setFieldMeasure(val, SHOULDERHEAD_MAX_OFFSET_ANGLE_ID);
				break;

		default:
				throw new IllegalArgumentException
			("ShoulderTotTemplateLib.scanForParts() got an unknown part ID ("
							+ componentID + ")");
		}

		return dbRec;
	}

	
	//===================================================================
	// Private Methods
	//~~~~~~~~~~~~~~~~
	private double calculateNeckAngle(MPoint matePt, boolean angleFlipped)
	{
		// A mate point with both coordinates near zero yields 0 instead of an angle.
		if (Geometry.closeToZero(matePt.x) && Geometry.closeToZero(matePt.y))
			return 0;
		
		double rawAngle = Geometry.angle(ORIGIN, matePt);
		
		// Flipping reflects the angle about -π/2: a raw angle of π/4 becomes -π/2 - π/4 = -3π/4,
		// while an unflipped call returns π/4 unchanged.
		return (angleFlipped) ? -(Math.PI/2) - rawAngle : rawAngle;
	}
}
