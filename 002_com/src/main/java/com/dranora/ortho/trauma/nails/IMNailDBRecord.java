package com.dranora.ortho.trauma.nails;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

/**
 * Abstract base template record for IM Nails.
 * 
 *
 */
public abstract class IMNailDBRecord extends TraumaDBRecord {
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.nails.ResBundle");
  
  public IMNailDBRecord(int componentID, TemplateLibRecord record) throws IllegalArgumentException {
    super(componentID, record);

    // The spec is created before the ID check, so an unknown ID still throws only after the
    // superclass and spec setup have run.
    mSpec = makeProsthesisSpec();
    
    // Only the known component IDs are accepted
    switch(componentID) {
    case 1000:
    case 1001:
      // Do nothing here
      break;
    default:
      throw new IllegalArgumentException("IMNailDBRecord.<init>() got an unknown part ID (" + componentID + ")");
    }
  }

  /**
   * Creates no spec. mSpec stays as the superclass leaves it until restoreObjectArchiveData meets
   * class ID 6010100.
   */
  public IMNailDBRecord() {
    super();
  }

  
  
  /**
   * Construct the figure for the given template.
   * 
   * @param tp  The {@link VectorPad} in which to draw.
   * @param pt  The ProsthesisTemplate for which a Figure is to be drawn.
   * @param pp  The prosthesis of the template.
   * @return    A {@link Figure} of the appropriate type for drawing this prosthesis.
   */
  public Figure makeFigure(VectorPad tp, ProsthesisTemplate pt, Prosthesis pp) {
    // Only a TraumaTemplate can be drawn. Any other template type, and null, throws
    // IllegalArgumentException.
    if(!(pt instanceof TraumaTemplate)) {
      throw new IllegalArgumentException("template must be a TraumaTemplate.");
    }
    
    Figure myFig = new IMNailTemplateFigure(getComponentID(), (TraumaTemplate)pt);
    
    myFig.setVectorPanel(tp);
    
    return myFig;
  }

  
  
  @Override
  public Vector<ReportItem> getReport() {
    Vector<ReportItem> items = new Vector<ReportItem>();

    // This cast throws ClassCastException if makeProsthesisSpec or a restore ever left a different
    // spec type in mSpec.
    IMNailProsthesisSpec fs = (IMNailProsthesisSpec)mSpec;
    
    switch(getComponentID()) {
    // Fields holding DONT_CARE are left out of the report. The rest are added in the order AP
    // diameter, ML diameter, length, type, style, surface.
    case 1000: // IMNail

      if(fs.getField(NAIL_DIAM_AP_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Diam_AP"), fs.getFieldDisplay(NAIL_DIAM_AP_ID)));
      }
      if(fs.getField(NAIL_DIAM_ML_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Diam_ML"), fs.getFieldDisplay(NAIL_DIAM_ML_ID)));
      }
      if(fs.getField(NAIL_LENGTH_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Length"), fs.getFieldDisplay(NAIL_LENGTH_ID)));
      }
      if(fs.getField(NAIL_TYPE_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Type"), fs.getFieldDisplay(NAIL_TYPE_ID)));
      }
      if(fs.getField(NAIL_STYLE_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Style"), fs.getFieldDisplay(NAIL_STYLE_ID)));
      }
      if(fs.getField(NAIL_SURFACE_ID) != DONT_CARE) {
        items.add(new ReportItem(mResBundle.getString("Nail_Surface"), fs.getFieldDisplay(NAIL_SURFACE_ID)));
      }
      break;
      
    // Other component IDs add no nail items, so the report holds only the superclass items.
    default:
      break;
    }
    
    // The superclass items are appended after the nail items, so the nail measurements are listed
    // first.
    items.addAll(super.getReport());

    return items;
  }

  
  
  @Override
  public ProsthesisSpec getProsthesisSpec() {
    return mSpec;
  }

  
  @Override
  public boolean matches(ProsthesisSpec ps) {
    boolean match = true;

    // A null query spec matches every record. A spec that is not an IMNailProsthesisSpec never
    // matches.
    if(ps != null) {
      if(ps instanceof IMNailProsthesisSpec) {
        IMNailProsthesisSpec fps = (IMNailProsthesisSpec)ps;
        IMNailProsthesisSpec ar  = (IMNailProsthesisSpec)getProsthesisSpec();

        // The views must agree before any field is compared. Once match is false, every later
        // field test is skipped.
        match = match && ar.viewsMatch(fps);

        switch(getComponentID()) {
        // For each field the query does not hold as DONT_CARE, the record must hold the same value or
        // DONT_CARE. For example, a query length of 300 matches a record length of 300 or DONT_CARE, but
        // not 280.
        case 1000: // IMNail
          int nailDiamAP = fps.getField(NAIL_DIAM_AP_ID);
          int nailDiamML = fps.getField(NAIL_DIAM_ML_ID);
          int nailLen = fps.getField(NAIL_LENGTH_ID);
          int nailType = fps.getField(NAIL_TYPE_ID);
          int nailSurface = fps.getField(NAIL_SURFACE_ID);
          int nailStyle = fps.getField(NAIL_STYLE_ID);
          
          if(match && nailDiamAP != DONT_CARE)
            match = (nailDiamAP == ar.getField(NAIL_DIAM_AP_ID) || 
                (DONT_CARE == ar.getField(NAIL_DIAM_AP_ID)));
          if(match && nailDiamML != DONT_CARE)
            match = (nailDiamML == ar.getField(NAIL_DIAM_ML_ID) || 
                (DONT_CARE == ar.getField(NAIL_DIAM_ML_ID)));
          if(match && nailLen != DONT_CARE)
            match = (nailLen == ar.getField(NAIL_LENGTH_ID) || 
                (DONT_CARE == ar.getField(NAIL_LENGTH_ID)));
          if(match && nailType != DONT_CARE)
            match = (nailType == ar.getField(NAIL_TYPE_ID) || 
                (DONT_CARE == ar.getField(NAIL_TYPE_ID)));
          if(match && nailSurface != DONT_CARE)
            match = (nailSurface == ar.getField(NAIL_SURFACE_ID) || 
                (DONT_CARE == ar.getField(NAIL_SURFACE_ID)));
          if(match && nailStyle != DONT_CARE)
            match = (nailStyle == ar.getField(NAIL_STYLE_ID) || 
                (DONT_CARE == getField(NAIL_STYLE_ID)));
          break;
          
        // For other components the superclass result replaces the views check made above.
        default:
          match = super.matches(ps);
          break;
        }
      } else {
        match = false;
      }
    }
    
    return match;
  }

  
  /*
   * ObjectArchive methods
   */
  
  /**
   * Saves this record followed by its prosthesis spec.
   * 
   * @param out             The ObjectArchiveStream to be written.
   */
  public void saveObjectArchiveData(ObjectArchiveStream out) throws IOException, ClassNotFoundException   {
    // Record data is written first and the spec follows. On restore the spec is recognised by
    // class ID 6010100, not by its position.
    super.saveObjectArchiveData(out);

    mSpec.saveObjectArchive(out);
  }

  /**
   * Restores this record's data from the given stream.
   *
   * @param   in    Stream from which to restore the record.
   * @exception     Exception thrown if the stream can't be read
   */
  public void restoreObjectArchiveData(ObjectRestoreStream in) throws java.io.OptionalDataException, ClassNotFoundException, java.io.IOException    {
    switch(in.getClassID())    {
    case IMNAILSPEC_ARC:  // prosthesis spec
      // A fresh spec from makeProsthesisSpec is handed in as the object to restore into.
      mSpec = in.restoreObjectReference(makeProsthesisSpec());
      break;

    default:  // Just call the superclass' method
      super.restoreObjectArchiveData(in);
      break;
    }
  }

  
  /**
   * Return a string representation of this object.
   */
   public String toString() {
      // Needs mSpec to be set and to be an IMNailProsthesisSpec. Otherwise this throws, so do not
      // call it on a record with no spec.
      StringBuilder buff = new StringBuilder();
      buff.append("{");
      buff.append(DebugUtils.getClassName(this));
      buff.append(": ID=");
      buff.append(getComponentID());
      buff.append(", BodyAxis=");
      buff.append(getBodyAxis());
      buff.append(", screwType=");
      buff.append(((IMNailProsthesisSpec)mSpec).getField(SCREW_TYPE_ID));
      buff.append(", screwDiam=");
      buff.append(((IMNailProsthesisSpec)mSpec).getField(SCREW_DIAM_ID));
      buff.append(", screwLen=");
      buff.append(((IMNailProsthesisSpec)mSpec).getField(SCREW_STYLE_ID));
      buff.append(", screwStyle=");
      buff.append(((IMNailProsthesisSpec)mSpec).getField(SCREW_LENGTH_ID));
      buff.append("}");
      return buff.toString();
   }

   /**
    * Creates a ProsthesisSpec for this record.
    * 
    * @return   A ProsthesisSpec subclass for this record's prosthesis.
    */
   protected abstract IMNailProsthesisSpec makeProsthesisSpec();
}
