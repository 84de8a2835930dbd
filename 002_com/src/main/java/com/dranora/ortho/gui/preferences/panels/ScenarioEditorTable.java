/*
 * A three-column table of key, label and export flag, built on MTLTableSystem. Each row is a
 * ScenarioEditorTableEntry that cannot be edited through the table itself. The owning panel adds
 * and removes entries, changes the export flag in place, and calls refreshTable to update the
 * view. Entries count as equal when their keys match, whatever their label or flag.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultBoolean;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.MeasurementKey;

public class ScenarioEditorTable extends MTLTableSystem
  {
  /*...........................................................................
   * Resource bundle
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");
  
  /**
   * These indices are used both to set up the columns and in getValueAtColumn, so the two must
   * stay in agreement.
   */
  private static final int SCN_KEY_COLUMN      = 0;   
  private static final int SCN_LABEL_COLUMN    = 1;
  private static final int SCN_EXPORT_COLUMN   = 2;
  
 
  /*...........................................................................
   * Constructor.
   */
  public ScenarioEditorTable()
    {
    super(2);

    // Add the columns for display
    //-----------------------------------------------------------------------

   	setColumnDetails(SCN_KEY_COLUMN,    
      mResBundle.getString("key"),     100, -1, 150, true, 
      new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
   	
    setColumnDetails(SCN_LABEL_COLUMN,    
      mResBundle.getString("label"),     100, -1, 150, true, 
      new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
   	
    setColumnDetails(SCN_EXPORT_COLUMN,    
      mResBundle.getString("exported"),  50, 50, 50, true, 
      new MTLColumnRendererDefaultBoolean());
          
    // Toggles the sort order on the label column once, when the table is built.
    toggleSortOrder(SCN_LABEL_COLUMN);
    }


  /*...........................................................................
   * Refresh the table with the data from the assigned Data Source.
   */
  public void refreshTable()
    {
    // Refilters the existing entries, which is needed after an entry is changed in place, such as
    // a toggled export flag.
    filter();
    }
  
  
  /*...........................................................................
   * Adds the given scenario details to the table.
   */
  public void addScenarioEntry(ScenarioEditorTableEntry entry)
    {
    addTableEntry(entry);
    }

  /*...........................................................................
   * removes the given scenario details.
   */
  public void removeScenarioEntry(ScenarioEditorTableEntry entry)
    {
    removeTableEntry(entry);
    }
  
  
  /*...........................................................................
   * Get an entry for a selected row, null if none.
   */
  public ScenarioEditorTableEntry getSelectedScenarioEntry()
    {
    // The cast holds for rows added through addScenarioEntry; the result is null when no row is
    // selected.
    return (ScenarioEditorTableEntry) getSelectedTableEntry();
    }


  /*...........................................................................
   * Whether there is a selected entry
   */
  public boolean hasSelectedEntry()
    {
    return getSelectedTableEntry() != null;
    }
  
  
//=============================================================================
  /***************************************************************************
   * A row of the scenario table: key, label and export flag.
   */
  
  public static class ScenarioEditorTableEntry implements MTLTableRowEntry
    {
    /**
     * Only the export flag can change after construction; the key and label are fixed, so a
     * different label needs a new entry.
     */
    private MeasurementKey mKey;
    private String         mLabel;
    private boolean        mIncludeInExport;   
    
    
    public ScenarioEditorTableEntry(MeasurementKey key, String label, boolean includeInExport)
      {
      mKey = key;
      mLabel = label;
      mIncludeInExport = includeInExport;
      }
    
       
    /*.........................................................................
     * Is the column editable
     */
    @Override   	
    public boolean isColumnEditable(int column)
      {
      // No cell is editable in the table; changes go through toggleIncludeInExport or a
      // replacement entry.
      return false;
      }

    
    /*.........................................................................
     * Set the selected value for the column 
     */
    @Override  
    public void setValueAtColumn(int columnIndex, Object object)
      {
      // Editing through the table is refused outright, which matches isColumnEditable always
      // returning false.
      throw new IllegalArgumentException("This entry can not be updated via the table.");      
      }

    /*.........................................................................
     * Get the value at the column for the entry
     */
    @Override
    public Object getValueAtColumn(int columnIndex)
      {
      Object value = null;
      
      switch (columnIndex)
        {
        case SCN_KEY_COLUMN: value = getKey(); break;
        case SCN_LABEL_COLUMN:  value = getLabel(); break;
        // The flag is autoboxed to a Boolean for the boolean renderer; any index outside the three
        // columns gives null.
        case SCN_EXPORT_COLUMN:  value = isIncludeInExport(); break;
        }
      
      return value;
      }
 
    /*.........................................................................
     * Are the two entries the same
     */
    @Override
    public boolean equalsEntry(MTLTableRowEntry entry)
      {
      if (entry instanceof ScenarioEditorTableEntry)
        {
        // Matches on key only: two entries with the same key but different labels are the same
        // row.
        return mKey.equals(((ScenarioEditorTableEntry)entry).mKey);
        }
      
      return false;
      }
    
    public MeasurementKey  getKey()  {return mKey;}
    public String          getLabel(){return mLabel;}
    public boolean         isIncludeInExport(){return mIncludeInExport;}
    public void toggleIncludeInExport() 
      {
      // Changes the entry in place, so the table must be refreshed afterwards for the change to
      // show.
      mIncludeInExport = !mIncludeInExport;
      }
  	}
  }
