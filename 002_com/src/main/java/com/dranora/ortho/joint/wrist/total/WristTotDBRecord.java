/*
 * Wraps a manufacturer template record for one total wrist part (component ID 601, 602 or 603)
 * together with a WristTotProsthesisSpec that a subclass creates through makeProsthesisSpec. That
 * spec is the state every other method reads. getReport turns its set fields into localized report
 * lines, and matches compares it with a requested spec to decide whether this record fits. The
 * archive methods write it after the superclass data and read it back when its class ID appears in
 * the stream. Records built with the no-argument constructor have no spec until such a restore
 * supplies one.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

/******************************************************************************
* Data record for any total wrist component part.
******************************************************************************/

public abstract class WristTotDBRecord extends MfrTemplateDBRecord
{
	
	/**
	 * Source of the localized labels used by getReport; one bundle is loaded when the class loads
	 * and shared by every instance.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");
			
	/**
	 * Holds this part's size, length, type, style and surface values plus view data. It is set by
	 * the full constructor or by restoreObjectArchiveData and is null otherwise, so toString,
	 * getReport and matches need it set before they run.
	 */
	private WristTotProsthesisSpec mSpec;
	
	
	/**************************************************************************
		Constructors
	**************************************************************************/

	public WristTotDBRecord(int componentID,TemplateLibRecord rec) throws IllegalArgumentException
	/**********************************************************************************************
		This constructor is passed an appropriate wrist component ID and a normal template
		database record from which its static size information is to be derived.
	**********************************************************************************************/	
	{
		super(componentID,rec);
		// makeProsthesisSpec is the subclass implementation, called from this constructor before
		// the subclass's own field initializers have run, so it must not rely on them.
		mSpec = makeProsthesisSpec();
		
		//--- Check the component type (601 radial, 602 carpal, 603 ulnar)
		switch (componentID) {

			// The ID check runs after the superclass constructor and makeProsthesisSpec, so an
			// unknown ID such as 604 still runs both before the IllegalArgumentException leaves
			// the constructor.
			case 601:
			case 602:
			case 603:
				break;
			default:
				throw new IllegalArgumentException("WristTotDBRecord.<init>() got an unknown part ID (" + componentID + ")");
		}
		
	}


	/**
	 * mSpec stays null here until restoreObjectArchiveData reads a spec from a stream.
	 */
	public WristTotDBRecord()
	/**********************************
		Reduced-functionality constructor.
	**********************************/
	{
	}

	
	/**************************************************************************
		Accessors
	**************************************************************************/
	
	public String toString()
	/************************************************************
		We override to include the prosthesis specification.
	************************************************************/	
	{
		// Produces text of the form {ClassName: spec text}, with the class name taken from
		// DebugUtils.
		return "{" + DebugUtils.getClassName(this) + ": " + mSpec.toString() + "}";	
	}
	
	
	public Vector getReport()
	/***********************************
		We override to return
		a report containing our
		current data.  Fields set to
		DONT_CARE have no value.
	***********************************/
	{
		// A new Vector is built on each call, so callers get their own list.
		Vector report = new Vector();
		
		// Every field group is tested, not only the one for this record's component ID, so a
		// carpal record would also list radial or ulnar values if its spec had them set. Lines
		// appear in the order radial stem, radial body, carpal, ulnar.
		if (mSpec.getField(WRIST_RADIAL_STEM_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Stem_Size"),mSpec.getFieldDisplay(WRIST_RADIAL_STEM_SIZE_ID)));
		if (mSpec.getField(WRIST_RADIAL_STEM_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Stem_Length"),mSpec.getFieldDisplay(WRIST_RADIAL_STEM_LENGTH_ID)));
		if (mSpec.getField(WRIST_RADIAL_STEM_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Stem_Type"),mSpec.getFieldDisplay(WRIST_RADIAL_STEM_TYPE_ID)));
		if (mSpec.getField(WRIST_RADIAL_STEM_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Stem_Style"),mSpec.getFieldDisplay(WRIST_RADIAL_STEM_STYLE_ID)));
		if (mSpec.getField(WRIST_RADIAL_STEM_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Stem_Surface"),mSpec.getFieldDisplay(WRIST_RADIAL_STEM_SURFACE_ID)));
			
		if (mSpec.getField(WRIST_RADIAL_BODY_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Body_Size"),mSpec.getFieldDisplay(WRIST_RADIAL_BODY_SIZE_ID)));
		if (mSpec.getField(WRIST_RADIAL_BODY_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Body_Length"),mSpec.getFieldDisplay(WRIST_RADIAL_BODY_LENGTH_ID)));
		if (mSpec.getField(WRIST_RADIAL_BODY_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Body_Type"),mSpec.getFieldDisplay(WRIST_RADIAL_BODY_TYPE_ID)));
		if (mSpec.getField(WRIST_RADIAL_BODY_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Body_Style"),mSpec.getFieldDisplay(WRIST_RADIAL_BODY_STYLE_ID)));
		if (mSpec.getField(WRIST_RADIAL_BODY_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Radial_Body_Surface"),mSpec.getFieldDisplay(WRIST_RADIAL_BODY_SURFACE_ID)));	
			
		if (mSpec.getField(WRIST_CARPAL_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Carpal_Size"),mSpec.getFieldDisplay(WRIST_CARPAL_SIZE_ID)));
		if (mSpec.getField(WRIST_CARPAL_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Carpal_Length"),mSpec.getFieldDisplay(WRIST_CARPAL_LENGTH_ID)));
		if (mSpec.getField(WRIST_CARPAL_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Carpal_Type"),mSpec.getFieldDisplay(WRIST_CARPAL_TYPE_ID)));
		if (mSpec.getField(WRIST_CARPAL_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Carpal_Style"),mSpec.getFieldDisplay(WRIST_CARPAL_STYLE_ID)));
		if (mSpec.getField(WRIST_CARPAL_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Carpal_Surface"),mSpec.getFieldDisplay(WRIST_CARPAL_SURFACE_ID)));
			
		if (mSpec.getField(WRIST_ULNAR_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Ulnar_Size"),mSpec.getFieldDisplay(WRIST_ULNAR_SIZE_ID)));
		if (mSpec.getField(WRIST_ULNAR_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Ulnar_Length"),mSpec.getFieldDisplay(WRIST_ULNAR_LENGTH_ID)));
		if (mSpec.getField(WRIST_ULNAR_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Ulnar_Type"),mSpec.getFieldDisplay(WRIST_ULNAR_TYPE_ID)));
		if (mSpec.getField(WRIST_ULNAR_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Ulnar_Style"),mSpec.getFieldDisplay(WRIST_ULNAR_STYLE_ID)));
		if (mSpec.getField(WRIST_ULNAR_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Wrist_Ulnar_Surface"),mSpec.getFieldDisplay(WRIST_ULNAR_SURFACE_ID)));		
		// Superclass items are appended after all wrist fields, so they always come last in the
		// report.
		report.addAll(super.getReport());
		
		return report;
	}
	
	
	public ProsthesisSpec getProsthesisSpec()
	/*******************************************
		We override to return the prosthesis
		specification for this part.
	*******************************************/
	{
		// Returns the field itself rather than a copy, so changes made through it alter what
		// matches and getReport see.
		return mSpec;
	}
	
	
	/**
	 * Rules: a null spec matches anything, and any spec that is not a WristTotProsthesisSpec never
	 * matches. Otherwise the views must agree, and each field of s that is set must equal ours.
	 * Fields left at DONT_CARE in s act as wildcards. An unknown component ID gets only the view
	 * check.
	 */
	public boolean matches(ProsthesisSpec s)
	/******************************************
		We override to return true 
		if mSpec and s match.
	******************************************/
	{
	
		// Starts true so that a null s falls straight through to return true.
		boolean matches = true;
		WristTotProsthesisSpec spec;
		int size,length,type,style,surface;
		
		if (s != null) {
			if (s instanceof WristTotProsthesisSpec) {
				spec = (WristTotProsthesisSpec)s;        		
			
				//--- Check for view agreement
				matches = matches && mSpec.viewsMatch(spec);
				
				//--- Check the component fields against the appropriate spec fields.
				switch (getComponentID()) {
					// A radial record is compared on two field groups, stem and then body, while
					// the other components have one group each.
					case 601:
						size = spec.getField(WRIST_RADIAL_STEM_SIZE_ID);
						length = spec.getField(WRIST_RADIAL_STEM_LENGTH_ID);
						type = spec.getField(WRIST_RADIAL_STEM_TYPE_ID);
						style = spec.getField(WRIST_RADIAL_STEM_STYLE_ID);
						surface = spec.getField(WRIST_RADIAL_STEM_SURFACE_ID);
						
						// Each test is guarded by matches, so the first mismatch stops further
						// comparison. Example: s with size 3 and everything else DONT_CARE matches
						// any record whose size is 3 and whose views agree.
						if (matches && size != DONT_CARE)
							matches = (size == mSpec.getField(WRIST_RADIAL_STEM_SIZE_ID));
						if (matches && length != DONT_CARE)
							matches = (length == mSpec.getField(WRIST_RADIAL_STEM_LENGTH_ID));
						if (matches && type != DONT_CARE)				
							matches = (type == mSpec.getField(WRIST_RADIAL_STEM_TYPE_ID));
						if (matches && style != DONT_CARE)
							matches = (style == mSpec.getField(WRIST_RADIAL_STEM_STYLE_ID));
						if (matches && surface != DONT_CARE)
							matches = (surface == mSpec.getField(WRIST_RADIAL_STEM_SURFACE_ID));
					
						
						// The same locals are reused for the body group; if any stem field already
						// mismatched, matches is false and every body test is skipped.
						size = spec.getField(WRIST_RADIAL_BODY_SIZE_ID);
						length = spec.getField(WRIST_RADIAL_BODY_LENGTH_ID);
						type = spec.getField(WRIST_RADIAL_BODY_TYPE_ID);
						style = spec.getField(WRIST_RADIAL_BODY_STYLE_ID);
						surface = spec.getField(WRIST_RADIAL_BODY_SURFACE_ID);
						
						if (matches && size != DONT_CARE)
							matches = (size == mSpec.getField(WRIST_RADIAL_BODY_SIZE_ID));
						if (matches && length != DONT_CARE)
							matches = (length == mSpec.getField(WRIST_RADIAL_BODY_LENGTH_ID));
						if (matches && type != DONT_CARE)				
							matches = (type == mSpec.getField(WRIST_RADIAL_BODY_TYPE_ID));
						if (matches && style != DONT_CARE)
							matches = (style == mSpec.getField(WRIST_RADIAL_BODY_STYLE_ID));
						if (matches && surface != DONT_CARE)
							matches = (surface == mSpec.getField(WRIST_RADIAL_BODY_SURFACE_ID));		
						break;
					// A carpal record compares only the carpal group; any radial or ulnar fields
					// set in s are ignored.
					case 602:
						size = spec.getField(WRIST_CARPAL_SIZE_ID);
						length = spec.getField(WRIST_CARPAL_LENGTH_ID);
						type = spec.getField(WRIST_CARPAL_TYPE_ID);
						style = spec.getField(WRIST_CARPAL_STYLE_ID);
						surface = spec.getField(WRIST_CARPAL_SURFACE_ID);
						
						if (matches && size != DONT_CARE)
							matches = (size == mSpec.getField(WRIST_CARPAL_SIZE_ID));
						if (matches && length != DONT_CARE)
							matches = (length == mSpec.getField(WRIST_CARPAL_LENGTH_ID));
						if (matches && type != DONT_CARE)				
							matches = (type == mSpec.getField(WRIST_CARPAL_TYPE_ID));
						if (matches && style != DONT_CARE)
							matches = (style == mSpec.getField(WRIST_CARPAL_STYLE_ID));
						if (matches && surface != DONT_CARE)
							matches = (surface == mSpec.getField(WRIST_CARPAL_SURFACE_ID));
						break;
					// An ulnar record compares only the ulnar group; any radial or carpal fields
					// set in s are ignored.
					case 603:
						size = spec.getField(WRIST_ULNAR_SIZE_ID);
						length = spec.getField(WRIST_ULNAR_LENGTH_ID);
						type = spec.getField(WRIST_ULNAR_TYPE_ID);
						style = spec.getField(WRIST_ULNAR_STYLE_ID);
						surface = spec.getField(WRIST_ULNAR_SURFACE_ID);
						
						if (matches && size != DONT_CARE)
							matches = (size == mSpec.getField(WRIST_ULNAR_SIZE_ID));
						if (matches && length != DONT_CARE)
							matches = (length == mSpec.getField(WRIST_ULNAR_LENGTH_ID));
						if (matches && type != DONT_CARE)				
							matches = (type == mSpec.getField(WRIST_ULNAR_TYPE_ID));
						if (matches && style != DONT_CARE)
							matches = (style == mSpec.getField(WRIST_ULNAR_STYLE_ID));
						if (matches && surface != DONT_CARE)
							matches = (surface == mSpec.getField(WRIST_ULNAR_SURFACE_ID));
					
						break;
				}
				
			}
			else matches = false;	// We don't have anything to look at but plain ProsthesisSpec
		}				
		return matches;
	}		

	
	/**************************************************************************
		Initialization From Model	
	**************************************************************************/
	
     public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
     /**************************************************************************************************
     	Inform the target object to save its descendant-specific data.
     	Exceptions are passed up the line.
     **************************************************************************************************/
     {
     	// Superclass data is written first, then the spec, which restoreObjectArchiveData
     	// recognizes by its class ID.
     	super.saveObjectArchiveData(save);
     	mSpec.saveObjectArchive(save);
     }
      
     	
     public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
     /***************************************************************************************************************************************
     	Restores the prosthesis spec when present in the stream; other data goes to the superclass.
     ***************************************************************************************************************************************/
     {
 			// Branches on the class ID reported by the restore stream; only the wrist spec ID is
 			// handled here and every other ID is passed to the superclass.
 			switch (restore.getClassID()) {
			
				case WRISTTOTSPEC_ARC:
 					// A fresh spec from makeProsthesisSpec is handed to restoreObjectReference and
 					// the result replaces mSpec, which is how records made by the no-argument
 					// constructor get their spec.
 					mSpec = restore.restoreObjectReference(makeProsthesisSpec());
					break;
				
				default:
	 				super.restoreObjectArchiveData(restore);
				
			}
     }

	  
	 /**************************************************************************
	 	Accessors for descendants to implement.
	 **************************************************************************/
	 
	 protected abstract WristTotProsthesisSpec makeProsthesisSpec();
	 
	
}
