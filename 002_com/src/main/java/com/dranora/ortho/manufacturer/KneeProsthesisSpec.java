/*
 * Holds the component choices for a knee prosthesis as integer codes plus separate integer
 * measures, and moves them to and from text, numeric field IDs and an archive stream. Codes are
 * set directly or from text looked up through stringToCodeLocal, and turned back into text through
 * codeToStringI18N, while measure text goes through parseMeasure. The same seventeen code fields
 * are reached by numeric ID in getField and setField, listed by getAvailableFields and compared by
 * sameSpec. Both constructors set the body orientation and then call clearSpec, so every field of
 * this class starts at DONT_CARE or 0 before any setter runs.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Orientation;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Abstract knee prosthesis description. Femoral, tibial and insert choices are held as integer
 * codes, and sizes as integer measures. A field left at DONT_CARE is skipped by toString and by
 * getFieldMeasure's femoral fallback.
 */
public abstract class KneeProsthesisSpec  extends ProsthesisSpec  {

  /**
   * Femoral size code, femoral width and condyle radius. Width and radius both reset to DONT_CARE,
   * which getFieldMeasure tests when it falls back from width to radius for ID 2303.
   */
  protected int mFemSizeCode;
  protected int mFemWidthMM;
  protected int mFemCondyleRadiusMM;

  /**
   * Stabilizer code and valgus angle have no numeric field ID, so getField, setField and sameSpec
   * never touch them; only the named accessors and the archive methods reach them.
   */
  protected int mStabilizer;
  protected int mValgusAngle;

  protected int mTibSizeCode;

  protected int mTibWidthMM;

  /**
   * Each stem length is held twice, as a code from a lookup table and as a separate measure.
   * Neither setter updates the other, and clearSpec resets the code to DONT_CARE but the measure
   * to 0.
   */
  protected int mTibStemLengthCode;
  protected int mTibStemLengthMM;

  protected int mFemStemLengthCode;
  protected int mFemStemLengthMM;

  /**
   * Surface, style, type and bearing codes each have an int setter, a String setter that looks the
   * text up through stringToCodeLocal, and a numeric field ID.
   */
  protected int mFemSurfaceCode;
  protected int mFemStyleCode;
  protected int mTibSurfaceCode;
  
  protected int mFemTypeCode;
  protected int mFemBearingTypeCode;
  protected int mTibTypeCode;
  protected int mTibInsertTypeCode;

  protected int mTibStyleCode;
  protected int mTibInsertStyleCode;
  protected int mFemBearingStyleCode;

  /**
   * Posterior slope and anterior jump reset to DONT_CARE, unlike the post, wedge and thickness
   * measures further down, which reset to 0; code testing for an unset value must use the right
   * sentinel for each field.
   */
  protected int mPosteriorSlope;

  protected int mAnteriorJump;


  /**
   * Private, so subclasses reach it only through the anterior-distance accessors. clearSpec resets
   * it to 0, not DONT_CARE.
   */
  private int mAntPostDistMM;

  /**
   * Private like mAntPostDistMM and, like it, reset to 0 by clearSpec; reached only through the
   * tibial insert jump accessors.
   */
  private int mTibInsertJumpMM;

  /**
   * Post lengths and wedge thicknesses take only int setters, have no field ID, are written to the
   * archive and are ignored by sameSpec.
   */
  protected int mMedialPostLengthMM;

  protected int mLateralPostLengthMM;

  protected int mMedialWedgeThicknessMM;

  protected int mLateralWedgeThicknessMM;

  /**
   * Code and measure pairs for insert, tibial and femoral thickness. The codes are reachable as
   * fields 2300, 2308 and 2301; the matching measures are read through getFieldMeasure with the
   * same IDs.
   */
  protected int mInsertThicknessCode;
  protected int mInsertThicknessMM;

  protected int mTibThicknessCode;
  protected int mTibThicknessMM;

  protected int mFemThicknessCode;
  protected int mFemThicknessMM;


  public KneeProsthesisSpec()  {
    // Defaults the body orientation to ANTERIOR before delegating, so both constructors run the
    // same set-then-clear sequence.
    this( Orientation.ANTERIOR);
  }

  public KneeProsthesisSpec( Orientation bodyOrientation)  {
    setBodyOrientation( bodyOrientation);
    // Runs after the orientation is stored, so every field of this class is set explicitly to
    // DONT_CARE or 0 rather than left at the int default.
    clearSpec();
  }


  /**
   * Lists only codes that differ from DONT_CARE, so a fresh spec prints just the class name. No
   * measure field is ever printed.
   */
  public String	toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("{");
    buff.append( DebugUtils.getClassName(this));
    buff.append(":");

    if ( mFemSizeCode != DONT_CARE) {
      buff.append(" femSize=");
      buff.append( mFemSizeCode);
    }

    if ( mFemSurfaceCode != DONT_CARE) {
      buff.append(" femSfce=");
      buff.append( mFemSurfaceCode);
    }
    if ( mFemStyleCode != DONT_CARE) {
      buff.append(" femStyl=");
      buff.append( mFemStyleCode);
    }

    if ( mFemStemLengthCode != DONT_CARE) {
      buff.append(" femLen=");
      buff.append( mFemStemLengthCode);
    }

    if ( mFemBearingStyleCode != DONT_CARE) {
      buff.append(" femBear=");
      buff.append( mFemBearingStyleCode);
    }

    // The femoral, tibial and insert thickness codes all print with the label insThk=, in that
    // order.
    if ( mFemThicknessCode != DONT_CARE) {
      buff.append(" insThk=");
      buff.append( mFemThicknessCode);
    }

    if ( mTibSizeCode != DONT_CARE) {
      buff.append(" tibSize=");
      buff.append( mTibSizeCode);
    }

    if ( mTibSurfaceCode != DONT_CARE) {
      buff.append(" tibSfce=");
      buff.append( mTibSurfaceCode);
    }
    if ( mFemTypeCode != DONT_CARE) {
      buff.append(" femTyp=");
      buff.append( mFemTypeCode);
    }
    if ( mFemBearingTypeCode != DONT_CARE) {
      buff.append(" bearingTyp=");
      buff.append( mFemBearingTypeCode);
    }
    if ( mTibTypeCode != DONT_CARE) {
      buff.append(" tibTyp=");
      buff.append( mTibTypeCode);
    }
    if ( mTibInsertTypeCode != DONT_CARE) {
      buff.append(" insrt=");
      buff.append( mTibInsertTypeCode);
    }
    if ( mTibStyleCode != DONT_CARE) {
      buff.append(" tibStyl=");
      buff.append( mTibStyleCode);
    }
    if ( mTibStemLengthCode != DONT_CARE) {
      buff.append(" tibLen=");
      buff.append( mTibStemLengthCode);
    }
    if ( mTibThicknessCode != DONT_CARE) {
      buff.append(" insThk=");
      buff.append( mTibThicknessCode);
    }
    if ( mInsertThicknessCode != DONT_CARE) {
      buff.append(" insThk=");
      buff.append( mInsertThicknessCode);
    }
    if ( mTibInsertStyleCode != DONT_CARE) {
      buff.append(" insStyl=");
      buff.append( mTibInsertStyleCode);
    }

    // Example: with only mFemSizeCode 3 and mTibSizeCode 5 set, the result is {Name: femSize=3
    // tibSize=5, where Name is what DebugUtils.getClassName returns for this object.
    return buff.toString();
  }



  public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
      // Hands the whole object to the stream under the KNEESPEC_ARC tag; the per-field writes are
      // done in saveObjectArchiveData.
      save.writeComplexObject(this ,  KNEESPEC_ARC);
  }

  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // Superclass data goes first, then each value with its own tag. restoreObjectArchiveData
    // chooses the field by that tag, not by position, so reordering these writes does not change
    // what a restore assigns.
    super.saveObjectArchiveData( save);

    save.writeInt( mFemSizeCode ,  KNEESPEC_FEMSIZE_ARC);
    save.writeInt( mFemWidthMM ,  KNEESPEC_FEMWIDTH_ARC);

    save.writeInt( mStabilizer ,  KNEESPEC_STABILIZER_ARC);
    save.writeInt( mValgusAngle ,  KNEESPEC_VALGUS_ARC);
    save.writeInt( mTibSizeCode ,  KNEESPEC_TIBSIZE_ARC);
    save.writeInt( mTibWidthMM ,  KNEESPEC_TIBWIDTH_ARC);

    save.writeInt( mTibStemLengthCode ,  KNEESPEC_TIBSTEMLENGTH_ARC);
    save.writeInt( mTibStemLengthMM ,  KNEESPEC_TIBSTEMLENGTHMM_ARC);

    save.writeInt( mFemStemLengthCode ,  KNEESPEC_FEMSTEMLENGTH_ARC);

    save.writeInt( mFemSurfaceCode ,  KNEESPEC_FEMSURFACE_ARC);
    save.writeInt( mFemStyleCode ,  KNEESPEC_FEMSTYLE_ARC);
    save.writeInt( mFemTypeCode ,  KNEESPEC_FEMTYPE_ARC);
    save.writeInt( mFemBearingTypeCode ,  KNEESPEC_FEMBEARINGTYPE_ARC);
    save.writeInt( mTibTypeCode ,  KNEESPEC_TIBTYPE_ARC);
    save.writeInt( mTibInsertTypeCode ,  KNEESPEC_TIBINSERTTYPE_ARC);

    save.writeInt( mTibSurfaceCode ,  KNEESPEC_TIBSURFACE_ARC);
    save.writeInt( mTibStyleCode ,  KNEESPEC_TIBSTYLE_ARC);
    save.writeInt( mTibInsertStyleCode ,  KNEESPEC_TIBINSERTSTYLE_ARC);
    save.writeInt( mFemBearingStyleCode ,  KNEESPEC_FEMBEARINGSTYLE_ARC);
    save.writeInt( mFemStemLengthMM ,  KNEESPEC_FEMSTEMLENGTHMM_ARC);

    save.writeInt( mPosteriorSlope ,  KNEESPEC_POSTSLOPE_ARC);

    save.writeInt( mMedialPostLengthMM, KNEESPEC_MEDPOSTLEN_ARC);
    save.writeInt( mLateralPostLengthMM, KNEESPEC_LATPOSTLEN_ARC);
    save.writeInt( mMedialWedgeThicknessMM, KNEESPEC_MEDWEDGETHICK_ARC);
    save.writeInt( mLateralWedgeThicknessMM, KNEESPEC_LATWEDGETHICK_ARC);
    save.writeInt( mInsertThicknessMM, KNEESPEC_INSERTTHICKMM_ARC);
    save.writeInt( mInsertThicknessCode, KNEESPEC_INSERTTHICKCODE_ARC);
    save.writeInt( mFemCondyleRadiusMM, KNEESPEC_CONDRADIUSE_ARC);
    save.writeInt( mAntPostDistMM, KNEESPEC_ANTPOSTDIST_ARC);
    save.writeInt( mTibInsertJumpMM, KNEESPEC_TIBJUMP_ARC);
    save.writeInt( mAnteriorJump, KNEESPEC_ANTERIORJUMP_ARC);
    // Only the tagged values above reach the archive; mFemThicknessCode, mFemThicknessMM and
    // mTibThicknessMM are not written by this method.
    save.writeInt( mTibThicknessCode, KNEESPEC_TIBTHICKNESS_ARC);

  }

  public void restoreObjectArchiveData(ObjectRestoreStream restore)
  throws OptionalDataException, ClassNotFoundException, IOException {

    // The tag reported by getClassID picks the one field that takes the next int, so each call
    // assigns at most one field of this class.
    switch ( restore.getClassID() ) {
      case  KNEESPEC_FEMSIZE_ARC:
           mFemSizeCode = restore.readInt(); break;
      case  KNEESPEC_FEMWIDTH_ARC:
	      mFemWidthMM = restore.readInt(); break;

      case  KNEESPEC_STABILIZER_ARC:
           mStabilizer = restore.readInt(); break;

      case  KNEESPEC_VALGUS_ARC:
           mValgusAngle = restore.readInt(); break;

      case  KNEESPEC_TIBSIZE_ARC:
           mTibSizeCode = restore.readInt(); break;

      case  KNEESPEC_TIBWIDTH_ARC:
	      mTibWidthMM = restore.readInt(); break;

      case  KNEESPEC_TIBSTEMLENGTH_ARC:
          mTibStemLengthCode = restore.readInt(); break;

      case  KNEESPEC_TIBSTEMLENGTHMM_ARC:
	      mTibStemLengthMM = restore.readInt(); break;

      case  KNEESPEC_FEMSTEMLENGTH_ARC:
          mFemStemLengthCode = restore.readInt(); break;

	  case  KNEESPEC_FEMSURFACE_ARC:
	      mFemSurfaceCode = restore.readInt(); break;
	  case  KNEESPEC_FEMSTYLE_ARC:
	      mFemStyleCode = restore.readInt(); break;

	  case  KNEESPEC_FEMTYPE_ARC:
	      mFemTypeCode = restore.readInt(); break;
	  case  KNEESPEC_FEMBEARINGTYPE_ARC:
	      mFemBearingTypeCode = restore.readInt(); break;
	  case  KNEESPEC_TIBTYPE_ARC:
	      mTibTypeCode = restore.readInt(); break;
	  case  KNEESPEC_TIBINSERTTYPE_ARC:
	      mTibInsertTypeCode = restore.readInt(); break;

	  case  KNEESPEC_TIBSURFACE_ARC:
	      mTibSurfaceCode = restore.readInt(); break;
      case  KNEESPEC_TIBSTYLE_ARC:
          mTibStyleCode = restore.readInt(); break;
      case  KNEESPEC_TIBINSERTSTYLE_ARC:
          mTibInsertStyleCode = restore.readInt(); break;
      case  KNEESPEC_FEMBEARINGSTYLE_ARC:
          mFemBearingStyleCode = restore.readInt(); break;

	  case  KNEESPEC_FEMSTEMLENGTHMM_ARC:
	      mFemStemLengthMM = restore.readInt(); break;

	  case  KNEESPEC_POSTSLOPE_ARC:
	      mPosteriorSlope = restore.readInt(); break;

      case  KNEESPEC_MEDPOSTLEN_ARC:
            mMedialPostLengthMM = restore.readInt(); break;
      case  KNEESPEC_LATPOSTLEN_ARC:
            mLateralPostLengthMM = restore.readInt(); break;
      case  KNEESPEC_MEDWEDGETHICK_ARC:
            mMedialWedgeThicknessMM = restore.readInt(); break;
      case  KNEESPEC_LATWEDGETHICK_ARC:
            mLateralWedgeThicknessMM = restore.readInt(); break;

      case  KNEESPEC_INSERTTHICKMM_ARC:
            mInsertThicknessMM  = restore.readInt(); break;
      case  KNEESPEC_INSERTTHICKCODE_ARC:
            mInsertThicknessCode = restore.readInt(); break;

      case  KNEESPEC_CONDRADIUSE_ARC:
	    mFemCondyleRadiusMM = restore.readInt(); break;

      case  KNEESPEC_ANTPOSTDIST_ARC:
	    mAntPostDistMM = restore.readInt(); break;

      case  KNEESPEC_TIBJUMP_ARC:
	    mTibInsertJumpMM = restore.readInt(); break;

      case  KNEESPEC_ANTERIORJUMP_ARC:
	    mAnteriorJump = restore.readInt(); break;

      case  KNEESPEC_TIBTHICKNESS_ARC:
            mTibThicknessCode = restore.readInt(); break;

      // Tags this class does not know fall through to the ProsthesisSpec method, so superclass
      // values restore through the same entry point.
      default: super.restoreObjectArchiveData( restore);

    }

  }

  public void restoreToAction( Object action) {

  }

  // DONT_CARE marks a code or measure that has not been set
  public void clearSpec()  {
    mFemSizeCode = DONT_CARE;
    mFemWidthMM = DONT_CARE;
    mStabilizer = DONT_CARE;

    mValgusAngle = DONT_CARE;
    mFemCondyleRadiusMM = DONT_CARE;
    mAntPostDistMM = 0;
    // The insert jump also resets to 0, so getTibialInsertJumpMeasure returns 0 on a fresh spec
    // rather than DONT_CARE.
    mTibInsertJumpMM = 0;

    mTibSizeCode = DONT_CARE;

    mTibStemLengthCode = DONT_CARE;
    mFemStemLengthCode = DONT_CARE;

    mFemSurfaceCode = DONT_CARE;
    mFemStyleCode = DONT_CARE;
    mTibSurfaceCode = DONT_CARE;
    mTibStyleCode = DONT_CARE;
    mTibInsertStyleCode = DONT_CARE;
    mFemBearingStyleCode = DONT_CARE;

    mFemTypeCode = DONT_CARE;
    mFemBearingTypeCode = DONT_CARE;
    mTibTypeCode = DONT_CARE;
    mTibInsertTypeCode = DONT_CARE;
    mTibWidthMM = DONT_CARE;

    // Stem lengths reset to 0, while their codes reset to DONT_CARE.
    mTibStemLengthMM = 0;
    mFemStemLengthMM  = 0;

    mPosteriorSlope = DONT_CARE;
    mAnteriorJump = DONT_CARE;
    mMedialPostLengthMM = 0;
    mLateralPostLengthMM = 0;
    mMedialWedgeThicknessMM = 0;
    mLateralWedgeThicknessMM = 0;
    // Insert thickness code and measure reset to different sentinels, DONT_CARE and 0, the same
    // split used for the tibial and femoral thickness pairs below.
    mInsertThicknessCode = DONT_CARE;
    mInsertThicknessMM = 0;


    mTibThicknessCode = DONT_CARE;
    mTibThicknessMM = 0;

    mFemThicknessCode = DONT_CARE;
    mFemThicknessMM = 0;

  }

  public void setFemoralSizeCode(int size)  {
    this.mFemSizeCode = size;
  }

  public void setFemoralSizeCode( String size)  {
    try {
      // The text is looked up in the FEM_SIZE_ID table. Any exception from the lookup is rethrown
      // as IllegalArgumentException carrying the rejected text and the original cause, and the
      // field keeps its old value because the assignment never completes.
      mFemSizeCode = this.stringToCodeLocal(FEM_SIZE_ID, size);
    } catch( Exception ex) {
      throw new IllegalArgumentException( "Can't set the Femoral component Size to the illegal value: "+ size, ex);
    }
  }

  public String getFemoralSizeDisplay() {
    // Reverses the String setter: the stored code is turned back into text through
    // codeToStringI18N with the same FEM_SIZE_ID table.
    return this.codeToStringI18N( FEM_SIZE_ID, mFemSizeCode);
  }

  public void setFemoralWidthMeasure(int width)  {
    this.mFemWidthMM = width;
  }

  public void setFemoralWidthMeasure(String measure)  {
    // Unlike the String code setters, parseMeasure is called without a try, so whatever it throws
    // reaches the caller unwrapped and the field is left unchanged.
    this.mFemWidthMM = parseMeasure( measure);
  }

  public void setFemoralCondRadiusMeasure(int width)  {
    // Sets the radius that getFieldMeasure returns for ID 2303 whenever the femoral width is
    // DONT_CARE.
    this.mFemCondyleRadiusMM = width;
  }

  public void setFemoralCondRadiusMeasure(String measure)  {
    this.mFemCondyleRadiusMM = parseMeasure( measure);
  }

  public void setFemoralStabilizerCode(int size)  {
    // The stabilizer has only this int setter; no text lookup exists for it in this class.
    this.mStabilizer = size;
  }

  public void setValgusAngle(int size)  {
    this.mValgusAngle = size;
  }
  public void setValgusAngle(String measure)  {
    // The angle text is parsed with the same parseMeasure used for lengths, so it takes the same
    // format and failure behavior.
    this.mValgusAngle = parseMeasure( measure);
  }


  public void setTibialSizeCode(int size)  {
    this.mTibSizeCode = size;
  }

  public void setTibialSizeCode( String size)  {
    try {
    	// Same lookup-and-wrap pattern as the femoral size, using the TIB_SIZE_ID table; a failed
    	// lookup leaves mTibSizeCode unchanged.
    	mTibSizeCode = this.stringToCodeLocal( TIB_SIZE_ID, size);
    }catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Tibial component size to the illegal value: "+
		  size, ex);
    }
  }

  public String getTibialSizeDisplay() {
    return this.codeToStringI18N( TIB_SIZE_ID, mTibSizeCode);
  }

  public void setTibialWidthMeasure(int width)  {
    this.mTibWidthMM = width;
  }

  public void setTibialWidthMeasure(String width)  {
    this.mTibWidthMM = parseMeasure( width);
  }


  public void setAnteriorDistanceMeasure(int measure)  {
    // Writes the private mAntPostDistMM; subclasses set and read it only through this pair and
    // getAnteriorDistanceMeasure.
    this.mAntPostDistMM = measure;
  }

  public void setAnteriorDistanceMeasure(String measure)  {
    this.mAntPostDistMM = parseMeasure( measure);
  }

  public void setTibialInsertJumpMeasure(int measure)  {
    this.mTibInsertJumpMM = measure;
  }

  public void setTibialInsertJumpMeasure(String measure)  {
    this.mTibInsertJumpMM = parseMeasure( measure);
  }

  public void setTibStemLengthMeasure(int size)  {
    this.mTibStemLengthMM = size;
  }

  public void setTibStemLengthMeasure(String size)  {
    this.mTibStemLengthMM = parseMeasure( size);
  }

  public void setTibStemLengthCode(int size)  {
    this.mTibStemLengthCode = size;
  }

  public void setTibStemLengthCode( String size)  {
    try {
    	// Stem length text uses its own TIB_STEM_LENGTH_ID table and sets only the code;
    	// mTibStemLengthMM must be set separately.
    	mTibStemLengthCode = this.stringToCodeLocal( TIB_STEM_LENGTH_ID, size);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Tibial component stem length to the illegal value: "+
		  size, ex);
    }
  }

  public String getTibStemLengthDisplay() {
    return this.codeToStringI18N( TIB_STEM_LENGTH_ID, mTibStemLengthCode);
  }


  public void setFemStemLengthMeasure(int size)  {
    this.mFemStemLengthMM = size;
  }

  public void setFemStemLengthMeasure(String size)  {
    this.mFemStemLengthMM = parseMeasure( size);
  }

  public void setFemStemLengthCode(int size)  {
    this.mFemStemLengthCode = size;
  }

  public void setFemStemLengthCode( String size)  {
    try { 
    mFemStemLengthCode = this.stringToCodeLocal( FEM_STEM_LENGTH_ID, size);
    } catch( Exception ex) {
	throw new IllegalArgumentException(
		  "Can't set the Femoral component stem length to the illegal value: "+
		  size, ex);
    }
  }

  public String getFemStemLengthDisplay() {
    return this.codeToStringI18N( FEM_STEM_LENGTH_ID, mFemStemLengthCode);
  }


  public void setFemSurfaceCode(int surfaceCode) {
    this.mFemSurfaceCode = surfaceCode;
  }

  public void setFemSurfaceCode(String surface) {
     try {
       mFemSurfaceCode = this.stringToCodeLocal( FEM_SURFACE_ID, surface);
     } catch( Exception ex) {
       throw new IllegalArgumentException(
	 "Can't set the Femoral component surface to the illegal value: "+surface, ex);
     }
  }

  public String getFemSurfaceDisplay() {
    return this.codeToStringI18N( FEM_SURFACE_ID, mFemSurfaceCode);
  }

  public int getFemSurfaceCode()   {
    return  mFemSurfaceCode;
  }

  public void setFemStyleCode(int styleCode) {
    this.mFemStyleCode = styleCode;
  }

  public void setFemStyleCode(String style) {
    try {
      mFemStyleCode = this.stringToCodeLocal( FEM_STYLE_ID, style);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Femoral component style to the illegal value: " + style, ex);
    }
  }

  /**
   * The type and bearing-type String setters are grouped here and their int overloads further
   * down; both overloads of each write the same field.
   */
  public void setFemTypeCode(String type) {
    try {
      mFemTypeCode = this.stringToCodeLocal( FEM_TYPE_ID, type);
    } catch( Exception ex) {
      throw new IllegalArgumentException( "Can't set the Femoral component type to the illegal value: " + type, ex);
    }
  }

  public void setFemBearingTypeCode(String type) {
    try {
      mFemBearingTypeCode = this.stringToCodeLocal( FEM_BEARING_TYPE_ID, type);
    } catch( Exception ex) {
      throw new IllegalArgumentException( "Can't set the Femoral bearing type to the illegal value: "+type, ex);
    }
  }
  public void setTibTypeCode(String type) {
    try {
      mTibTypeCode = this.stringToCodeLocal( TIB_TYPE_ID, type);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Tibial component type to the illegal value: "+type, ex);
    }
  }
  public void setTibInsertTypeCode(String type) {
    try {
      mTibInsertTypeCode = this.stringToCodeLocal( TIB_INSERT_TYPE_ID, type);
    } catch( Exception ex) {
      throw new IllegalArgumentException( "Can't set the Tibial Insert type to the illegal value: " + type, ex);
    }
  }


  public String getFemStyleDisplay() {
      return this.codeToStringI18N( FEM_STYLE_ID, mFemStyleCode);
  }

  public int getFemStyleCode()   {
    return  mFemStyleCode;
  }


  public void setTibSurfaceCode(int surfaceCode) {
    this.mTibSurfaceCode = surfaceCode;
  }
  /**
   * Int overloads of the type setters, also reached through setField with IDs 2019, 2021, 2020 and
   * 2022 in that order.
   */
  public void setFemTypeCode(int pcode) {
    this.mFemTypeCode = pcode;
  }
  public void setFemBearingTypeCode(int pcode) {
    this.mFemBearingTypeCode = pcode;
  }
  public void setTibTypeCode(int pcode) {
    this.mTibTypeCode = pcode;
  }
  public void setTibInsertTypeCode(int pcode) {
    this.mTibInsertTypeCode = pcode;
  }

  public void setTibSurfaceCode( String surface) {
    try {
      mTibSurfaceCode = this.stringToCodeLocal( TIB_SURFACE_ID, surface);
    } catch( Exception ex) {
      throw new IllegalArgumentException( "Can't set the Tibial component surface to the illegal value: "+surface, ex);
    }
  }

  public String getTibSurfaceDisplay() {
    return this.codeToStringI18N( TIB_SURFACE_ID, mTibSurfaceCode);
  }
  public String getFemTypeDisplay() {
    return this.codeToStringI18N( FEM_TYPE_ID, mFemTypeCode);
  }
  public String getFemBearingTypeDisplay() {
    return this.codeToStringI18N( FEM_BEARING_TYPE_ID, mFemBearingTypeCode);
  }
  public String getTibTypeDisplay() {
    return this.codeToStringI18N( TIB_TYPE_ID, mTibTypeCode);
  }
  public String getTibInsertTypeDisplay() {
    return this.codeToStringI18N( TIB_INSERT_TYPE_ID, mTibInsertTypeCode);
  }

  public int getTibSurfaceCode()   {
    return mTibSurfaceCode; 
  }
  public int getFemTypeCode()  {
    return mFemTypeCode;
  }
  public int getFemBearingTypeCode()   {
    return mFemBearingTypeCode; 
  }
  public int getTibTypeCode()   {
    return mTibTypeCode; 
  }
  public int getTibInsertTypeCode()   {
    return mTibInsertTypeCode;
  }

  public void setTibStyleCode(int styleCode) {
    this.mTibStyleCode = styleCode;
  }

  public void setTibStyleCode( String style) {
    try {
      this.mTibStyleCode = this.stringToCodeLocal( TIB_STYLE_ID, style);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Tibial component style to the illegal value: " + style, ex);
    }
  }

  public String getTibStyleDisplay() {
    return this.codeToStringI18N( TIB_STYLE_ID, mTibStyleCode);
  }

  public int getTibStyleCode()   {
    return  mTibStyleCode;
  }

  public void setTibInsertStyleCode(int style) {
    this.mTibInsertStyleCode = style;
  }

  public void setTibInsertStyleCode(String style) {
    try {
      this.mTibInsertStyleCode = this.stringToCodeLocal( TIB_INSERT_STYLE_ID, style);
    } catch( Exception ex){
      throw new IllegalArgumentException( "Can't set the Tibial insert style to the illegal value: " + style, ex);
    }
  }

  public String getTibInsertStyleDisplay() {
    return this.codeToStringI18N( TIB_INSERT_STYLE_ID, mTibInsertStyleCode);
  }

  public int getTibInsertStyleCode()  {
    return  mTibInsertStyleCode;
  }

  public void setFemBearingStyleCode(int  style) {
    this.mFemBearingStyleCode = style;
  }

  public void setFemBearingStyleCode(String style) {
    try {
      this.mFemBearingStyleCode = stringToCodeLocal( FEM_BEARING_STYLE_ID, style);
    } catch( Exception ex){
      throw new IllegalArgumentException(
		  "Can't set the Femoral bearing style to the illegal value: " + style, ex);
    }
  }

  public String getFemBearingStyleDisplay() {
    return this.codeToStringI18N( FEM_BEARING_STYLE_ID, mFemBearingStyleCode);
  }

  public int getFemBearingStyleCode()  {
    return  mFemBearingStyleCode;
  }


  public void setPosteriorSlopeAngle(int angle) {
    // Slope has no field ID, so it changes only through these two overloads, clearSpec or a
    // restore.
    mPosteriorSlope =  angle;
  }
  public void setPosteriorSlopeAngle( String angle) {
    mPosteriorSlope =  parseMeasure( angle);
  }

  public void setAnteriorJumpMeasure(int  distance) {
    mAnteriorJump =  distance;
  }
  public void setAnteriorJumpMeasure( String distance) {
    mAnteriorJump =  parseMeasure( distance);
  }
  

  public void setInsertThicknessCode(int size){
    this.mInsertThicknessCode = size;
  }

  public void setInsertThicknessCode(String size) {
    try {
      // Insert thickness text is looked up in TIB_INSRT_THICKNESS_ID, and getThicknessDisplay maps
      // the code back through that same table.
      this.mInsertThicknessCode =  this.stringToCodeLocal( TIB_INSRT_THICKNESS_ID, size);
    } catch( Exception ex) {
      throw new IllegalArgumentException("Can't set the Insert thickness to the illegal value: " + size, ex);
    }
  }

  public void setTibThicknessCode(int size){
    this.mTibThicknessCode = size;
  }

  public void setTibThicknessCode(String size){
    try {
      // Tibial thickness text uses TIB_COMP_THICKNESS_ID, a table separate from the insert
      // thickness table, so the same text can give different codes in the two fields.
      this.mTibThicknessCode =  this.stringToCodeLocal( TIB_COMP_THICKNESS_ID, size);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the tibial bearing thickness to the illegal value: " + size, ex);
    }
  }

  public void setFemThicknessCode(int size){
    this.mFemThicknessCode = size;
  }

  public void setFemThicknessCode(String size){
    try {
      // Looked up in FEM_THICKNESS_ID; the resulting code is reachable as field 2301 and compared
      // by sameSpec.
      this.mFemThicknessCode =  this.stringToCodeLocal( FEM_THICKNESS_ID, size);
    } catch( Exception ex) {
      throw new IllegalArgumentException(
		  "Can't set the Femoral bearing thickness to the illegal value: " + size, ex);
    }
  }
  public String getTibThicknessDisplay() {
    return this.codeToStringI18N( TIB_COMP_THICKNESS_ID, mTibThicknessCode);
  }
  public void setTibThicknessMeasure(int  size) {
    mTibThicknessMM = size;
  }

  public void setTibThicknessMeasure(String size) {
    mTibThicknessMM = parseMeasure( size);
  }
  public String getFemThicknessDisplay() {
    return this.codeToStringI18N( FEM_THICKNESS_ID, mFemThicknessCode);
  }
  public void setFemThicknessMeasure(int  size) {
    this.mFemThicknessMM = size;
  }

  public void setFemThicknessMeasure(String size){
    this.mFemThicknessMM = parseMeasure( size);
  }

  public String getThicknessDisplay() {
    // Returns the insert thickness text; the tibial and femoral thickness codes have their own
    // display getters above.
    return this.codeToStringI18N( TIB_INSRT_THICKNESS_ID, mInsertThicknessCode);
  }

  public void setInsertThicknessMeasure(int size) {
    mInsertThicknessMM = size;
  }

  public void setInsertThicknessMeasure(String size) {
    mInsertThicknessMM = parseMeasure( size);
  }

  public void setMedialPostLength(int length ) {
    // Post and wedge values are stored as given, with no parsing, lookup or range check, so
    // negative values are kept too.
    mMedialPostLengthMM = length;
  }

  public void setLateralPostLength(int length) {
    mLateralPostLengthMM = length;
  }

  public void setMedialWedgeThickness(int thickness) {
    mMedialWedgeThicknessMM = thickness;
  }

  public void setLateralWedgeThickness(int thickness) {
    mLateralWedgeThicknessMM = thickness;
  }


  public int getFemoralSizeCode() {
    return  mFemSizeCode;
  }

  public int getFemoralWidthMeasure()  {
    return  mFemWidthMM;
  }

  public int getAnteriorDistanceMeasure()  {
    // Returns 0 on a fresh or cleared spec, since clearSpec sets this measure to 0.
    return  mAntPostDistMM;
  }

  public int getTibialInsertJumpMeasure()  {
    return  mTibInsertJumpMM;
  }

  public int getFemoralCondRadiusMeasure()  {
    return  mFemCondyleRadiusMM;
  }

  public int getFemoralStabilizerCode()  {
    return  mStabilizer;
  }

  public int getValgusAngle()  {
    return  mValgusAngle;
  }

  public int getTibialSizeCode()  {
    return  mTibSizeCode;
  }

  public int getTibialWidthMeasure() {
    return  mTibWidthMM;
  }

  public int getTibStemLengthMeasure()  {
    return  mTibStemLengthMM;
  }

  public int getTibStemLengthCode()    {
    return  mTibStemLengthCode;
  }

  public int getFemStemLengthMeasure()  {
    return  mFemStemLengthMM;
  }

  public int getFemStemLengthCode()  {
    return  mFemStemLengthCode;
  }

  public int getPosteriorSlopeAngle()  {
    return  mPosteriorSlope;
  }

  public int getAnteriorJumpMeasure()  {
    return  mAnteriorJump;
  }


  public int getInsertThicknessCode() {
    return  mInsertThicknessCode;
  }

  public int getInsertThicknessMeasure() {
    return  mInsertThicknessMM;
  }

  public int getTibThicknessCode() {
    return  mTibThicknessCode;
  }

  public int getTibThicknessMeasure() {
    return  mTibThicknessMM;
  }

  public int getFemThicknessCode() {
    return  mFemThicknessCode;
  }

  public int getFemThicknessMeasure() {
    return  mFemThicknessMM;
  }

  public int getMedialPostLength() {
    return  mMedialPostLengthMM;
  }

  public int getLateralPostLength() {
    return mLateralPostLengthMM;
  }

  public int getMedialWedgeThickness() {
    return  mMedialWedgeThicknessMM;
  }

  public int getLateralWedgeThickness() {
    return  mLateralWedgeThicknessMM;
  }



  public int getField(int fieldType)
  throws IllegalArgumentException {
      
      // Maps each numeric field ID to the getter of one code field. Example: getField(2304)
      // returns mTibSizeCode and getField(2306) returns mTibStyleCode.
      switch( fieldType) {
      case 2303: return getFemoralSizeCode(); 
      case 2304:  return getTibialSizeCode(); 
      case 2005:  return getTibStemLengthCode();  
      case 2004:  return getFemStemLengthCode();
      case 2012 : return getFemSurfaceCode();     
      case 2013 : return getFemStyleCode();
      case 2305 : return getTibSurfaceCode();   
      case 2306 : return getTibStyleCode();      
      case 2307 : return getTibInsertStyleCode();
      case 2014 : return getFemBearingStyleCode();
      case 2301 : return getFemThicknessCode();
      case 2308 : return getTibThicknessCode();
      case 2300 : return getInsertThicknessCode();
      case 2019 : return getFemTypeCode();
      case 2021 : return getFemBearingTypeCode();
      case 2020 : return getTibTypeCode();
      case 2022 : return getTibInsertTypeCode();
      // An unknown ID throws instead of returning a sentinel, so a caller can tell a bad ID from
      // an unset field, which returns DONT_CARE through its getter.
      default: throw new IllegalArgumentException(
	  "KneeProsthesisSpec.getField() got an unknown field ID (" + fieldType + ")");
      }
  }

  /**
   * Unlike getField, an ID with no measure returns DONT_CARE instead of throwing. That includes
   * code-only fields such as 2012.
   */
  public int getFieldMeasure(int rawField) {
      
      // Only seven IDs carry a measure, each returning the measure paired with that code. Example:
      // getFieldMeasure(2304) returns mTibWidthMM and getFieldMeasure(2005) returns
      // mTibStemLengthMM.
      switch( rawField) {
      case 2304: return getTibialWidthMeasure(); 
      case 2005: return getTibStemLengthMeasure();
      case 2004: return getFemStemLengthMeasure();
      case 2308: return getTibThicknessMeasure();
      case 2303: 
	  // use the condyle radius when no femoral width is set
	  int size  = this.getFemoralWidthMeasure();
	  // Example: a femoral width of DONT_CARE and a condyle radius of 24 return 24. If both are
	  // unset, the result is still DONT_CARE.
	  if( size == DONT_CARE) {
	      size  = this.getFemoralCondRadiusMeasure();
	  }
	  return size; 
      case 2300: return getInsertThicknessMeasure();
      case 2301 : return getFemThicknessMeasure();
      default: return DONT_CARE;
      }
  }


  public void setFieldUK( int rawField, String value) 
  throws IllegalArgumentException {
      try {
	  // The text is converted by stringToCodeUK keyed by the field ID itself, then stored through
	  // setField. A failed lookup and an unknown ID rejected by setField are both caught and
	  // rethrown as one IllegalArgumentException naming the field and the value.
	  this.setField(rawField, stringToCodeUK( rawField, value));
      } catch (Exception ex) {
	  throw new IllegalArgumentException(
	      "Can't set field "+ rawField+" to the illegal value: "+ value, ex);
      }
  }

  public void setField( int rawField, int value) 
      throws IllegalArgumentException{
      // Int counterpart of getField: each ID goes to the int setter of the same field, with no
      // check on the value, so any int, including DONT_CARE, is stored as given.
      switch( rawField) {
      case 2303: this.setFemoralSizeCode(value); break; 
      case 2004 :this.setFemStemLengthCode(value); break; 
      case 2304 :  this.setTibialSizeCode(value); break; 
      case 2005 :  this.setTibStemLengthCode(value); break; 
      case 2012 : this.setFemSurfaceCode(value); break; 
      case 2013 : this.setFemStyleCode(value); break; 
      case 2305 : this.setTibSurfaceCode(value); break; 
      case 2306 : this.setTibStyleCode(value); break; 
      case 2307 : this.setTibInsertStyleCode(value); break;
      case 2014 : this.setFemBearingStyleCode(value); break;
      case 2301 : this.setFemThicknessCode(value); break;
      case 2308 : this.setTibThicknessCode(value); break;
      case 2300 : this.setInsertThicknessCode(value); break;
      case 2019 : this.setFemTypeCode(value); break;
      case 2021 : this.setFemBearingTypeCode(value); break;
      case 2020 : this.setTibTypeCode(value); break;
      case 2022 : this.setTibInsertTypeCode(value); break;
      default: throw new IllegalArgumentException(
	  "KneeProsthesisSpec.setField() got an unknown field ID (" + rawField + ")");
      }
  }

  public void setFieldMeasure(String measure, int rawField) {
      // Both overloads throw IllegalStateException on every call, so measures can be changed only
      // through the named measure setters.
      throw new IllegalStateException( "feature not implemented.");
  }
  public void setFieldMeasure(float measure, int rawField) {
      throw new IllegalStateException( "feature not implemented.");
  }


  protected static int[] getAvailableFields() {
      // Returns a new array on each call, so a caller may change it without affecting later calls.
      // It holds the same seventeen IDs that getField and setField accept, in a different order.
      return new int[] {2303, 2304, 2005, 
      2004, 2300, 2301, 
      2308, 2012, 2013, 
      2305, 2306, 2019, 2021,
      2020, 2022, 2014, 2307};
  }

    protected boolean sameSpec( ProsthesisSpec rawSpec) {
	// The cast throws ClassCastException when rawSpec is not a KneeProsthesisSpec; a null rawSpec
	// passes the cast and fails with NullPointerException at the first getter call.
	KneeProsthesisSpec spec = (KneeProsthesisSpec) rawSpec;
	// Compares only the seventeen codes that have field IDs. Measures, stabilizer, valgus, slope,
	// jumps, posts and wedges are ignored, so two specs that differ only in femoral width count as
	// the same.
	return( this.mFemSizeCode == spec.getFemoralSizeCode() 
	&& this.mTibSizeCode == spec.getTibialSizeCode()
	&& this.mTibStemLengthCode == spec.getTibStemLengthCode() 
	&& this.mFemStemLengthCode == spec.getFemStemLengthCode()
	&& this.mFemSurfaceCode == spec.getFemSurfaceCode() 
	&& this.mFemStyleCode == spec.getFemStyleCode() 
	&& this.mTibSurfaceCode == spec.getTibSurfaceCode()
	&& this.mFemTypeCode == spec.getFemTypeCode()
	&& this.mFemBearingTypeCode == spec.getFemBearingTypeCode()
	&& this.mTibTypeCode == spec.getTibTypeCode()
	&& this.mTibInsertTypeCode == spec.getTibInsertTypeCode()
	&& this.mTibStyleCode == spec.getTibStyleCode() 
	&& this.mTibInsertStyleCode == spec.getTibInsertStyleCode()
	&& this.mFemBearingStyleCode == spec.getFemBearingStyleCode()
	&& this.mTibThicknessCode == spec.getTibThicknessCode()
	&& this.mFemThicknessCode == spec.getFemThicknessCode()
	&& this.mInsertThicknessCode == spec.getInsertThicknessCode());
    }

}
