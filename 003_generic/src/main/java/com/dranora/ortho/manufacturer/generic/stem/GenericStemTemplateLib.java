/*
 * Holds the generic stem templates in four lists: stems, heads, femoral plugs and stem extensions.
 * The lists are filled by scanning the library at construction or by restoring them from an
 * archive. Saving writes the superclass data and then each list's records under a per-list class
 * ID. Restoring sends each record to the list its class ID names and passes other IDs to the
 * superclass. restoreToAction then lets every record finish its own restore.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.HipTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class GenericStemTemplateLib extends HipTemplateLib implements DranoRaArchivable {

  /**
   * The lists are created at field initialization, so both constructors start with empty lists.
   */
  private Vector mStemList = new Vector();
  private Vector mHeadList = new Vector();
  private Vector mPlugList = new Vector();
  private Vector mExtensionList = new Vector();

  public GenericStemTemplateLib(final MfrTemplateLib inUsers) {
    super(inUsers);

    scanForTemplates();
  }

  public GenericStemTemplateLib() {
    super();
  }

  /**
   * IDs 1 and 100 both give the stem list. Named IDs return the live field, so adding to the
   * result changes this library, while -1 builds a new vector in the order stems, heads, plugs,
   * extensions.
   */
  public Vector getPartList(int inComponentID)
  {
    Vector theParts;
    switch( inComponentID )
    {
      case 1:
      case 100:
        theParts = mStemList;
        break;      
      case 101:
        theParts = mHeadList;
        break;
      case 102:
        theParts = mPlugList;
        break;
      case 103:
        theParts = mExtensionList;
        break;
      case -1:
        // all parts
        theParts = new Vector();
        theParts.addAll( mStemList);
        theParts.addAll( mHeadList);
        theParts.addAll( mPlugList);
        theParts.addAll( mExtensionList);        
        break;
      default:
        // Any other ID, such as 104, throws IllegalArgumentException.
        throw ( new IllegalArgumentException( 
          "GenericStemTemplateLib.getProsthesisList() got an unknown" + 
          " part ID (" + inComponentID + ")"));
    }
    return theParts;
  }

  public void saveObjectArchiveData(final ObjectArchiveStream inObjectArchiveStream) throws
        IOException, ClassNotFoundException {
    // Superclass data goes first; each record is then tagged with its list's class ID so the
    // restore switch can sort it back.
    super.saveObjectArchiveData(inObjectArchiveStream);

    if (mStemList != null) {
      for (Iterator i = mStemList.iterator(); i.hasNext();) {
        final TemplateDBRecord theElement = (TemplateDBRecord) i.next();
        theElement.saveObjectArchive(inObjectArchiveStream,
                8000002);
      }
    }

    if (mHeadList != null) {
      for (Iterator i = mHeadList.iterator(); i.hasNext();) {
        final TemplateDBRecord theElement = (TemplateDBRecord) i.next();
        theElement.saveObjectArchive(inObjectArchiveStream,
                8000001);
      }
    }

    if (mPlugList != null) {
      for (Iterator i = mPlugList.iterator(); i.hasNext();) {
        final TemplateDBRecord theElement = (TemplateDBRecord) i.next();
        theElement.saveObjectArchive(inObjectArchiveStream,
                8000007);
      }
    }

    if (mExtensionList != null) {
      for (Iterator i = mExtensionList.iterator(); i.hasNext();) {
        final TemplateDBRecord theElement = (TemplateDBRecord) i.next();
        theElement.saveObjectArchive(inObjectArchiveStream,
                8000009);
      }
    }
  }

  public void restoreObjectArchiveData(final ObjectRestoreStream inRestoreStream) throws
        OptionalDataException, ClassNotFoundException, IOException {
    TemplateDBRecord theRecord;      

    // Each call restores one record, and the class ID read from the stream picks its list, so
    // records keep archive order within each list.
    switch (inRestoreStream.getClassID()) {

      case TEMPLATE_LIB_HEADLIST_ARC:
        theRecord = (TemplateDBRecord) inRestoreStream.makeRestoreObject();
        mHeadList.add(theRecord);
        break;

      case TEMPLATE_LIB_PLUGLIST_ARC:
        theRecord = (TemplateDBRecord) inRestoreStream.makeRestoreObject();
        mPlugList.add(theRecord);
        break;

      case TEMPLATE_LIB_STEMLIST_ARC:
        theRecord = (TemplateDBRecord) inRestoreStream.makeRestoreObject();
        mStemList.add(theRecord);
        break;

      case TEMPLATE_LIB_STEMEXTLIST_ARC:
        theRecord = (TemplateDBRecord) inRestoreStream.makeRestoreObject();
        mExtensionList.add(theRecord);
        break;

      default:
        super.restoreObjectArchiveData(inRestoreStream);
        break;
    }
  }

  /**
   * Convert each element from what's in the archive to what's seen by the
   * outside world, by letting every part record restore itself.
   *
   * Implements DranoRaArchivable.restoreToAction()
   */
  public void restoreToAction() {
    // -1 gathers all four lists into a new vector, and every element is then cast to
    // GenericStemDBRecord.
    Vector theDB = getPartList( -1);

    if (theDB != null) {
      for (Iterator i = theDB.iterator(); i.hasNext();) {
        final GenericStemDBRecord theElement = (GenericStemDBRecord) i.next();
        theElement.restoreToAction();
      }
    }
  }

  /**
   * Each list is scanned under the same component ID that getPartList maps back to it.
   */
  public void scanForTemplates() throws IllegalArgumentException {
    scanForParts(1, "Stem", mStemList);   
    scanForParts(101, "Head", mHeadList);
    scanForParts(102, "FemoralPlug", mPlugList);
    scanForParts(103, "StemExtension", mExtensionList);
  }

  protected TemplateDBRecord makeRecord(int inComponentID, TemplateLibRecord inRecord) {
    // Each scanned part becomes a GenericStemDBRecord holding this component ID, which its matches
    // method later uses to choose which codes to compare.
    return super.makeRecord(inComponentID, inRecord, new GenericStemDBRecord(inComponentID, inRecord));
  }
}
