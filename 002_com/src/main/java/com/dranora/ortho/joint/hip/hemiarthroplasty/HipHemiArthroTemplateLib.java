package com.dranora.ortho.joint.hip.hemiarthroplasty;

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

/**
 * 
 * Template library for hip hemi-arthroplasty stems and heads.
 * Implements DranoRaArchivable so that it can be archived in an action.
 *
 */
public class HipHemiArthroTemplateLib extends MfrTemplateLib
	implements DranoRaArchivable
{
	/**
	 * The key into the Hashtable of the size.
	 */
	public static final String SIZE_FIELD_HEADING = "Size";
	
	/**
	 * The key into the Hashtable of the length.
	 */
	public static final String LENGTH_FIELD_HEADING = "Length";

    /**
     * The key into the Hashtable of the stem offset.
     */
    public static final String OFFSET_HEADING = "Offset";
	
	/**
	 * The key into the Hashtable of the type.
	 */
	public static final String TYPE_FIELD_HEADING = "Type";

	/**
	 * The key into the Hashtable of the style.
	 */
	public static final String STYLE_FIELD_HEADING = "Style";

	/**
	 * The key into the Hashtable of the surface.
	 */
	public static final String SURFACE_FIELD_HEADING = "Surface";

	/**
	 * The key into the Hashtable of the diameter in millimeters.
	 */
	public static final String DIAM_MM_FIELD_HEADING = "mmDiam";
	
	/**
	 * The key into the Hashtable of the length in millimeters.
	 */
	public static final String LENGTH_MM_FIELD_HEADING = "mmLength";

    /**
     * The key into the Hashtable of the stem offset in millimeters.
     */
    public static final String OFFSET_MM_FIELD_HEADING = "mmOffset";
	
	/**
     * The key into the Hashtable of the neck angle.
     */
    public static final String NECK_ANGLE_HEADING = "NeckAngle";
		
	/**
	 * An origin location. Used to calculate angles between points.
	 */
	private static final MPoint ORIGIN = new MPoint();

	/**
	 * Cached stem types from the prosthesis catalog.
	 */
	private Vector mStemList = new Vector();
	
	/**
	 * Cached head types from the prosthesis catalog.
	 */
	private Vector mHeadList = new Vector();
	
    /**
     * No-argument constructor.
     */
    public HipHemiArthroTemplateLib()
    {}

    /**
     * Reads the manufacturer's specifications and creates a local
     * structure of supported prostheses.
     * @param src The template library for all manufacturers.
     */
	public HipHemiArthroTemplateLib(MfrTemplateLib src)
    {
		// The superclass is initialised from src before the part caches are filled from it.
		super(src);
    	scanForTemplates();
    }

    public void scanForTemplates()
    	throws IllegalArgumentException
    {
		// Find and cache all the components of the template table with
    	// entries in the table for this manufacturer.
		scanForParts(701, "HipHemiStem", mStemList);
		// Types 701 and 702 and these names must match HipHemiArthroTemplateDB's getComponentType
		// and getComponentName.
		scanForParts(702, "HipHemiHead", mHeadList);
    }

    /**
     * Gets the cached parts of a component type; -1 gives stems
     * and heads together.
     */
    public Vector getPartList(int componentID)
    {
        switch (componentID)
        {
        	// Builds a new Vector on each call, so adding to it leaves the caches unchanged. Cases
        	// 701 and 702 return the live cached lists.
        	case -1:
        		Vector tot = new Vector();
        		tot.addAll(mStemList);
        		tot.addAll(mHeadList);
        		return tot;
            case 701:
                return mStemList;
                
            case 702:
                return mHeadList;
                
            default:
                throw new IllegalArgumentException(
                    "HipHemiArthroTemplateLib.getProsthesisList() got an" +
                    " unknown part ID (" + componentID + ")");
        }        
    }

	public void saveObjectArchiveData(ObjectArchiveStream save)throws IOException,
		ClassNotFoundException
	{
		// The tags 8000033 and 8000034 decide which list each record is restored into; reusing one
		// tag for both lists would merge stems and heads.
		super.saveObjectArchiveData(save);
		TemplateDBRecord dbRec;
		if (mStemList != null)
		{
			Iterator i = mStemList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_HEMIHIP_STEMLIST_ARC);
			}
		}
		if (mHeadList != null)
		{
			Iterator i = mHeadList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_HEMIHIP_HEADLIST_ARC);
			}				
		}			
	}
	
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException,
               ClassNotFoundException,
               IOException
    {
		switch(restore.getClassID())
		{
			// Restored records are appended. An instance made from a library has already scanned
			// its parts, so restoring into it adds to those; the no-arg constructor starts with
			// empty lists.
			case TEMPLATE_LIB_HEMIHIP_STEMLIST_ARC:
				TemplateDBRecord dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mStemList.add(dbRec);
			break;
			
			case TEMPLATE_LIB_HEMIHIP_HEADLIST_ARC:
				dbRec =
					(TemplateDBRecord)restore.makeRestoreObject();
				mHeadList.add(dbRec);			
			break;
			
			default:
				super.restoreObjectArchiveData(restore);
		}
	}

	public void restoreToAction()
	{
		// getPartList(-1) never returns null. Every cached record must be a HipHemiArthroDBRecord,
		// or the cast below throws ClassCastException.
		Vector totalList = getPartList(-1);
		if (totalList != null)
		{
			Iterator i = totalList.iterator();
			HipHemiArthroDBRecord dbRec;
			while (i.hasNext())
			{
				dbRec = (HipHemiArthroDBRecord)i.next();
				dbRec.restoreToAction();
			}				
		}									
	}

    public void restoreToAction(Object libFile)
    {
    	// The superclass is restored before the records.
    	super.restoreToAction(libFile);
		Vector totalList = getPartList(-1);
		if (totalList != null)
		{
			Iterator i = totalList.iterator();
			HipHemiArthroDBRecord dbRec;
			while (i.hasNext())
			{
				dbRec = (HipHemiArthroDBRecord)i.next();
				dbRec.restoreToAction();
			}				
		}				
    }
    
    /**
     * Fills the ProsthesisSpec of a record from a row of the template table.
     * @param componentID The component type of the record.
     * @param libRec The record in the table.
     * @param dbRec The record whose spec is filled in.
     * @return The filled-in record.
     */
    protected TemplateDBRecord makeRecord(int componentID,
				    				  	  TemplateLibRecord libRec,
				    					  HipHemiArthroDBRecord dbRec)
    {
		// The record's spec must be a HipHemiArthroProsthesisSpec, or this throws
		// ClassCastException.
		HipHemiArthroProsthesisSpec spec = (HipHemiArthroProsthesisSpec)dbRec.getProsthesisSpec();

		spec.setParams(libRec);

		String val;
		switch (componentID)
		{
			case 701:
				// A missing or empty column leaves that field as it was. A bad value throws
				// IllegalArgumentException and abandons the rest of the record.
				val = (String)libRec.get(SIZE_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_STEM_DIAM_ID, val);}
				
				val = (String)libRec.get(LENGTH_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_STEM_LENGTH_ID, val);}
                
                val = (String)libRec.get(OFFSET_HEADING);
                if (val != null  && !val.equals(""))
                {spec.setFieldUK(HIPHEMI_STEM_OFFSET_ID, val);}
				
				val = (String)libRec.get(TYPE_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_STEM_TYPE_ID, val);}					
				
				val = (String)libRec.get(STYLE_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_STEM_STYLE_ID, val);}
	
				val = (String)libRec.get(SURFACE_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_STEM_SURFACE_ID, val);}							

				// The mm columns are parsed in UK number format and stored in millimetres, not
				// tenths.
				val = (String)libRec.get(DIAM_MM_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldMeasure(val, HIPHEMI_STEM_DIAM_ID);}
				
				val = (String)libRec.get(LENGTH_MM_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldMeasure(val, HIPHEMI_STEM_LENGTH_ID);}
                
                val = (String)libRec.get(OFFSET_MM_FIELD_HEADING);
                if (val != null  && !val.equals(""))
                {spec.setFieldMeasure(val, HIPHEMI_STEM_OFFSET_ID);}
                
                // When the row has a mate point, the angle computed below replaces this column
                // value.
                val = (String)libRec.get(NECK_ANGLE_HEADING);
                if (val != null  && !val.equals(""))
                {spec.setFieldMeasure(val, HIPHEMI_STEM_NECK_ANGLE_ID);}
				
				// Only stems get a mate point and neck angle; heads never set them here.
				MPoint pt = libRec.getMatePoint();
				if (pt != null)
				{
					// setHeadMatePoint keeps this same object, not a copy.
					spec.setHeadMatePoint(pt);
					
					// The neck angle is mirrored when a flip is forced or the template is not drawn on side 4.
					boolean angleFlipped = libRec.getForceFlip();
					angleFlipped = angleFlipped || libRec.getDrawnSide() != 4;
					
					spec.setStemNeckAngle(calculateNeckAngle(pt, angleFlipped));
				}
			break;
			
			case 702:	
				val = (String)libRec.get(SIZE_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_HEAD_SIZE_ID, val);}
				
				val = (String)libRec.get(TYPE_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_HEAD_TYPE_ID, val);}					
				
				val = (String)libRec.get(STYLE_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_HEAD_STYLE_ID, val);}
				
				val = (String)libRec.get(LENGTH_FIELD_HEADING);
				if (val != null  && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_HEAD_LENGTH_ID, val);}
				
				val = (String)libRec.get(SURFACE_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldUK(HIPHEMI_HEAD_SURFACE_ID, val);}
				
				val = (String)libRec.get(DIAM_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldMeasure(val, HIPHEMI_HEAD_SIZE_ID);}
				
				val = (String)libRec.get(LENGTH_MM_FIELD_HEADING);
				if (val != null && !val.equals(""))
				{spec.setFieldMeasure(val, HIPHEMI_HEAD_LENGTH_ID);}	
			break;

			default:
				throw new IllegalArgumentException("HipHemiArthroTemplateLib.scanForParts() got an" +
					" unknown part ID (" + componentID + ")");
		}
		
		return dbRec;
    }
    
    /**
	 * Calculates a neck angle given a mating point.
	 * @param matePt The mating point.
	 * @param angleFlipped Whether the angle is to be mirrored.
	 * @return the calculated angle.
	 */
	private double calculateNeckAngle(MPoint matePt, boolean angleFlipped)
	{
		// If both coordinates are zero, there is no natural angle.
		if (Geometry.closeToZero(matePt.x)
			&& Geometry.closeToZero(matePt.y))
		{return 0.;}
		
		// The angle of the mate point as seen from the origin.
		double retAngle = Geometry.angle(ORIGIN, matePt);
		// Mirrors about -π/4: 0 becomes -π/2 and -π/2 becomes 0.
		if (angleFlipped)
		{return -Math.PI / 2 - retAngle;}

		return retAngle;	    	
	}
}
