/*
 * Opens the shared query/retrieve dialog after checking that query preferences are set up. When
 * there is at most one query connection, it also checks that the remote query server answers a
 * ping. The dialog is kept in a static field between calls. Any failed check or exception shows an
 * error message, disposes the dialog and clears the field, so the next call builds a new one.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.dicom.QueryRetrieveDialog;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.preferences.OVPreferences;

/**
 * This class provides dicom query retrieve functionality for the DranoRa application.
 */ 
class DicomQueryRetrieve {
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.dicomservices.pukkaj.ResBundle");
    /**
     * Non-null only while the last show call succeeded; later calls reuse it.
     */
    private static QueryRetrieveDialog mDialog =  null;
    
    public DicomQueryRetrieve(){   
    }
    
     /**
     * Show the retrieve dialog.
     * If dialog already created then just show it again.
     * Returns OV call status indicating if the dialog launch succeeded.
     * @return boolean
     */    
    public static boolean show() {
        if (mDialog==null){
            mDialog = new QueryRetrieveDialog();
        }
        try {
            if(DicomServiceUtils.queryPrefsSetupOK()){  
                OVDicomConnectionList list = OVPreferences.getDicomConnections();
                OVDicomConnection connect = OVPreferences.getDicomQueryConnection();
                // With two or more query connections the ping is skipped and the dialog opens.
                // With at most one, the query connection is pinged, twice if needed, using the
                // local query AE title as the caller.
                if(list.getNumQueryConnections()<=1 && !DicomPing.ping(OVPreferences.getDicomQueryLocalConnection().getAETitle(), connect, true)){
                    OVDialogFactory.showMessage(mResBundle.getString("remote_query_server_not_connected"),OVDialogType.ERROR);              
                    mDialog.dispose();
                    mDialog = null;
                }
                else{              
                    mDialog.setVisible(true);
                }
            }
            else{
                OVDialogFactory.showMessage(mResBundle.getString("setup_prefs"),OVDialogType.ERROR);
                mDialog.dispose();
                mDialog = null;
            }
        } catch (Exception ex) {
            OVDialogFactory.showMessage(mResBundle.getString("start_server"),OVDialogType.ERROR);
            mDialog.dispose();
            mDialog = null;
        }
        return (mDialog!=null); 
    }
       
}
