/*
 * Describes one template part as a sorted string-keyed map of extra values plus named fields: part
 * number, product range, component, optional part type, view, drawn side, flip flags, text labels,
 * drawing and drawing number, revision and change note. The copy constructor and getCopy build a
 * new record that shares every referenced object with the source. setComponent and setPartType
 * pass names through a case-insensitive lookup of known names, built once, that returns the
 * standard spelling. Unknown names are still stored but the setters return false. getPartType
 * falls back to the component while no part type is set, and setView and setDrawnSide reject
 * values outside fixed sets.
 */
package com.dranora.templatedb;

import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.MPoint;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Because the class extends TreeMap and overrides neither equals nor hashCode, two records compare
 * equal when their map entries match, whatever their named fields hold.
 */
public class TemplateLibRecord extends TreeMap<String, Object> implements TemplateConstants {
	
    static final long serialVersionUID = 4848595637770403652L;
    
    public static final String ORIENTATION_KEY = "Orientation";

	public TemplateLibRecord( ) {
		// A new record starts with view 0, one of the three values setView accepts, and is not
		// forced to flip.
		mView = 0;
		mForceFlip = false;
	}

	public TemplateLibRecord( TemplateLibRecord record ) {
		this();
		mPartNumber = record.mPartNumber;
		mSubPartNumbers = record.mSubPartNumbers;
		mFileBase = record.mFileBase;
		mProductRange = record.mProductRange;
		mComponent = record.mComponent;
		mGeometryFilePath = record.mGeometryFilePath;
		mLabelFilePath = record.mLabelFilePath;
		// Goes through setPartType, so the name is looked up again: an empty part type stays
		// empty, and a null one is stored but logged as an error.
		setPartType( record.mPartType );
		mView = record.mView;
		mForceFlip = record.mForceFlip;
		mDrawnSide = record.mDrawnSide;
		mOkToFlip = record.mOkToFlip;
		// The label vector, drawing and colour set are assigned, not cloned, so addLabel on the
		// copy also changes the source record's labels.
		mLabels = record.mLabels;
		mDrawing = record.mDrawing;
		mDwgNum = record.mDwgNum;
		mRev = record.mRev;
		mChangeNote = record.mChangeNote;
		mXtraID = record.mXtraID;
		mColorSet = record.mColorSet;
		// Each map entry is put into the new map with the same value object, so the values are
		// shared rather than duplicated.
		for( Map.Entry<String, Object> aEntry : record.entrySet( ) ) {
			put( aEntry.getKey(), aEntry.getValue( ) );
		}
	}

	
	public TemplateLibRecord getCopy( ) {
		return new TemplateLibRecord( this );
	}
	
	
	//--------------------------------------------------------------------------------
	//- Common Methods
	//--------------------------------------------------------------------------------
	public String toString( ) {
		// StringBuilder rejects a null string, so an unset product range is written as "null".
		StringBuilder builder = new StringBuilder( String.valueOf( getProductRange( ) ) );
		builder.append( ", " );
		builder.append( getComponent( ) );
		builder.append( ", " );
		builder.append( getPartType( ) );
		builder.append( ", " );
		builder.append( XrayView.getXrayView( getView( ) ) );
		builder.append( ", " );
		builder.append( getPartNumber( ) );
		return builder.toString( );
	}

	
	//--------------------------------------------------------------------------------
	//- Getter methods
	//--------------------------------------------------------------------------------
	public String getPartNumber( ) {
		return mPartNumber;
	}
	
	public String getSubPartNumbers( ) {
		return mSubPartNumbers;
	}
	
	public String getSvgFileBase( ) {
		return mFileBase;
	}

	public String getProductRange( ) {
		return mProductRange;
	}

	public String getComponent( ) {
		return mComponent;
	}

    /**
     * Use this in preference to getComponent(), to allow for component/part-type swaps
     * on the fly.
     */
    public String getPartType() {
        // With a part type of "Liner" and a component of "Shell" this returns "Liner"; with a null
        // or empty part type it returns "Shell".
        if ( ( mPartType != null ) && ( !"".equals( mPartType ) ) ) {
            return mPartType;
        }
        return mComponent;
    }
    
    
    /**
     * Returns the stored part type without the fallback, so it may be "" or null where getPartType
     * would return the component.
     */
    public String getActualPartType() {
        return mPartType;
    }
    
	public int getDrawnSide( ) {
		return mDrawnSide;
	}
	
	public boolean getOkToFlip( ) {
		return mOkToFlip;
	}
	
	public int getBodySide( ) {
		// A part that may be flipped either way reports body side 0; otherwise the drawn side (0,
		// 3 or 4) is returned.
		if ( mOkToFlip ) {
			return 0;
		} else {
			return getDrawnSide();
		}
	}
	
	public boolean getForceFlip( ) {
		return mForceFlip;
	}

	public Vector<TextLabel> getLabels( ) {
		return mLabels;
	}

	public TemplateDrawing getDrawing( ) {
		return mDrawing;
	}

	public Vector getColorSet( ) {
		return mColorSet;
	}

	public String getDrawingNum( ) {
		return mDwgNum;
	}

	public String getRevision( ) {
		return mRev;
	}

	public String getChangeNote( ) {
		return mChangeNote;
	}
	
	public String getXtraID( ) {
		return mXtraID;
	}
	
	
	// Centre of the drawing's extra path bounds, mirrored in x; null if there is none
	public MPoint getMatePoint( ) {
		MPoint result = null;
		TemplateDrawing pattern = getDrawing( );
		if ( pattern != null ) {
			GeneralPath path = pattern.getExtraPath( );
			if ( path != null ) {
				Rectangle2D r = path.getBounds2D( );
				// Bounds that are all zero count as no mate point. For x=10, y=20, width 4, height
				// 6 the centre is (12, 23), and after mirroring below the result is (-12, 23).
				if ( ( r.getX( ) != 0 ) || ( r.getY( ) != 0 ) || ( r.getWidth( ) != 0 ) || ( r.getHeight( ) != 0 ) ) {
					result = new MPoint( r.getX( ) + r.getWidth( ) / 2, r.getY( ) + r.getHeight( ) / 2 );
				}
			}
		}
		if ( result != null ) {
			// The mirroring is applied only after a point was found, so a missing path or empty
			// bounds still gives null.
			result.x = -result.x;
		}
		return result;
	}
	

	// Get the view (not considering flipping)
	public int getView( ) {
		return mView;
	}


	//--------------------------------------------------------------------------------
	//- Setter methods
	//--------------------------------------------------------------------------------
	public void setPartNumber( final String partNumber ) {
		mPartNumber = partNumber;
	}
	
	public void setSubPartNumbers( final String subPartNumbers ) {
		mSubPartNumbers = subPartNumbers;
	}
	
	public void setSvgFileBase( final String val ) {
		mFileBase = val;
	}

	public void setProductRange( final String val ) {
		mProductRange = val;
	}
	
	
    /**
     * Does nothing to disallow non standard component names.
     * @param val
     * @return false if a invalid component name is entered, othwise true;
     */
	public boolean setComponent( final String val ) {
        // A name that differs only in case from a known one is stored in its standard spelling,
        // for example "stem" becomes "Stem"; null or unknown names are stored exactly as given.
        String okName = standardiseComponentOrPartName( val );
        if ( okName == null ) {
            // disallowed name
            mComponent = val;
            return false;
        } else {
            // allowed name
            mComponent = okName;
            return true;
        }
	}

	
    /**
     * Does nothing to disallow non standard part names.
     * @param partType
     * @return false if a invalid part name is entered, othwise true;
     */
	public boolean setPartType( final String partType ) {
        // An empty part type maps to "" and counts as allowed, which leaves getPartType falling
        // back to the component.
        String okName = standardiseComponentOrPartName( partType );
        if ( okName == null ) {
            // disallowed name
            if ( partType == null ) {
                Log.reportError( " TemplateLibRecord.setPartType(): Found null part type" );
            } else {
                try {
                    // Unknown names are logged only on development or internal releases; if the
                    // release check throws, the catch below logs the same message anyway.
                    if ( OVFeatureManager.isDevRelease( ) || OVFeatureManager.isInternalRelease( ) ) {
                        // this will be spammy
                        Log.reportError( "TemplateLibRecord.setPartType(): Found invalid part type '" + partType + "'. Accepting it regardless." );
                    }
                } catch ( Exception ex ) {
                    Log.reportError( "TemplateLibRecord.setPartType(): Found invalid part type '" + partType + "'. Accepting it regardless." );
                }
            }
            // Unknown and null part types are still stored; the false return is the only sign to
            // the caller.
            mPartType = partType;
            return false;
        } else {
            // allowed name
            mPartType = okName;
            return true;
        }
	}
	

	public void setOutline( final TemplateDrawing outline ) {
		mDrawing = outline;
	}


	public void setDrawingNum( final String num ) {
		mDwgNum = num;
	}


	public void setRevision( final String rev ) {
		mRev = rev;
	}


	public void setChangeNote( final String note ) {
		mChangeNote = note;
	}
	
	public void setXtraID( final String id ) {
		mXtraID = id;
	}


	public void setColorSet( final Vector set ) {
		mColorSet = set;
	}


	public void setDrawnSide( final int side ) {
        // Only 0, 3 and 4 are accepted; any other side throws and leaves the old value in place.
        if ( side == 3 || side == 4 || side == 0 ) {
            mDrawnSide = side;
		} else {
			throw new IllegalArgumentException("TemplateLibRecord.setDrawnSide( " + side + ")" );
		}
	}

	
	//special attribute for part flip... set to true when a part will look sensible however it
	//is flipped.
	public void setOkToFlip( final boolean ok ) {
		mOkToFlip = ok;
	}
	

	public void setForceFlip( final boolean flip ) {
		mForceFlip = flip;
	}
	

	public void setView( final int view ) throws IllegalArgumentException {
        // Only 0, 1 and 2 are accepted; any other view throws IllegalArgumentException and mView
        // keeps its old value.
        if ( ( view == 0 ) || ( view == 1 ) || ( view == 2 ) ) {
			mView = view;
		} else {
			throw new IllegalArgumentException( "TemplateLibRecord.setView( " + view + ")" );
		}
	}


	public void addLabel( final String contents, final float x, final float y, final String style ) {
		// Appends to the label vector, which is the same object in every copy made from this
		// record.
		mLabels.add( new TextLabel( contents, x, y, style ) );
	}


	public void addLabel( final String contents ) {
		// A label made this way is centred and has no location, so its getLocation returns null.
		mLabels.add( new TextLabel( contents, TextLabel.STYLE_CENTERED ) );
	}

	//- Data Members
	protected String mPartNumber;
	protected String mSubPartNumbers;
	protected String mFileBase;  // base of svg filename without viewing side, layout index or extension
	protected String mProductRange;  // alpha name of product range
	protected String mComponent;  // alpha name of component (technical categirisation of part)
	protected String mGeometryFilePath;
	protected String mLabelFilePath;
    /**
     * Starts as "" so that getPartType returns the component until a part type is set.
     */
    private String mPartType = "";  // (opt.) allows the part to be considered of a different part type
    protected int mView;  // not considering flipping
	protected boolean mForceFlip;  // true = force the part to be drawn flipped in the default layout
	protected int mDrawnSide;
	protected boolean mOkToFlip; // - special attribute for part flip... set to true when a part will look sensible however it
                                //	  is flipped.
	protected Vector<TextLabel> mLabels = new Vector<TextLabel>( );
	protected TemplateDrawing mDrawing;
	protected String mDwgNum;  // id number to separate drawings
	protected String mRev;  // revision number to separate drawings
	protected String mChangeNote;  // Drawing change notes
	protected String mXtraID;
	
	/**
	 * Being transient, the colour set is left out of Java serialisation and is null in a
	 * deserialised record.
	 */
	protected transient Vector mColorSet;
	
	
	/**
	 * Static, so one lookup table is shared by every record once it has been built.
	 */
	protected static Map<String,String> mPartNameStandardiser;
	
	
	/**
	 * Looks up the name to ensure it really exists.
	 * @param aName
	 * @return null for unknown name, otherwise the standard spelling of aName
	 */
	private String standardiseComponentOrPartName( final String aName ) {
        // Null gives null, which the setters treat as a disallowed name; an empty string passes
        // through as "" without a lookup.
        if ( aName == null ) {
            return null;
        }
        if ( aName.length() == 0 ) {
            return "";
        }
		// Lookup ignores case through the map's comparator, so "TIBIALBASE" returns "TibialBase"
		// and an unknown name returns null.
		return getStandardiser().get( aName );
	}
	
	/**
	 * Builds the table on the first call and returns the same map afterwards.
	 */
	private synchronized Map<String,String> getStandardiser( ) {
		if ( mPartNameStandardiser == null ) {
			Map<String,String> map = new TreeMap<String,String>( new CaselessStringComparisor( ) );
			
			map.put( "Stem", "Stem" );
			map.put( "StemExtension", "StemExtension" );
			map.put( "FemoralPlug", "FemoralPlug" );
			map.put( "Shell", "Shell" );
			map.put( "Liner", "Liner" );
			map.put( "Sleeve", "Sleeve" );
			map.put( "Head", "Head" );
			map.put( "Femoral", "Femoral" );
			map.put( "TibialBase", "TibialBase" );
			map.put( "TibialInsert", "TibialInsert" );
			map.put( "FemoralBearing", "FemoralBearing" );
			map.put( "HumeralHead", "HumeralHead" );
			map.put( "GlenoidCup", "GlenoidCup" );
			map.put( "Nail", "Nail" );
			map.put( "Screw", "Screw" );
			map.put( "Plate", "Plate" );
			map.put( "Hole", "Hole" );
			map.put( "FemRsfHead", "FemRsfHead" );
			map.put( "FemRsfCup", "FemRsfCup" );
			map.put( "HumeralStem", "HumeralStem" );
			map.put( "ShoulderHead", "ShoulderHead" );
			map.put( "ElbowHumeral", "ElbowHumeral" );
			map.put( "ElbowUlnar", "ElbowUlnar" );
			map.put( "ElbowRadialHead", "ElbowRadialHead" );
			map.put( "ElbowRadialBody", "ElbowRadialBody" );
			map.put( "ElbowRsfProximalBody", "ElbowRsfProximalBody" );
			map.put( "ElbowRsfProximalHead", "ElbowRsfProximalHead" );
			map.put( "ElbowRsfDistalHead", "ElbowRsfDistalHead" );
			map.put( "ElbowRsfDistalBody", "ElbowRsfDistalBody" );
			map.put( "AnkleTibial", "AnkleTibial" );
			map.put( "AnkleTalar", "AnkleTalar" );
			map.put( "AnkleFibula", "AnkleFibula" );
			map.put( "WristRadial", "WristRadial" );
			map.put( "WristCarpal", "WristCarpal" );
			map.put( "WristUlnar", "WristUlnar" );
			map.put( "DigitDistal", "DigitDistal" );
			map.put( "DigitProximal", "DigitProximal" );
			map.put( "FingerProximal", "FingerProximal" );
			map.put( "FingerJoint", "FingerJoint" );
			map.put( "FingerDistal", "FingerDistal" );
			map.put( "ToeProximal", "ToeProximal" );
			map.put( "ToeJoint", "ToeJoint" );
			map.put( "ToeDistal", "ToeDistal" );
			map.put( "HipHemiStem", "HipHemiStem" );
			map.put( "HipHemiHead", "HipHemiHead" );
			map.put( "A1Component1", "A1Component1" );
			map.put( "A2Component1", "A2Component1" );
			map.put( "A3Component1", "A3Component1" );
			map.put( "A4Component1", "A4Component1" );
			map.put( "A5Component1", "A5Component1" );
			map.put( "A6Component1", "A6Component1" );
			map.put( "Assembly1", "Assembly1" );
			map.put( "Assembly2", "Assembly2" );
			map.put( "Assembly3", "Assembly3" );
			map.put( "Assembly4", "Assembly4" );
			map.put( "Assembly5", "Assembly5" );
			map.put( "Assembly6", "Assembly6" );
			map.put( "UnknownComponent", "UnknownComponent" );
			// Wrapped as unmodifiable so the shared table cannot be changed after it is built.
			mPartNameStandardiser = Collections.unmodifiableMap( map );
		}
		return mPartNameStandardiser;
	}
	
	
	/**
	 * Orders strings by compareToIgnoreCase, so keys that differ only in case are treated as the
	 * same key in the lookup table.
	 */
	private static class CaselessStringComparisor implements Comparator<String> {
		public int compare( String s1, String s2 ) {
			return s1.compareToIgnoreCase( s2 );
		}
	}

	
	//--------------------------------------------------------------------------------
	//- Set-up for Serialisation
	//--------------------------------------------------------------------------------
    protected void writeObject( ObjectOutputStream aStream ) throws IOException {
		getDrawing( );

		// Writes the non-transient fields with default serialisation, so the colour set is not
		// written.
		aStream.defaultWriteObject( );
	}

}
