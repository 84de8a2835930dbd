/*
 * Runs the DICOM sender as a loop that keeps the outgoing service started and restarts it when
 * relevant preferences change. run quits the application if a sender already appears to run on the
 * configured port. It then repeatedly reloads preferences, processes worklist status files and
 * waits on a private lock. checkPrefs restarts outgoing when prefsChanged reports a new local AE
 * title, compression setting or store-capable connection, or when no sender is running. Retries
 * are limited only until outgoing first reports ready; after that the loop has no exit of its own.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomSender;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;

import java.util.Map;
import java.util.TreeMap;

class DicomSender implements OVDicomSender{
    /**
     * Seconds waited per pass while outgoing is ready, or after it has once been ready.
     */
    private static final int TIMEOUT_CHECK_TIME = 5; //seconds
    private final Object mLock = new Object();
    /**
     * Last seen store-capable connections, keyed by name; a later connection with the same name
     * replaces an earlier one.
     */
    private Map<String, OVDicomConnection> mConnectMap = new TreeMap<String, OVDicomConnection>();
    private String savedOutgoingLocalAETitle = "";
    private boolean savedCompression = false;
    
    public void run(){         
        DicomOutgoing outgoing = DicomOutgoing.getDicomOutgoing();
        if(outgoing.alreadyRunning(OVFeatureManager.getDicomSenderPort())){
            Log.reportError("Failed to start sender application - a sender appears to be already running");
            Environment.quit(false, true);                
        }     
        boolean started = false;  
        OVPreferences.releasePrefs();
        int maxRetries = 0;
        // Starting at the timeout makes the first pass check preferences at once. lastCheckTime
        // counts seconds waited, adding 1 per pass before start and 5 after. For example, with a
        // timeout of 30 the preferences are rechecked after six 5-second waits.
        int lastCheckTime = OVFeatureManager.getDicomSenderPrefsCheckTimeout();
        // Before the first ready state the loop runs at most the maximum retries plus one passes.
        // A ready pass resets maxRetries to 0, which the finally block then raises to 1.
        while(started || maxRetries <= OVFeatureManager.getDicomSenderMaxRetries()){
            try{ 
                if(lastCheckTime >= OVFeatureManager.getDicomSenderPrefsCheckTimeout()){
                    checkPrefs(outgoing);
                    lastCheckTime = 0;
                }   
                //process any existing worklist status files
                DicomOutgoing.checkWorklistStatusFiles();
                if(outgoing.isReady()){
                    synchronized(mLock){
                        mLock.wait(TIMEOUT_CHECK_TIME * 1000L);
                        lastCheckTime += TIMEOUT_CHECK_TIME;
                        maxRetries = 0;
                        started = true;
                    }
                }
                else if(!started){
                    synchronized(mLock){
                        mLock.wait(1000L);
                        lastCheckTime++;
                    }
                }
                else{
                    synchronized(mLock){
                        mLock.wait(TIMEOUT_CHECK_TIME * 1000L);
                        lastCheckTime += TIMEOUT_CHECK_TIME;
                    }
                }
            }
            catch(InterruptedException ex){                
            }
            catch(Exception ex){
                // Clearing the saved title makes the next preferences check see a change when a
                // title is configured, so outgoing is started again.
                savedOutgoingLocalAETitle = "";
                if(maxRetries == 0){
                    Log.reportError("Exception in sender application:-"+ex);
                }
            }  
            finally{
                OVPreferences.releasePrefs();
                maxRetries++;
            }
        }
        
        Log.reportError("Failed to start sender application after multiple retries");
        Environment.quit(false, true);
    }

    private void checkPrefs(final DicomOutgoing outgoing){
        try {
            new OVPreferences(false);
            OVPreferences.synchroniseGlobalPrefs();
            // An IllegalStateException from these calls skips the release below; the finally block
            // in run still performs it.
            if(prefsChanged() || !outgoing.alreadyRunning(OVFeatureManager.getDicomSenderPort())){
                outgoing.start();            
            }           
            OVPreferences.releasePrefs();  
        } catch (IllegalStateException ex) {
            Log.reportError("Failed to start sender application as preferences are not setup correctly or servers not running.");
        }        
    }

    private boolean prefsChanged(){
        boolean prefsChanged = false;        
        if(!savedOutgoingLocalAETitle.equals(OVPreferences.getDicomOutgoingLocalConnection().getAETitle()) ||
                savedCompression != OVPreferences.getDicomOutgoingCompress()){
            savedOutgoingLocalAETitle = OVPreferences.getDicomOutgoingLocalConnection().getAETitle();
            savedCompression = OVPreferences.getDicomOutgoingCompress();
            prefsChanged = true;
        }
        // Connections are compared, and the map refreshed, only when title and compression are
        // unchanged. After a change to those, the map keeps its old entries until a later check.
        if(!prefsChanged){
            OVDicomConnectionList connectList = OVPreferences.getDicomConnections(); 
            for(OVDicomConnection connect : connectList.getConnections()){
                if(connect.getType().canDoStore() && prefsChangedConnection(connect)){
                    prefsChanged = true;
                    break;
                }        
            }
            if(prefsChanged){
                mConnectMap.clear();
                for(OVDicomConnection connect : connectList.getConnections()){
                    if(connect.getType().canDoStore()){
                        mConnectMap.put(connect.getName(), connect);     
                    }                
                }   
            }
        }    
    
        return prefsChanged;
    }

    private boolean prefsChangedConnection(final OVDicomConnection connect){
        boolean prefsChanged = true;
        // A name not yet in the map, or a connection not equal to the stored one, counts as
        // changed.
        if(mConnectMap.containsKey(connect.getName())){
            if(connect.equals(mConnectMap.get(connect.getName()))){
                prefsChanged = false;
            }
        }      
        return prefsChanged;
    }

}
