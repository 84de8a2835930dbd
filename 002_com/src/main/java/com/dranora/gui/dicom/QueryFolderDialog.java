/*
 * Sets up an import dialog that reads every file under a chosen folder through the shared query
 * dialog. setFolder stores the path without checking it, and isOK only requires it to be
 * non-empty. setupDataSource turns the path into a "File" data source that queries everything and
 * hands it to createQuery. closeDialog clears the path. The remembered connection, retrieve hooks
 * and multiple sources do not apply, so those methods return fixed values or do nothing.
 */
package com.dranora.gui.dicom;

import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Rectangle;

public class QueryFolderDialog extends QueryDialog
{
    private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");

    /**
     * Folder set by setFolder; null before that and again after closeDialog.
     */
    private String mFolderPath = null;

    public QueryFolderDialog()
    {
        super(Help.getContextInstance(HelpContextCategoryID.INBASKET, HelpContextSectionID.QUERY_FOLDER));
    }

    public Rectangle getWindowLocation()
    {
        return OVPreferences.getQueryFolderWindow();
    }

    public void setWindowLocation()
    {
        Rectangle helpPos = new Rectangle(getX(), getY(), getWidth(), getHeight());

        OVPreferences.setQueryFolderWindow(helpPos);
    }

    public String getWindowTitle()
    {
        return mResBundle.getString("queryfolder_dialog_title");
    }

    public void setupDataSource(OVDicomConnection connection)
    {
        OVDataSource ds = OVDicomServiceUtils.getOVDicomServices().createDatasource();
        ds.setName(mResBundle.getString("Folder_Search"));
        ds.setType("File");
        // Unlike the CD dialog, no column fields are registered and no exclusions are applied; the
        // refresh time of -1 matches the CD source.
        ds.setQueryString("file:/" + mFolderPath);
        ds.setDescription("All Files in " + mFolderPath);
        ds.setSelected(true);
        ds.setSearch(true);
        ds.setEditable(true);
        ds.setDefaultQuery(OVDataSource.QUERY_ALL);
        ds.setRefreshTime(-1);
        ds.setCharset(OVFeatureManager.getDicomDefaultCharset());
        createQuery(ds);
    }

    public boolean useImportButton()
    {
        return true;
    }

    public boolean allowQueryParameters()
    {
        // Query filter fields are not offered, so the default query over everything is the only
        // one run.
        return false;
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

    public void setFolder(String folder)
    {
        mFolderPath = folder;
    }

    public String getFolder()
    {
        return mFolderPath;
    }

    public boolean isOK()
    {
        // Existence on disk is not checked here, unlike the CD dialog; a path that is set and
        // non-empty is enough.
        if ((mFolderPath != null) && (mFolderPath.length() > 0))
        {
            return true;
        }
        return false;
    }

    public void closeDialog()
    {
        mFolderPath = null;
        super.closeDialog();
    }

    public synchronized boolean getAutoClose()
    {
        // Auto-close is its own preference, separate from the CD import and retrieve settings.
        return OVPreferences.getAutoCloseOnFolderImport();
    }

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
        OVPreferences.setAutoCloseOnFolderImport(autoClose);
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
        return OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
    }
}
