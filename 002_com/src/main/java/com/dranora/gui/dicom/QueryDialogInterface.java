/*
 * Contract each query dialog variant fulfils for the shared dialog: window placement and title,
 * help context, data-source setup, which buttons and checks apply, auto-close preference,
 * remembered connection and retrieve hooks.
 */
package com.dranora.gui.dicom;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.Rectangle;

public interface QueryDialogInterface
{
    public Rectangle getWindowLocation();

    public void setWindowLocation();

    public String getWindowTitle();

    public HelpContext getHelpContext();

    public void setupDataSource(OVDicomConnection connection);

    public boolean useImportButton();

    public boolean allowQueryParameters();

    public boolean warnIfNoQueryFilters();

    public boolean doImporting();

    public boolean allowDeleteAfterImport();

    public void closeDialog();

    public boolean getAutoClose();

    public String getLastQueryConnection();

    public boolean doAutoClose();

    public void setAutoClose(boolean autoClose);

    public void setLastQueryConnection(String connectName);

    /**
     * enableRetrieve and resetRetrieve form a pair around a retrieve; an implementation may make
     * both do nothing.
     */
    public void enableRetrieve();

    public void resetRetrieve();

    public boolean supportsMultipleSources();

    public OVDicomConnectionList getConnectionList();
}
