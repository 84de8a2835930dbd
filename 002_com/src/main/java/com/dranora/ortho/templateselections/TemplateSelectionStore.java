package com.dranora.ortho.templateselections;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.templatedb.TemplateConstants;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds selections newest first. Lookups take the first entry for a field ID, so the most recent
 * selection for that field wins.
 */
class TemplateSelectionStore implements MTLArchivable {

  /** A list of selections stored in a reverse chronological order. */
  private final List<TemplateSelectionEntry> mSelectionList;
  /** Notification methods for when a selection is made. */
  private final SelectionNotification mSelectionNotification;
  private final StoreBackedDefaultFieldSelector mStoreBackedDefaultFieldSelector;

  TemplateSelectionStore(final SelectionNotification selectionNotification) {
    mSelectionNotification = selectionNotification;
    mSelectionList = new ArrayList<>();
    mStoreBackedDefaultFieldSelector = new StoreBackedDefaultFieldSelector(this);
  }

  Collection<TemplateSelectionEntry> getEntries() {
    return mSelectionList;
  }

  DefaultFieldSelector getStoreBackedDefaultFieldSelector() {
    return mStoreBackedDefaultFieldSelector;
  }

  /**
   * Gets the selector type for the particular field.  If there is no selection already made, this
   * will return Unselected
   *
   * @param fieldID The Field ID
   * @return The selector type for this field ID.
   */
  SelectorType getSelectorType(final int fieldID) {
    // The first match is the newest, because addSelection always inserts at index 0.
    SelectorType selectionType = SelectorType.UNSELECTED;
    for (TemplateSelectionEntry entry : mSelectionList) {
      if (entry.getFieldID() == fieldID) {
        selectionType = entry.getSelectorType();
        break;
      }
    }
    return selectionType;
  }

  /**
   * Gets the value that is selected for a particular field ID.
   *
   * @param fieldID the field ID whose value is required.
   * @return the value that is selected for a particular field ID.  Or the unselected value
   *         (DONT_CARE) if no selection is stored.
   */
  int getSelectedValue(int fieldID) {
    // DONT_CARE is the "no selection" value. addSelection treats the same value as a request to clear
    // a field and never stores it.
    int selectedValue = TemplateConstants.DONT_CARE;
    for (TemplateSelectionEntry entry : mSelectionList) {
      if (entry.getFieldID() == fieldID) {
        selectedValue = entry.getFieldValue();
        break;
      }
    }

    return selectedValue;
  }

  /**
   * Removes every entry made by this prosthesis's class, across all field IDs. Entries restored
   * from an archive carry a null creation class, so they are never matched here.
   */
  void remove(final Prosthesis prosthesisToRemove) {
    final Class prosthesisToRemoveClass = prosthesisToRemove.getClass();
    final Iterator<TemplateSelectionEntry> i = mSelectionList.iterator();
    while (i.hasNext()) {
      final TemplateSelectionEntry entry = i.next();
      if (prosthesisToRemoveClass.equals(entry.getCreationClass())) {
        i.remove();
      }
    }
  }

  /**
   * Adds a selection to the selection store when a prosthesis is selected.  Note that any previous
   * selection for this field ID is removed.
   *
   * @param prosthesis The prosthesis to add.
   * @param fieldID    The Field ID that is to be selected.
   * @param fieldValue The field value whose ID is to be selected.
   * @return true if the selection is to a new value, otherwise false.
   */
  boolean addSelection(final Prosthesis prosthesis, final int fieldID, final int fieldValue, final SelectorType selectorType) {
    // The result is false only when the field already holds the same value with the same selector
    // type. A clear request is therefore reported as a change.
    assert selectorType != SelectorType.UNSELECTED;
    boolean valueSelectedIsAChange = true;
    final TemplateSelectionEntry newEntry =
        new TemplateSelectionEntry(fieldID, fieldValue, prosthesis.getClass(), selectorType);
    TemplateSelectionEntry currentUse = null;
    // find the previous selection for the field.
    for (TemplateSelectionEntry nextUse : mSelectionList) {
      if (newEntry.getFieldID() == nextUse.getFieldID()) {
        currentUse = nextUse;
        break;
      }
    }

    if (currentUse != null) {
      // if the use is the same as the current use that's ok, but if different, notify.
      if (currentUse.getFieldValue() == fieldValue && selectorType == currentUse.getSelectorType()) {
        valueSelectedIsAChange = false;
      }

      // A real value replaces whatever was stored for the field. The unselected value only clears
      // an entry made by the same prosthesis class, so one prosthesis cannot wipe another's
      // choice.
      if (fieldValue != TemplateConstants.DONT_CARE) {
        mSelectionList.remove(currentUse);
      } else if (fieldValue == TemplateConstants.DONT_CARE) {
        // Check that we are not resetting a fieldValue for a different type of prosthesis
        if (prosthesis.getClass().equals(currentUse.getCreationClass())) {
          mSelectionList.remove(currentUse);
        }
      }
    }

    if (fieldValue != TemplateConstants.DONT_CARE) {
      // Inserting at the front keeps the list in reverse chronological order.
      mSelectionList.add(0, newEntry);
      // if this is a change make a notification of the selection made.
      if (valueSelectedIsAChange && mSelectionNotification != null && selectorType == SelectorType.MANUAL) {
        mSelectionNotification.selectionMade(prosthesis, fieldID, fieldValue);
      }
    }

    return valueSelectedIsAChange;
  }

  void clearSelection() {
    mSelectionList.clear();
  }

  public String toString() {
    StringBuilder selSB = new StringBuilder("TemplateSelectionStore: ");
    selSB.append(mSelectionList);
    return selSB.toString();
  }

  /********************************** MTLArchivable ************************************/

  @Override
  public void restoreToAction(final Object dranoRaAction) {
  }

  @Override
  public void saveObjectArchiveData(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // Entries are written newest first, each under 1510, which is the same ID that
    // TemplateSelectionEntry writes itself with.
    for (TemplateSelectionEntry entry : mSelectionList) {
      save.writeComplexObject(entry, DranoRaArchivable.SELECTIONS_ENTRY_ARC);
    }
  }

  @Override
  public void restoreObjectArchiveData(final ObjectRestoreStream restore) throws OptionalDataException,
                                                                                 ClassNotFoundException, IOException {
    // Each archived entry arrives as its own item. Appending keeps the saved newest-first order.
    if (restore.getClassID() == 1510) {
      final TemplateSelectionEntry entry = restore.restoreObjectReference(new TemplateSelectionEntry());
      mSelectionList.add(entry);
    } else {
      restore.skipObject();
    }
  }

  /**
   * This interface is used to notify of selections made within the GUI.  Selections made during
   * macros are not notified.
   */
  public interface SelectionNotification {

    /**
     * Notification methods for when a selection is made.
     *
     * @param prosthesis The prosthesis selection is being made on.
     * @param fieldID    The field ID whose selection is being changed.
     * @param fieldValue The new selected value
     */
    void selectionMade(final Prosthesis prosthesis, final int fieldID, final int fieldValue);
  }
}
