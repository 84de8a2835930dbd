package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;

import java.util.Collection;

/**
 * Records which field values have been chosen for prostheses. It also derives specs, available
 * options and selectors from those choices. addSelection rejects nothing but reports whether the
 * value actually changed.
 */
public interface TemplateSelections {

  /**
   * Discards the selections held, so later lookups report every field as unselected until new
   * selections are added.
   */
  void clearSelection();

  /**
   * Gets a default selector for the selections made for a prosthesis/template.
   *
   * @return The default selector for the selections made for a prosthesis/template.
   */
  RecordSelector getRecordSelector();

  /**
   * Gets the selector type for the particular field.  If there is no selection already made, this
   * will return Unselected
   *
   * @param fieldID The Field ID
   * @return The selector type for this field ID.
   */
  SelectorType getSelectorType(final int fieldID);

  /**
   * Gets a selector for the selections made for a prosthesis/template.
   *
   * @param prosthesis The prosthesis whose selections are to be retrieved.
   * @return The selector for the selections made for a prosthesis/template.
   */
  ProsthesisSpecificRecordSelector getRecordSelector(final Prosthesis prosthesis);

  /**
   * Adds a selection to the selection store when a prosthesis is selected.  Note that any previous
   * selection for this field ID is removed.
   *
   * @param prosthesis    The prosthesis to add.
   * @param fieldID       The Field ID that is to be selected.
   * @param selection     The field value whose ID is to be selected.
   * @param isManualInput How the selection was made.
   * @return true if the selection is to a new value, otherwise false.
   */
  boolean addSelection(final Prosthesis prosthesis, final int fieldID, final int selection, final SelectorType isManualInput);

  /**
   * Deletes all user selections for a particular prosthesis.  A call to this method will give an
   * indication to the handling entity that the prosthesis records should be deleted, making it a
   * cue for write-thru operation.  This also releases references to data stored with the prosthesis.
   *
   * @param prosthesis The prosthesis to delete records for.
   */
  void deleteProsthesisRecords(final Prosthesis prosthesis);

  /**
   * Populates and returns a fully defined {@link ProsthesisSpec} for the {@link Prosthesis}, using
   * the record selections and based on the information obtained from this SelectionStore.
   *
   * @param prosthesis The prosthesis to populate
   * @param inBodyAxis The body axis that the prosthesis is to be used in.
   * @return A fully populated {@link ProsthesisSpec}
   */
  ProsthesisSpec getFilledProsthesisSpec(final Prosthesis prosthesis, final BodyAxis inBodyAxis);

  /**
   * Checks if a Prosthesis has some data for a particular Body Axis.
   *
   * @param p        The Prosthesis to check for
   * @param bodyAxis The Body Axis.
   * @return true if the prosthesis has some data for a particular Body Axis, otherwise false.
   */
  boolean hasContentInAxis(final Prosthesis p, final BodyAxis bodyAxis);

  /**
   * Computes the the possible prosthesis field values for a given field ID.  If there is no
   * selection for the field ID, this returns all possible field values.  If there is a selection
   * for that field, or for other fields, then the valid subset of field values are returned.
   *
   * @param p      The prosthesis to get available values for.
   * @param spec   The prosthesis specification to search for.
   * @param fieldID The Field ID to determine available values for.
   * @return The possible prosthesis field values for a given field ID.
   */
  Collection<String> getAvailableOptions(final Prosthesis p, final ProsthesisSpec spec,
                                         final int fieldID);

  /**
   * Returns the fieldID of the field that is currently most recently added and is associated with
   * a manditory value.
   *
   * @return The field ID of the field that is currently most recently added and is associated with
   *         a manditory value.
   */
  public int getRecentFieldID();

  /**
   * Marks a field of the given prosthesis as mandatory. getRecentFieldID reports the most recently
   * added field that carries a mandatory value, so marking affects what it returns.
   */
  public void markFieldAsManditory(final Prosthesis prosthesis, final int fieldID);

}
