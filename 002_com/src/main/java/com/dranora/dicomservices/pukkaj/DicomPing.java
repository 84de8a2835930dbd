/*
 * Checks whether a DICOM server answers by opening a socket to its address and port, requesting an
 * association for the Verification SOP class, and pinging before releasing. ping wraps doPing and
 * can try once more. Each attempt uses its own socket, which is closed in every case, and any
 * exception is logged and reported as a failed ping rather than thrown.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.net.Socket;

import ncase.dicom.DicomPDU;
import ncase.dicom.DicomServiceManager;

abstract class DicomPing {
    
    /**
     *  ping the connected server.
     *  
     *  @param callingAE long format AE title of the caller.
     *  @param connect OVDicomConnection which specifies the server to connect to.
     *  @param pingTwice ping the server twice if the first check fails. 
     *  @return boolean connected or not.
     */
    public static boolean ping(final String callingAE, final OVDicomConnection connect, final boolean pingTwice){
        boolean pingedOK = false;
        // With pingTwice false, or when the first attempt succeeds, doPing runs once; a second
        // attempt opens a fresh connection.
        pingedOK = doPing(callingAE, connect);
        if(pingTwice && !pingedOK){
            pingedOK = doPing(callingAE, connect);
        }        
        return pingedOK; 
    }

    private static boolean doPing(final String callingAE, final OVDicomConnection connect){
        boolean pingedOK = false;
        Socket s = null;
        try {
            s = new Socket(connect.getIPAddress(), connect.getPort());
            DicomServiceManager sm = new DicomServiceManager(s, false);
            sm.setDebug(DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_NETWORK));
               
            DicomPDU pdu = new DicomPDU(1, callingAE, connect.getAETitle());
            // Verification SOP class
            pdu.setAbstractSyntax("1.2.840.10008.1.1");
            // The ping, the read of the reply object and the release run only when associate
            // returns false; otherwise pingedOK stays false.
            if (!sm.associate(pdu)) {
                DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "DicomPing: Sent");
                sm.ping();
                DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "DicomPing: Received OK");
                // An exception in any of these calls skips the assignment below, so the attempt
                // counts as successful only after release returns.
                sm.readServiceObject();
                sm.release();                    
                pingedOK = true;
            }               
        } catch (Exception ex) { 
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "DicomPing: Failed exception:-" + ex.toString());
        } finally {
            // s is null when the Socket constructor itself failed, so there is nothing to close.
            if (s != null) {
                try {
                    s.close();
                } catch (Exception closeEx) {
                    DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "DicomPing: Close exception:-" + closeEx.toString());
                }
            }
        }    
        return pingedOK;
    }

}
