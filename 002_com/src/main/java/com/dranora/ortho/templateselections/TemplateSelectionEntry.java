package com.dranora.ortho.templateselections;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * An entry in the template fixation system.  An entry logs a user selection of prosthesis and a
 * data field - and the data value selected for that field in combination with that prosthesis.
 */
class TemplateSelectionEntry implements MTLArchivable {
  /** The prosthesis field ID. */
  private int mFieldID;
  /** The value of the prosthesis field. */
  private int mFieldValue;
  /** How this property was set */
  private SelectorType mSelectionType;
  /** The class that was the source of the selection. */
  private transient Class mSelectingClass;

  /**
   * Constructor.
   *
   * @param fieldID        the ID of the prosthesis field that has been selected.
   * @param fieldValue     the value of the prosthesis field that has been selected.
   * @param selectingClass The class that was the source of the selection.
   */
  TemplateSelectionEntry(final int fieldID, final int fieldValue,
                         final Class selectingClass, final SelectorType selectionType) {
    mFieldID = fieldID;
    mFieldValue = fieldValue;
    mSelectingClass = selectingClass;
    mSelectionType = selectionType;
  }

  /**
   * This method should only be used by the MTLArchivable methods as this object does not possess
   * adequate data in this state for use as a functional object.
   */
  TemplateSelectionEntry() {
  }

  /** @return The field ID that has been selected  */
  public int getFieldID() {
    return mFieldID;
  }

  /** @return The field value that has been selected. */
  public int getFieldValue() {
    return mFieldValue;
  }

  /**
   * Gets the class that originated the selection.
   *
   * @return the class that originated the selection.
   */
  public Class getCreationClass() {
    return mSelectingClass;
  }

  /** @return How was this selection made */
  public SelectorType getSelectorType() {
    return mSelectionType;
  }

  @Override
  public String toString() {
    // Entries restored from an archive have no selecting class, because that field is transient.
    final String selectingClass = mSelectingClass == null ? "Unknown" : mSelectingClass.getSimpleName();
    return "<TSE>: " + mFieldID + ':' + mFieldValue + ' ' + mSelectionType + ' ' + selectingClass;
  }

  /********************************** MTLArchivable ************************************/

  @Override
  public void restoreToAction(final Object dranoRaAction) {
  }

  public void saveObjectArchive(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // 1510 must match the ID that TemplateSelectionStore checks on restore, or saved entries will
    // be skipped.
    save.writeComplexObject(this, DranoRaArchivable.SELECTIONS_ENTRY_ARC);
  }

  @Override
  public void saveObjectArchiveData(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // Each tag written here (1511 to 1513) must equal a case label in restoreObjectArchiveData.
    // The selecting class is transient and is not written.
    save.writeInt(mFieldID, DranoRaArchivable.SELECTIONS_ENTRY_FIELD_ARC);
    save.writeInt(mFieldValue, DranoRaArchivable.SELECTIONS_ENTRY_CONTENT_ARC);
    // The selector type is stored as its archive key and mapped back with
    // getSelectorTypeForArchiveKey on restore.
    save.writeInt(mSelectionType.getArchiveKey(), DranoRaArchivable.SELECTIONS_SELECTOR_TYPE_ARC);
  }

  @Override
  public void restoreObjectArchiveData(final ObjectRestoreStream restore) throws OptionalDataException,
                                                                                 ClassNotFoundException, IOException {
    // This is called once per tagged item. Unknown tags are skipped so the rest of the archive
    // still loads. A tag that is absent leaves its field at its default.
    switch (restore.getClassID()) {
      case DranoRaArchivable.SELECTIONS_ENTRY_FIELD_ARC:
        mFieldID = restore.readInt();
        break;
      case DranoRaArchivable.SELECTIONS_ENTRY_CONTENT_ARC:
        mFieldValue = restore.readInt();
        break;
      case DranoRaArchivable.SELECTIONS_SELECTOR_TYPE_ARC:
        final int selectionTypeArchiveKey = restore.readInt();
        mSelectionType = SelectorType.getSelectorTypeForArchiveKey(selectionTypeArchiveKey);
        break;
      default:
        restore.skipObject();
        break;
    }
  }
}
