package com.dranora.ortho.gui.editors.basket;

import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultDateRange;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Point;
import java.io.Serializable;
import java.util.Comparator;

import javax.swing.JLabel;

/**
 * The basket's table of examination storage entries, with a filter renderer on each data column
 * and a default sort by exam name.
 */
public class ExaminationStorageTable extends MTLTableSystem {
  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");

  /**
   * These indexes are shared with ExaminationStorageTableEntry.getValueAtColumn, which picks each
   * cell's value by them. A change here must be matched there.
   */
  static final int STATUS_COLUMN=0;
  static final int EXAM_COLUMN=1;
  static final int ID_COLUMN=2;
  static final int NAME_COLUMN=3;
  static final int GENDER_COLUMN=4;
  static final int DOB_COLUMN=5;
  static final int NID_COLUMN=6;
  static final int FOLDER_COLUMN=7;

  /** Constructor.
  */
  public ExaminationStorageTable() {
    super(7);

    // One filter prompt is shared by every string column.
    String filterText = mResBundle.getString("popup_text_defaultfilter");
    String allText = mResBundle.getString("popup_text_defaultlistall");
    String okText = mResBundle.getString("daterangepopup_text_ok");
    String fromText = mResBundle.getString("daterangepopup_text_from");
    String toText = mResBundle.getString("daterangepopup_text_to");

    setColumnDetails(STATUS_COLUMN, "",30,30,30,true,null);

    setColumnDetails(EXAM_COLUMN, mResBundle.getString("Examination_ListTable_exam"), -1,-1,-1,true,
        new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS, filterText));

    setColumnDetails(ID_COLUMN, mResBundle.getString("Examination_ListTable_id"), -1,400,150,false,
        new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS, filterText));

    setColumnDetails(NAME_COLUMN, mResBundle.getString("Examination_ListTable_name"), -1,400,200,false,
        new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS, filterText));

    setColumnDetails(GENDER_COLUMN, mResBundle.getString("Examination_ListTable_gender"),-1,75,75,false,
        new MTLColumnRendererDefaultList(5, false, allText));

    // Dates use the country's SHORTPLUS date style. The country and language locales are passed
    // separately.
    setColumnDetails(DOB_COLUMN, mResBundle.getString("Examination_ListTable_dob"), -1,75,75,false,
        new MTLColumnRendererDefaultDateRange(okText, fromText, toText,
            LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS),
            LocaleFactory.getCountryInstance().getLocale(),
            LocaleFactory.getLanguageInstance().getLocale(),
            filterText));

    setColumnDetails(NID_COLUMN, mResBundle.getString("Examination_ListTable_natid"), -1,500,100,false,
        new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS, filterText));

    setColumnDetails(FOLDER_COLUMN, mResBundle.getString("Examination_ListTable_folder"), -1,500,-1,false,
        new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS, filterText));

    toggleSortOrder(EXAM_COLUMN); // Set default column to exam and then sort by it.
  }

  /** Method to select the ExaminationStorage list entry at a point.
  * @param point The point where the mouse is in the Panel.
  * @return The currently selected ExaminationStorage entry e.g. the first selected; null if nothing selected.
  */
  public ExaminationStorageTableEntry setSelectedStorageEntry(Point point) {
    // Rows are expected to be ExaminationStorageTableEntry objects. Any other row type fails this
    // cast.
    return (ExaminationStorageTableEntry) setSelectedTableEntry(point);
  }

  /** Get the entry at a number of rows down the list.
  * @param rowNumber The number of rows down the list.
  * @return The entry.
  **/
  public ExaminationStorageTableEntry getStorageEntryAt(int rowNumber) {
    // The row number counts rows after filtering, not rows in the full list.
    return (ExaminationStorageTableEntry) getFilteredTableEntryAtRow(rowNumber);
  }

  /** Method to return the currently selected ExaminationStorageTableEntry.
  * @return The ExaminationStorageTableEntry currently selected.
  */
  public ExaminationStorageTableEntry getSelectedStorageEntry() {
    return (ExaminationStorageTableEntry) getSelectedTableEntry();
  }

  /** Method to remove a ExaminationStorageTableEntry.
  * @param seriesListEntry The entry to remove.
  */
  public void removeStorageEntry(ExaminationStorageTableEntry seriesListEntry) {
    super.removeTableEntry(seriesListEntry);
  }

  /** Method to add a ExaminationStorageTableEntry.
  * @param seriesListEntry The entry to add.
  */
  public void addStorageEntry(ExaminationStorageTableEntry seriesListEntry) {
    super.addTableEntry(seriesListEntry);
  }

/*
 * Static inner classes
 */
  private static class StatusComparator
      implements Comparator, Serializable {

    public StatusComparator() {
    }

    /**
     * Orders status labels by name, with unnamed labels first. Two unnamed labels compare equal.
     */
    public int compare( Object o1, Object o2 ) {
      int comparison=0;
      JLabel label1=(JLabel) o1;
      JLabel label2=(JLabel) o2;
      if( ( label1.getName()==null ) && ( label2.getName()==null ) ) {
        comparison=0;
      } else if( label1.getName()==null ) {
        comparison=-1;
      } else if( label2.getName()==null ) {
        comparison=1;
      } else {
        comparison=label1.getName().compareTo( label2.getName() );
      }
      return comparison;
    }
  }

}
