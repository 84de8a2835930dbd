/*
 * Holds one template-database record for a single elbow resurfacing component, paired with an
 * ElbowRsfProsthesisSpec that the concrete subclass creates through makeProsthesisSpec. The spec
 * drives three things: the report rows built from whichever elbow fields are set, the matching of
 * a query spec against this record's component fields, and the archive data written after the
 * parent's. When restoring, the parent restores its own data, and when the stream reaches the
 * spec's class ID a fresh spec from makeProsthesisSpec is filled in and kept. The component
 * constructor accepts only the IDs 310, 311, 320 and 322.
 */
package com.dranora.ortho.joint.elbow.resurface;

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

/**
 * Abstract because each subclass chooses the concrete spec class through makeProsthesisSpec.
 */
public abstract class ElbowRsfDBRecord extends MfrTemplateDBRecord
{
/**
 * Shared by all records; it supplies the localized row labels that getReport pairs with each
 * field's display text.
 */
private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
                                                                     "com.dranora.ortho.manufacturer.ResBundle" );
/**
 * Set by the component constructor or by restoreObjectArchiveData. After the no-argument
 * constructor it stays null until the stream reaches the spec's class ID, so toString, getReport
 * and matches need that restore to have run first.
 */
private ElbowRsfProsthesisSpec mSpec;

public ElbowRsfDBRecord( int componentID, TemplateLibRecord rec )
	throws IllegalArgumentException
{
	super( componentID, rec );
	// The spec is built before the ID check below, so makeProsthesisSpec runs even for an ID that
	// is then rejected.
	mSpec = makeProsthesisSpec();

	// Accepts only the four elbow component IDs that matches and the prosthesis's assembly mapping
	// handle; any other ID, for example 312, throws.
	switch ( componentID )
	{
		case 310:
		case 311:
		case 320:
		case 322:
			break;

		default:
			throw new IllegalArgumentException( "ElbowRsfDBRecord.<init>() "
							    + "got an unknown part ID (" + componentID + ")" );
	}
}

/**
 *  This constructor is required to correctly restore subclass
 */
public ElbowRsfDBRecord()
{}

@Override
public String toString()
{
	// Produces text such as {ClassName: spec text}, where the class name comes from DebugUtils and
	// the rest from the spec's own toString.
	StringBuilder sb = new StringBuilder();

	sb.append( "{" ).append( DebugUtils.getClassName( this ) ).append( ": " );
	sb.append( mSpec.toString() ).append( "}" );

	return sb.toString();
}

@Override
public Vector getReport()
{
	// Rows follow a fixed order: proximal head, proximal body, distal head, then distal body, each
	// with size, length, type, style and surface. A field left at DONT_CARE adds no row, so a spec
	// with nothing set yields only the parent's rows.
	Vector report = new Vector();

	// DONT_CARE marks a field that has no value set
	if ( mSpec.getField( ELBOW_RSF_PROX_HEAD_SIZE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Head_Size" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_HEAD_SIZE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_HEAD_LENGTH_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Head_Length" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_HEAD_LENGTH_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_HEAD_TYPE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Head_Type" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_HEAD_TYPE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_HEAD_STYLE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Head_Style" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_HEAD_STYLE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_HEAD_SURFACE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Head_Surface" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_HEAD_SURFACE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_BODY_SIZE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Body_Size" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_BODY_SIZE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_BODY_LENGTH_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Body_Length" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_BODY_LENGTH_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_BODY_TYPE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Body_Type" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_BODY_TYPE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_BODY_STYLE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Body_Style" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_BODY_STYLE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_PROX_BODY_SURFACE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Proximal_Body_Surface" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_PROX_BODY_SURFACE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_HEAD_SIZE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Head_Size" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_HEAD_SIZE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_HEAD_LENGTH_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Head_Length" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_HEAD_LENGTH_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_HEAD_TYPE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Head_Type" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_HEAD_TYPE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_HEAD_STYLE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Head_Style" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_HEAD_STYLE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_HEAD_SURFACE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Head_Surface" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_HEAD_SURFACE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_BODY_SIZE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Body_Size" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_BODY_SIZE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_BODY_LENGTH_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Body_Length" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_BODY_LENGTH_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_BODY_TYPE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Body_Type" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_BODY_TYPE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_BODY_STYLE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Body_Style" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_BODY_STYLE_ID ) ) );
	}

	if ( mSpec.getField( ELBOW_RSF_DIST_BODY_SURFACE_ID ) != DONT_CARE )
	{
		report.add( new ReportItem( mResBundle.getString( "Elbow_Distal_Body_Surface" ),
					    mSpec.getFieldDisplay( ELBOW_RSF_DIST_BODY_SURFACE_ID ) ) );
	}

	// Parent rows always come after all elbow rows.
	report.addAll( super.getReport() );

	return report;
}

@Override
public ProsthesisSpec getProsthesisSpec()
{
	// Returns the held spec object itself, so changes made through it alter this record's report
	// and matching.
	return mSpec;
}

@Override
public boolean matches( ProsthesisSpec s )
{
	// Starts true, so a null query, or one that is not an ElbowRsfProsthesisSpec, matches every
	// record without any comparison.
	boolean                matches = true;
	ElbowRsfProsthesisSpec spec = null;
	int     size, len, type, style, surface;

	if ( s != null )
	{
		if ( s instanceof ElbowRsfProsthesisSpec == true )
		{
			spec = (ElbowRsfProsthesisSpec) s;
			// The views check runs first. If it fails, every field check below is skipped and
			// false is returned. A component ID outside the four cases leaves this views result as
			// the answer.
			matches = matches && mSpec.viewsMatch( spec );

			// Only the five fields that belong to this record's component are compared. A query
			// field left at DONT_CARE is a wildcard. Each check runs only while the result is still
			// true, so the first mismatch decides. Example: a query with only 2650 set matches a
			// 310 record whose 2650 equals it and whose views match.
			switch ( getComponentID() )
			{
				case 310:
					size = spec.getField( ELBOW_RSF_PROX_HEAD_SIZE_ID );
					len = spec.getField( ELBOW_RSF_PROX_HEAD_LENGTH_ID );
					type = spec.getField( ELBOW_RSF_PROX_HEAD_TYPE_ID );
					style = spec.getField( ELBOW_RSF_PROX_HEAD_STYLE_ID );
					surface = spec.getField( ELBOW_RSF_PROX_HEAD_SURFACE_ID );

					if ( ( matches == true ) && ( size != DONT_CARE ) )
					{
						// Comparison is exact integer equality against the record's own value. For
						// example, query 3 against record 4 gives false, and the remaining checks
						// are then skipped.
						matches = size == mSpec.getField( ELBOW_RSF_PROX_HEAD_SIZE_ID );
					}

					if ( ( matches == true ) && ( len != DONT_CARE ) )
					{
						matches = len == mSpec.getField( ELBOW_RSF_PROX_HEAD_LENGTH_ID );
					}

					if ( ( matches == true ) && ( type != DONT_CARE ) )
					{
						matches = type == mSpec.getField( ELBOW_RSF_PROX_HEAD_TYPE_ID );
					}

					if ( ( matches == true ) && ( style != DONT_CARE ) )
					{
						matches = style == mSpec.getField( ELBOW_RSF_PROX_HEAD_STYLE_ID );
					}

					if ( ( matches == true ) && ( surface != DONT_CARE ) )
					{
						matches = surface == mSpec.getField( ELBOW_RSF_PROX_HEAD_SURFACE_ID );
					}
					break;

				// Same five checks, read from the proximal body fields.
				case 311:
					size = spec.getField( ELBOW_RSF_PROX_BODY_SIZE_ID );
					len = spec.getField( ELBOW_RSF_PROX_BODY_LENGTH_ID );
					type = spec.getField( ELBOW_RSF_PROX_BODY_TYPE_ID );
					style = spec.getField( ELBOW_RSF_PROX_BODY_STYLE_ID );
					surface = spec.getField( ELBOW_RSF_PROX_BODY_SURFACE_ID );

					if ( ( matches == true ) && ( size != DONT_CARE ) )
					{
						matches = size == mSpec.getField( ELBOW_RSF_PROX_BODY_SIZE_ID );
					}

					if ( ( matches == true ) && ( len != DONT_CARE ) )
					{
						matches = len == mSpec.getField( ELBOW_RSF_PROX_BODY_LENGTH_ID );
					}

					if ( ( matches == true ) && ( type != DONT_CARE ) )
					{
						matches = type == mSpec.getField( ELBOW_RSF_PROX_BODY_TYPE_ID );
					}

					if ( ( matches == true ) && ( style != DONT_CARE ) )
					{
						matches = style == mSpec.getField( ELBOW_RSF_PROX_BODY_STYLE_ID );
					}

					if ( ( matches == true ) && ( surface != DONT_CARE ) )
					{
						matches = surface == mSpec.getField( ELBOW_RSF_PROX_BODY_SURFACE_ID );
					}
					break;

				case 320:
					size = spec.getField( ELBOW_RSF_DIST_HEAD_SIZE_ID );
					len = spec.getField( ELBOW_RSF_DIST_HEAD_LENGTH_ID );
					type = spec.getField( ELBOW_RSF_DIST_HEAD_TYPE_ID );
					style = spec.getField( ELBOW_RSF_DIST_HEAD_STYLE_ID );
					surface = spec.getField( ELBOW_RSF_DIST_HEAD_SURFACE_ID );

					if ( ( matches == true ) && ( size != DONT_CARE ) )
					{
						matches = size == mSpec.getField( ELBOW_RSF_DIST_HEAD_SIZE_ID );
					}

					if ( ( matches == true ) && ( len != DONT_CARE ) )
					{
						matches = len == mSpec.getField( ELBOW_RSF_DIST_HEAD_LENGTH_ID );
					}

					if ( ( matches == true ) && ( type != DONT_CARE ) )
					{
						matches = type == mSpec.getField( ELBOW_RSF_DIST_HEAD_TYPE_ID );
					}

					if ( ( matches == true ) && ( style != DONT_CARE ) )
					{
						matches = style == mSpec.getField( ELBOW_RSF_DIST_HEAD_STYLE_ID );
					}

					if ( ( matches == true ) && ( surface != DONT_CARE ) )
					{
						matches = surface == mSpec.getField( ELBOW_RSF_DIST_HEAD_SURFACE_ID );
					}
					break;

				case 322:
					size = spec.getField( ELBOW_RSF_DIST_BODY_SIZE_ID );
					len = spec.getField( ELBOW_RSF_DIST_BODY_LENGTH_ID );
					type = spec.getField( ELBOW_RSF_DIST_BODY_TYPE_ID );
					style = spec.getField( ELBOW_RSF_DIST_BODY_STYLE_ID );
					surface = spec.getField( ELBOW_RSF_DIST_BODY_SURFACE_ID );

					if ( ( matches == true ) && ( size != DONT_CARE ) )
					{
						matches = size == mSpec.getField( ELBOW_RSF_DIST_BODY_SIZE_ID );
					}

					if ( ( matches == true ) && ( len != DONT_CARE ) )
					{
						matches = len == mSpec.getField( ELBOW_RSF_DIST_BODY_LENGTH_ID );
					}

					if ( ( matches == true ) && ( type != DONT_CARE ) )
					{
						matches = type == mSpec.getField( ELBOW_RSF_DIST_BODY_TYPE_ID );
					}

					if ( ( matches == true ) && ( style != DONT_CARE ) )
					{
						matches = style == mSpec.getField( ELBOW_RSF_DIST_BODY_STYLE_ID );
					}

					if ( ( matches == true ) && ( surface != DONT_CARE ) )
					{
						matches = surface == mSpec.getField( ELBOW_RSF_DIST_BODY_SURFACE_ID );
					}
					break;
			}
		}
	}

	return matches;
}

@Override
public void saveObjectArchiveData( ObjectArchiveStream save )
	throws IOException, ClassNotFoundException
{
	// The parent's data is written before the spec. restoreObjectArchiveData relies on the spec
	// arriving under its own class ID, ELBOWRSFSPEC_ARC.
	super.saveObjectArchiveData( save );
	mSpec.saveObjectArchive( save );
}

@Override
public void restoreObjectArchiveData( ObjectRestoreStream restore )
	throws OptionalDataException, ClassNotFoundException, IOException
{
	// Dispatches on the class ID the stream reports: the spec's ID is handled here, and any other
	// ID is passed to the parent.
	switch ( restore.getClassID() )
	{
		case ELBOWRSFSPEC_ARC:
			// A new spec from makeProsthesisSpec is the target object, filled from the stream. The
			// result becomes mSpec, replacing any spec held before.
			mSpec = restore.restoreObjectReference( makeProsthesisSpec() );
			break;

		default:
			super.restoreObjectArchiveData( restore );
			break;
	}
}

/**
 * Hook that each subclass implements to supply its concrete spec. It is called both from this
 * class's constructor and during restore. In the constructor case it runs before any subclass
 * constructor body, so it cannot rely on state that body sets.
 */
protected abstract ElbowRsfProsthesisSpec makeProsthesisSpec();
}
