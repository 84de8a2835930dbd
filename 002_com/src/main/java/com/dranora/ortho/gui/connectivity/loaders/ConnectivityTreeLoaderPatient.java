/*
 * Fetches the patients matching a root node's query and fills that node with them on a worker
 * thread. loadEntries creates a progress list marked not started, empties the node, asks the
 * connection for the query response, and passes the response and progress list to a worker thread
 * that it starts at once. The worker reports the node's name through getIDName and hands each
 * batch of received patients to the node's addPatients, whose result goes back to the inherited
 * thread logic.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivityRootNode;

import java.util.Collection;

/**
 * Loads the list of patients returned from a patient query.
 * 
 */
public class ConnectivityTreeLoaderPatient extends ConnectivityTreeLoader<ConnectivityRootNode> {
    
    /**
     * Shared by all instances; it supplies the localized progress titles and status text.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");  

    public ConnectivityTreeLoaderPatient(ConnectivityConnection connection, MTLProgressUIManager progressMgr) {
        super(connection, progressMgr);
    }

    public void loadEntries(ConnectivityRootNode node) {
        MTLProgressUIList progressUI = getProgressManager().createNewProgressList(mResBundle.getString("Receiving_Patients"));
        progressUI.updateStatus(MTLStatus.NOT_STARTED, mResBundle.getString("NotStarted"));
        // Children are removed before the worker starts, so patients from an earlier load are not
        // mixed with the new results.
        node.removeAllChildren();
        RequestDataResponse rdr = this.getConnection().performQuery(node.getQueryFields());
        ConnectivityLoader.ConnectivityThread thread = new ConnectivityNodePatientLoaderThread(node, rdr, progressUI);
        thread.start();
    }
    
    
    /**
     * Asynchronously loads a list of patients.
     */
    private static class ConnectivityNodePatientLoaderThread extends ConnectivityTreeLoader.ConnectivityTreeLoaderThread {

        private ConnectivityRootNode mNode;
        
        public ConnectivityNodePatientLoaderThread(ConnectivityRootNode node, RequestDataResponse rdr, MTLProgressUIList progressUI) {
            super(rdr, progressUI);
            mNode = node;
        }

        @Override
        protected String getIDName() {
            return mNode.getIDName();
        }
        
        @Override
        protected boolean receivedPatients(Collection<PatientDAO> patients) {
            return mNode.addPatients(patients);
        }
    }

}
