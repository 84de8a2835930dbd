/*
 * Sets up an import dialog that reads DICOM objects through a DicomDir index on a CD or other
 * path. setDrive normalises and checks the path, then refreshes the panel. setupDataSource turns
 * the stored path into a local data source, registers its column fields, applies the preferred
 * exclusions and hands it to createQuery. isOK tests that the path exists on disk, and closeDialog
 * clears it. Remembered connections, retrieve hooks and multiple sources do not apply, so those
 * methods return fixed values or do nothing.
 */
package com.dranora.gui.dicom;

import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Rectangle;
import java.io.File;
import java.util.Iterator;
import java.util.Set;

import ncase.util.NCaseUI;

public class QueryCDDialog extends QueryDialog
{
    private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");

    private static final String DICOM_DIR = "DicomDir";

    /**
     * Path of the DicomDir index as last accepted by setDrive; null until then and again after
     * closeDialog.
     */
    private String mDriveLetter = null;

    public QueryCDDialog()
    {
        super(Help.getContextInstance(HelpContextCategoryID.INBASKET, HelpContextSectionID.QUERY_CD));
    }

    public Rectangle getWindowLocation()
    {
        return OVPreferences.getQueryCDWindow();
    }

    public void setWindowLocation()
    {
        Rectangle helpPos = new Rectangle(getX(), getY(), getWidth(), getHeight());

        OVPreferences.setQueryCDWindow(helpPos);
    }

    public String getWindowTitle()
    {
        return mResBundle.getString("querycd_dialog_title");
    }

    public void setupDataSource(OVDicomConnection connection)
    {
        // The description names the folder holding the index: for "E:\DICOMDIR" the
        // case-insensitive lastIndexOf finds position 3, leaving "E:\". A path without that name
        // is shown whole.
        String description = mDriveLetter;
        if (mDriveLetter != null) {
            int dicomdir = mDriveLetter.toUpperCase().lastIndexOf(DICOM_DIR.toUpperCase());
            if (dicomdir != -1) {
                description = mDriveLetter.substring(0, dicomdir);
            }
        }

        OVDataSource ds = OVDicomServiceUtils.getOVDicomServices().createDatasource();
        ds.setName(mResBundle.getString("Dicom_CD"));
        ds.setType("Local");
        ds.setQueryString("file:/" + mDriveLetter);
        ds.setDescription(mResBundle.getString("Drive") + " " + description);
        ds.setSelected(true);
        ds.setSearch(true);
        ds.setEditable(true);
        ds.setDefaultQuery(OVDataSource.QUERY_ALL);
        ds.setRefreshTime(-1);
        ds.setCharset(OVFeatureManager.getDicomDefaultCharset());

        // Column fields are registered under this source's name for levels 1 to 4 (patient, study,
        // series and image), taken from the feature settings.
        NCaseUI.addProperty("fields[" + ds.getName() + "][1]", OVFeatureManager.getPatientQueryFields());
        NCaseUI.addProperty("fields[" + ds.getName() + "][2]", OVFeatureManager.getStudyQueryFields());
        NCaseUI.addProperty("fields[" + ds.getName() + "][3]", OVFeatureManager.getSeriesQueryFields());
        NCaseUI.addProperty("fields[" + ds.getName() + "][4]", OVFeatureManager.getImageQueryFields());

        excludeQueries();
        createQuery(ds);
    }

    public boolean useImportButton()
    {
        return true;
    }

    public boolean allowQueryParameters()
    {
        return true;
    }

    public boolean warnIfNoQueryFilters()
    {
        return false;
    }

    public boolean doImporting()
    {
        return true;
    }

    public boolean allowDeleteAfterImport()
    {
        return false;
    }

    /**
     * Normalises the input to a DicomDir path. "E" becomes "E:\DicomDir", "E:\" becomes
     * "E:\DicomDir", and "E:\data" becomes "E:\data\DicomDir", spelt as the file on disk is. The
     * new path is kept, and the panel refreshed, only if it exists on disk. Otherwise the previous
     * path is restored.
     */
    public void setDrive(String drive)
    {
        // The argument must be non-null, since indexOf is called on it; the old path is kept so
        // that a failed existence check can restore it.
        String exisitDrive = mDriveLetter;
        // This checks for ":\" anywhere in the string, so only a bare letter or a name without a
        // drive separator gets ":\" appended. An absolute path (a mount point) is kept as it is.
        if (drive.indexOf(":\\") == -1 && !new File(drive).isAbsolute()) {
            drive = drive + ":\\";
        }
        if (!drive.toUpperCase().endsWith(DICOM_DIR.toUpperCase())) {
            if (!drive.endsWith(File.separator)) {
                drive = drive + File.separator;
            }
            drive = drive + DICOM_DIR;
        }
        // The index is looked up by name ignoring case: a CD holds it as "DICOMDIR".
        File[] index = new File(drive).getAbsoluteFile().getParentFile().listFiles(
                (dir, name) -> name.equalsIgnoreCase(DICOM_DIR));
        // listFiles gives null when the parent is not a readable directory and an empty array when
        // nothing matches; either way the built path stays and isOK decides.
        if (index != null && index.length > 0) {
            drive = index[0].getPath();
        }
        mDriveLetter = drive;
        if (isOK()) {
            refreshPanel();
        } else {
            mDriveLetter = exisitDrive;
        }
    }

    public boolean isOK()
    {
        if ((mDriveLetter != null) && (mDriveLetter.length() > 0) && (new File(mDriveLetter).exists()))
        {
            return true;
        }
        return false;
    }

    public String getDrive()
    {
        return mDriveLetter;
    }

    public void closeDialog()
    {
        // Clearing before closing means the next opening starts with isOK false until setDrive
        // succeeds again.
        mDriveLetter = null;
        super.closeDialog();
    }

    /**
     * Held in preferences, so the choice persists and is shared by every CD dialog.
     */
    public synchronized boolean getAutoClose()
    {
        return OVPreferences.getAutoCloseOnCDImport();
    }

    /**
     * No connection is remembered for a CD, so the name is empty and the setter below ignores its
     * argument.
     */
    public String getLastQueryConnection()
    {
        return "";
    }

    public boolean doAutoClose()
    {
        return true;
    }

    public synchronized void setAutoClose(boolean autoClose)
    {
        OVPreferences.setAutoCloseOnCDImport(autoClose);
    }

    public void setLastQueryConnection(String connectName)
    {
    }

    public void enableRetrieve()
    {
    }

    public void resetRetrieve()
    {
    }

    public boolean supportsMultipleSources()
    {
        return false;
    }

    public OVDicomConnectionList getConnectionList()
    {
        // A new list from the DICOM services on each call; nothing is added to it here.
        return OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
    }

    private void excludeQueries()
    {
        /*
* Exclude query column options that user
* preferences says should not be shown
*/
        Set<DicomElementTag> list = OVPreferences.getQueryCDExcludeList();
        // With an empty set the view is left unchanged; otherwise each tag becomes its braces
        // string, in the set's iteration order, and the whole array goes to the view in one call.
        if (list.size() > 0) {
            String[] stringArray = new String[list.size()];

            int count = 0;
            Iterator<DicomElementTag> i = list.iterator();
            while (i.hasNext()) {
                stringArray[count] = (i.next()).toBracesString();
                count++;
            }

            mInboxView.excludeFilterOptions(stringArray);
        }
    }
}
