/*
 * Describes one template database entry for a shoulder part, holding a ShoulderProsthesisSpec made
 * by the subclass's makeProsthesisSpec(). That spec drives all three jobs of the record: report
 * rows, matching against a requested spec, and archiving. Saving writes the base record data and
 * then the spec. Restoring dispatches on each entry's class ID, giving SHOULDER_SPEC_ARC entries
 * to a new spec and all other entries to the superclass.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class ShoulderDBRecord extends MfrTemplateDBRecord {
  
  private ShoulderProsthesisSpec mSpec;
  
  public ShoulderDBRecord(int partID, TemplateLibRecord rec) throws IllegalArgumentException {
    super(partID, rec);
    // makeProsthesisSpec() is called here, inside the constructor, so the override runs before any
    // subclass field initializers and must not depend on them.
    mSpec = makeProsthesisSpec();
    
    // Only part ID 200 is accepted; any other ID throws after super() has run and the spec has
    // been made.
    switch (partID) {
      case 200:
        break;

      default:
        throw new IllegalArgumentException("ShoulderDBRecord.<init>() got an unknown part ID (" + partID + ")");
    }
  }

  /**
   * mSpec stays null here until restoreObjectArchiveData reads a SHOULDER_SPEC_ARC entry.
   */
  public ShoulderDBRecord() {
    super();
  }
  
  @Override
  public Vector getReport() {
    Vector result = new Vector();
    switch (getComponentID()) {
      case 200:
        // DONT_CARE is the unset value from ShoulderProsthesisSpec.clearSpec(), so an unset size is
        // left out of the report. Component items come before the base report items.
        if (mSpec.getHeadSizeCode() != DONT_CARE) result.add(new ReportItem("Size", mSpec.getHeadSizeDisplay()));
        break;

      default:
        break;
    }
    
    result.addAll(super.getReport());  
    return result;
  }
  
  protected abstract ShoulderProsthesisSpec makeProsthesisSpec();

  @Override
  public ProsthesisSpec getProsthesisSpec() {
    return mSpec;
  }
  
  @Override
  public boolean matches(ProsthesisSpec wantedSpec) {
    // A null wanted spec matches every record, and a spec of any other class never matches.
    boolean result = true;
    
    if (wantedSpec != null) {
      if (wantedSpec instanceof ShoulderProsthesisSpec) {
        ShoulderProsthesisSpec spec = (ShoulderProsthesisSpec) wantedSpec;
        result = result && mSpec.viewsMatch(spec);
        
        int size = spec.getHeadSizeCode();
        
        // Component 200 also compares head size unless the wanted size is DONT_CARE; for example,
        // a wanted size of DONT_CARE with matching views returns true for any head size. Component
        // 201 checks only views, and any other ID throws.
        switch (getComponentID()) {
          case 200:
            if (result && (size != DONT_CARE)) result = result && (size == mSpec.getHeadSizeCode());
            break;

          case 201:
            break;

          default:
            throw new IllegalStateException("ShoulderDBRecord.matches() got illegal component ID (" + getComponentID() + ")");      
          }
      } else {
        result = false;
      }
    }
    
    return result;
  }

  @Override
  public void restoreToAction() {
  }

  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save);
    
    mSpec.saveObjectArchive(save);
  }

  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    switch (restore.getClassID()) {
      case SHOULDER_SPEC_ARC:
        // A fresh spec from the factory is given to the restore stream, and the object it returns
        // replaces mSpec.
        mSpec = restore.restoreObjectReference(makeProsthesisSpec());
        break;
        
      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }
}
