package com.dranora.ortho.gui.editors.basket;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.ExaminationStorage;

import java.util.Date;

import javax.swing.JLabel;

/** A class to represent an ExaminationStorage entry in the Basket Panel.
 * The entry keeps with it a logical representation of the ExaminationStorage.
 * Display values are generated discretely. This means large ExaminationStorage
 * lists can be supported cost effectively.
 */
public class ExaminationStorageTableEntry implements MTLTableRowEntry
{
  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");

  protected static final String ENCRYPTED_SYMBOL = "*";
  protected ExaminationStorage mStorage;

  /** Constructor.
   * @param storage The ExaminationStorage associated with this entry.
   */
  public ExaminationStorageTableEntry( ExaminationStorage storage )
  {
    mStorage=storage;
  }

  /** Method to work out the status icon of the entry.
   * @return A label showing an error, locked, saved or committed icon; otherwise a blank label named "Z".
   */
  public JLabel getStatus()
  {
    // The order of these checks sets which icon wins: a read failure shows before locked, locked
    // before saved, and saved before committed.
    if( mStorage.hasReadOK() == false ) {
      return Icons.getErrorIcon();
    } else if( mStorage.isLocked() ) {
      return Icons.getLockedIcon();
    } else if( mStorage.isSave() ) {
      return Icons.getSavedIcon();
    } else if( mStorage.isArchive() ) {
      return Icons.getCommittedIcon();
    } else {
      // A new blank label is built on each call. It is given a name so that comparing status
      // labels by name does not find null here.
      JLabel label = new JLabel();
      label.setName("Z");
      return label;
    }
  }

  /** Method to discover if the ExaminationStorage is valid.
  * @return True if valid, false if not.
  */
  public boolean isValid()
  {
    return mStorage.isValid();
  }

  /** A method to return the display value of the ExaminationStorage.
   * @return The display value of the storage.
   */
  public String getLabel()
  {
    String name=mStorage.getExamName();
    // When the exam name is null or empty, the archive file name is shown instead.
    if( ( name==null ) || ( name.length()==0 ) ) {
      name=mStorage.getArchiveFile().getName();
    }
    return name;
  }

  /** A method to return the folder location of the ExaminationStorage.
   * @return The folder of the storage.
   */
  public String getFolder()
  {
    return mStorage.getSeriesPath().toString();
  }

  /** A method to return the ExaminationStorage.
   * @return The ExaminationStorage passed in on construction.
   */
  public ExaminationStorage getStorage()
  {
    return mStorage;
  }

  /** A method to return the Date created from the birth date.
   * @return The birth date as a Date.
   */
  public Date getDate()
  {
    return mStorage.getDOB();
  }

  /** A method to return the Unique key of this element.
   * @return The unique key.
   */
    public String getUniqueKey() {
      // The key is the folder string, so two entries with the same series path share a key.
      return getFolder();
    }

    public boolean isColumnEditable(int columnIndex) {
      return false;
    }

    public void setValueAtColumn(int columnIndex, Object value) {
      // Entries are read-only: isColumnEditable is false for every column, and this method always
      // throws.
      throw new IllegalArgumentException("This entry can not be updated via the table.");
    }

    public Object getValueAtColumn(int columnIndex) {

      Object data=null;

      switch ( columnIndex ) {
        case ExaminationStorageTable.STATUS_COLUMN : {
            data = getStatus();
            break;
          }
        case ExaminationStorageTable.EXAM_COLUMN : {
            // Built fresh on each call. The display appends the marker when the patient details
            // are encrypted, for example "Hip" becomes "Hip *". The tooltip is then replaced by
            // the encrypted notice. Sorting uses the bare exam name, so encryption does not change
            // the order.
            MTLColumnEntry examName = new MTLColumnEntry() {
              public String getTooltipText() {
                String tooltip = mStorage.getExamName();
                if( mStorage.getPatientDetails().isEncrypted() ) {
                  tooltip = ENCRYPTED_SYMBOL + " " + mResBundle.getString("Details_Encrypted");
                }
                return tooltip;
              }

              public Object getDisplayObject() {
                String examName = mStorage.getExamName();
                if( mStorage.getPatientDetails().isEncrypted() ) {
                  examName += " " + ENCRYPTED_SYMBOL;
                }
                return examName;
              }

              public Comparable getCompareObject() {
                return mStorage.getExamName();
              }
            };
            data = examName;
            break;
          }
        case ExaminationStorageTable.ID_COLUMN : {
            data = mStorage.getID();
            break;
          }
        case ExaminationStorageTable.NAME_COLUMN : {
            data = mStorage.getName();
            break;
          }
        case ExaminationStorageTable.GENDER_COLUMN : {
            data = mStorage.getGender();
            break;
          }
        case ExaminationStorageTable.DOB_COLUMN : {
            data = getDate();
            break;
          }
        case ExaminationStorageTable.NID_COLUMN : {
            data = mStorage.getNationalID();
            break;
          }
        case ExaminationStorageTable.FOLDER_COLUMN : {
            data = cleanFolderName(getFolder() );
            break;
          }
        // An unknown column index gives null.
        default : break;
      }

      return data;
    }

  /**
   * Drops everything up to and including the first "file:/" (6 characters) and turns "%20" into
   * spaces. For example, "file:/C:/My%20Exams" gives "C:/My Exams". Other escapes are left as they
   * are, and null gives "".
   */
  private String cleanFolderName(String folder)
  {
    String folderString = "";
    if( folder != null ) {
      int beginIndex = folder.indexOf("file:/");
      if( beginIndex > -1 ) {
        folderString = folder.substring(beginIndex+6);
      } else {
        folderString = folder;
      }
    }
    folderString = folderString.replace("%20", " ");
    return folderString;
  }

    public boolean equalsEntry(MTLTableRowEntry entry )
    {
      // Entries are equal when their storages are equal. An entry of any other type is never
      // equal.
      if (entry instanceof ExaminationStorageTableEntry )
      {
        return mStorage.equals(((ExaminationStorageTableEntry)entry).mStorage );
      }
      return false;
    }
}
