/*
 * Sends every resource expanded from a series' storage folder to one DICOM connection through the
 * shared outgoing DICOM service. Reports and images are always saved as DICOM, renaming is never
 * requested, and deletion of the local copy is requested only after a send has succeeded.
 */
package com.dranora.ortho.series.transfer;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;

public class DicomTransfer extends SeriesTransfer
{

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.transfer.ResBundle");
    
    private OVDicomConnection mConnection;
    /**
     * Read by deleteSeriesOnCompletion, so it reflects only the most recent doTransfer call.
     */
    private boolean mTransferOK = false;
    

    public DicomTransfer(OVDicomConnection connection)
    {
        mConnection = connection;
    }
    
    public String getTransferMessage()
    {
        return mResBundle.getString(
                "Dicom_Transfer_Dialog_Message", 
                new I18NString[] { I18NString.getI18NString(OVDicomServiceUtils.getConnectionDisplayName(mConnection)) });

    }
    
    public boolean isEnabled()
    {
        // Transfer is disabled only when constructed with the NO_CONNECTION constant.
        return mConnection != OVDicomConnection.NO_CONNECTION;
    }

    public void doTransfer(Series series) throws TransferFailedException
    {
        OVDicomOutgoing dicomOutBox = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
        RemoteResource examFolder   = series.getStorage().getSeriesPath();
        
        RemoteResource[] files = examFolder.expandResource(false, true);

        // Cleared before sending so that a failed attempt after an earlier success does not leave
        // deletion enabled.
        mTransferOK = false;
        if (! dicomOutBox.sendFiles(mConnection, files))
        {
            // The user message names the exam ID, while the technical message names the local
            // folder that was being sent.
            String message = mResBundle.getString("Failed_to_send", I18NString.getI18NString(series.getStorage().getExamID()));
            throw new TransferFailedException(
                "DicomTransfer.doTransfer() Files not sent from " + examFolder.getFile() + "!",
                I18NString.getI18NString(message));
        }
	mTransferOK = true;
    }

    public SaveType getReportSaveType(RemoteResource folder)
    {
        return DataTransfer.SAVE_DICOM;
    }

    public SaveType getImageSaveType(RemoteResource folder)
    {
        return DataTransfer.SAVE_DICOM;
    }

    public boolean deleteSeriesOnCompletion(Series ser)
    {
        return mTransferOK;
    }

    public boolean renameSeriesOnCompletion(Series ser)
    {
        return false;
    }
    
} // End com.dranora.ortho.series.transfer.DicomTransfer
