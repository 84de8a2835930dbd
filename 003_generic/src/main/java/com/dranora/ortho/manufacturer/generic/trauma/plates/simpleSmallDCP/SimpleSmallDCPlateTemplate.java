package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleSmallDCP;

import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.plates.PlateTemplate;
import com.dranora.ortho.trauma.screws.EmbeddedScrewFigure;
import com.dranora.ortho.trauma.screws.ScrewProperties;
import com.dranora.ortho.trauma.screws.ScrewSpec;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

public class SimpleSmallDCPlateTemplate extends PlateTemplate {

	// 0 = not yet checked, 1 = apply the override, -1 = don't apply it.
	private static int OVERRIDE_PROPERTY_UPDATE;
	static {
		OVERRIDE_PROPERTY_UPDATE = 0;
	}
	
	/**
	 * The flag is set to -1 first, so a Throwable that the catch below does not handle still
	 * leaves the override off and stops later constructors from retrying.
	 */
	private static void setupOverride() {
		OVERRIDE_PROPERTY_UPDATE = -1;
		
		try {
			// Get the Class for VersionTranslator.java
	        Class[] c = {(stringClass!=null?stringClass:(stringClass=classForName("java.lang.String")))};
	        // VersionTranslator is looked up by name. If it is absent, the error reaches the catch
	        // and the override stays off.
	        Class clas = Class.forName( "com.dranora.util.VersionTranslator" );
            
            // Create an VersionTranslator that represents the first version number
            // that no longer needs the override.
        	Constructor cc = clas.getDeclaredConstructor(c);

        	// A build whose translator compares below the one made from "900.0" gets the override;
        	// an equal or higher build does not.
        	Object startVersion = cc.newInstance( "900.0" );
        	
        	// Create a VersionTranslator with this build number.
        	String buildNumber = BuildIdentification.getBuildNumber();
        	
        	Object myVersion = cc.newInstance( buildNumber );
        	
        	// See whether our build is older than that version.
        	if (myVersion instanceof Comparable) {
        		Comparable myVer = (Comparable) myVersion;
        		if (myVer.compareTo( startVersion ) < 0) {
        			// The version is lower, so we need to do the override.
        			OVERRIDE_PROPERTY_UPDATE = 1;
        		}
        		else {
        			// The version is the same or higher, so we don't need to do the override.
        			OVERRIDE_PROPERTY_UPDATE = -1;
        		}
        	}
        	else {
        		// Couldn't compare the versions, so skip the override.
        		OVERRIDE_PROPERTY_UPDATE = -1;
        	}
        	
		}
		catch (Exception ex) {
    		// Couldn't make a VersionTranslator, so skip the override.
    		OVERRIDE_PROPERTY_UPDATE = -1;
		}
	}
	
	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a new SimpleSmallDCPlateTemplate within the given TemplateView
	* setting it for the particular screw type.
	*
	* @param view identifies the template view into which this template should
	* be inserted
	* @param assemblyName identifies the assembly type for this template
	* @param prosthesis the prosthesis this template belongs to
	*/
	public SimpleSmallDCPlateTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {

		super(view, assemblyName, prosthesis);
		
		// Only the first template built runs the version check. Later ones reuse the stored flag.
		if (OVERRIDE_PROPERTY_UPDATE == 0) {
			setupOverride();
		}
	}

	/**
	* Create an uninitialized SimpleSmallDCPlateTemplate.
	*/
	public SimpleSmallDCPlateTemplate() {
		if (OVERRIDE_PROPERTY_UPDATE == 0) {
			setupOverride();
		}
	}

	//--------------------------------------------------
	//	Observer methods
	//--------------------------------------------------

	/**
	* Handle changes in ItemProperties. Potentially, we may receive an update
	* notice from a ScrewProperties instead. If that belongs to one of our
	* holes, we'll update our screw based on that.
	*
	* @param observable the Observable that was changed
	* @param argument the properties object that changed
	*/
	public void updateFromProperties(Observable observable, final Object argument) {
		Set holeList;

		// Screws are reselected here only while the override is active; otherwise the call goes
		// straight to the superclass.
		if (OVERRIDE_PROPERTY_UPDATE == 1) {
		
			ItemProperties properties = null;
			
			if (getProsthesis() != null) {
				properties = getProsthesis().getProperties();
			}
			
			holeList = getHoles();
	
			// Changes to this template's own properties or to the prosthesis properties are left
			// to the superclass. Only a screw's properties can match a hole below.
			if (getProperties() != argument
				&& properties != argument
				&& holeList != null) {
	
				// Look for holes whose screw properties are the ones that changed.
				Iterator holeIter = holeList.iterator();
	
				while (holeIter.hasNext()) {
					TraumaTemplate.HoleBundle holeBundle = (TraumaTemplate.HoleBundle) holeIter.next();
	
					// A failure for one hole skips only that hole; the loop goes on to the next.
					try {
						ScrewSpec spec = getScrew(holeBundle.getProsthesisHole());
						ScrewProperties screwProperties = spec.getScrewProperties();
						
						if (screwProperties != null
							&& screwProperties == argument) {
							
							// This is controlled by the properties sheet.  Update it.
							ScrewType screwType = screwProperties.getScrewType();
	
							EmbeddedScrewFigure figure = holeBundle.getScrewFigure();
	
							// A screw figure of a different type from the sheet's screw type is
							// left alone.
							if (screwType == figure.getType()) {
								float length = holeBundle.getRecord().getFieldMeasureAsFloat(10302);
		
								// Reselects only when the spec length differs from the record's
								// field 10302, using an exact float comparison.
								if (spec.getLength() != length) {
									// The length has changed.  Make sure we have the proper screw.
									TraumaDBRecord dbRecord =
										selectScrewFromMeasurements(screwType,
																	spec.getLength(),
																	holeBundle.getTemplateHole().getDiameter(),
																	false);
	
									// If no record matches the type, length and hole diameter, the
									// hole keeps its current record and figure.
									if (dbRecord != null) {
										holeBundle.setRecord( dbRecord );
										figure.setDBRecord( dbRecord );
									}
								}
							}
						}
					}
					catch (Exception e3) {
					}
				}
			}
		}

		// Always reached, whichever branch ran, so the superclass sees every update after any
		// screw reselection.
		super.updateFromProperties(observable, argument);
	}

    
/**
 * String class cached for the constructor lookup, filled on first use.
 */
static Class stringClass;


static Class classForName( final String name ) {
	try {
		return( Class.forName(name) );
	}
	catch (ClassNotFoundException e1) {
		// A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its
		// cause.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e1 );
	}
}
}
