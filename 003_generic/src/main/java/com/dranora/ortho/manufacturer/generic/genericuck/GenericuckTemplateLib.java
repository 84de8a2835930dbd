package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

/**
 *  This is the database of template records for the "Generic" uni knee.
 *
 */
public class GenericuckTemplateLib extends MfrTemplateLib implements DranoRaArchivable {

  /********************* restorable  ****************************/

  /**
   * Default constructor necessary for ObjectRestoreStream.restoreObject() to
   * recreate this class from an object archive.
   */
  public GenericuckTemplateLib() {
  }

  /** This TemplateDB wraps the MfrTemplateLib parameter, which is the real deal,
    * and collects the information we need in the constructor. **/
  public GenericuckTemplateLib( MfrTemplateLib lib ) {
    super( lib );
    // mStemList is already non-null here, because field initializers run after super(lib) and
    // before this line.
    scanForTemplates();
  }

  /** Return a vector of GenericuckDBRecord's for the given part id. **/
  public Vector getPartList( int part_id ) {
    // -1 returns a copy, so callers may change it freely. 3 returns the live list, so changes to
    // it alter this library. Types 4, 5 and 7 give an empty list; anything else throws.
    switch( part_id ) {
      case -1: {
	Vector v = new Vector();
	v.addAll( mStemList );
	return v; }

      case 3:
	return mStemList;

      case 4: //inappropriate for this
      case 5:
      case 7:
	return new Vector();

      default:
	throw new IllegalArgumentException( "GenericuckTemplateLib.getProsthesisList() got an unknown part ID (" + part_id + ")" );
    }
  }

  /******************* ObjectArchive methods *******************/

  /**
   *  @see MfrTemplateLib.restoreObjectArchiveData restoreObjectArchiveData
   */
  public void saveObjectArchiveData( ObjectArchiveStream stream )
    throws IOException, ClassNotFoundException
  {
    // Superclass data is written first. Each femoral record follows, tagged 8000002, the ID
    // restoreObjectArchiveData matches.
    super.saveObjectArchiveData( stream );  // save the rest of MfrTemplateLib

    if (mStemList!=null) {
      for (Iterator i = mStemList.iterator(); i.hasNext(); ) {
	((TemplateDBRecord) i.next()).saveObjectArchive( stream, TEMPLATE_LIB_STEMLIST_ARC );
      }
    }
  }

  /**
   *  @see MfrTemplateLib.restoreObjectArchiveData restoreObjectArchiveData
   */
  public void restoreObjectArchiveData( ObjectRestoreStream stream )
    throws OptionalDataException,ClassNotFoundException,IOException
  {
    Object o;

    // Each object tagged 8000002 is appended to mStemList, keeping the saved order. All other IDs
    // go to the superclass.
    switch( stream.getClassID() ) {
      case TEMPLATE_LIB_STEMLIST_ARC:
        o = stream.makeRestoreObject();
	// The cast throws if the restored object is not a TemplateDBRecord.
	mStemList.add( (TemplateDBRecord) o  );
	break;
      default:
        super.restoreObjectArchiveData( stream );
    }
  }

  /**
   * Every entry must be a GenericuckDBRecord or the cast throws.
   */
  public void restoreToAction() {
    if (mStemList!=null) {
      for (Iterator i = mStemList.iterator(); i.hasNext(); ) {
	((GenericuckDBRecord) i.next()).restoreToAction();
      }
    }
  }

  /**
   * Scans the MfrTemplateLib for femoral templates and collects them
   * into mStemList.
   */
  private void scanForTemplates() throws IllegalArgumentException {

    // Only part 3 is scanned. mStemList is the list getPartList returns for that part.
    scanForParts( 3, "Femoral", mStemList );
  }

  /**
   * Create a GenericuckDBRecord and return it
   */
  protected TemplateDBRecord makeRecord( int part_id, TemplateLibRecord lib )
  {
    // The GenericuckDBRecord constructor throws for any part other than 3. So the switch default
    // below is reached only if that check changes.
    GenericuckDBRecord tdbr = new GenericuckDBRecord(part_id, lib);
    // The cast holds because GenericuckDBRecord.makeProsthesisSpec creates a
    // GenericuckProsthesisSpec.
    GenericuckProsthesisSpec p_spec = (GenericuckProsthesisSpec) tdbr.getProsthesisSpec();

    // Extract and save the parameters and measures common to all parts.
    p_spec.setXrayView( lib.getView() );
    p_spec.setBodySide( lib.getBodySide() );

    String s;  //temporary for batch storage

    switch( part_id ) {

      case 3: {
	// Every field is optional. A null or empty value leaves the spec's current setting unchanged.
	s = (String) lib.get(SIZE_FIELD_HEADING);
	if(s != null && ! s.equals("")) p_spec.setFemoralSizeCode(s);

	s = (String) lib.get(RADIUS_MM_FIELD_HEADING); //radius
	if(s != null && ! s.equals("")) p_spec.setFemoralCondRadiusMeasure(s);

	s = (String) lib.get( TYPE_FIELD_HEADING );
	if( s != null && !s.equals("") ) p_spec.setFemTypeCode( s );

	s = (String) lib.get( STYLE_FIELD_HEADING ); //style
	if( s != null && !s.equals("") ) p_spec.setFemStyleCode( s );

	s = (String) lib.get( SURFACE_FIELD_HEADING );
	if( s != null && !s.equals("") ) p_spec.setFemSurfaceCode( s );

	break; }


      default:
	throw new IllegalArgumentException( "GenericuckTemplateLib.scanForParts() got an unknown part ID (" + part_id + ")" );
    }
    return tdbr;
  }

  private Vector mStemList = new Vector();

  private static final String SURFACE_FIELD_HEADING = "Surface";
  private static final String STYLE_FIELD_HEADING = "Style";
  private static final String TYPE_FIELD_HEADING = "Type";
  private static final String SIZE_FIELD_HEADING = "Size";
  private static final String RADIUS_MM_FIELD_HEADING = "Radius";
}
