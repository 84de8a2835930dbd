/*
 * Requests the studies of a patient and refreshes the patient node on a worker thread. The flow
 * matches the other tree loaders: a progress list titled with the patient's ID name is created and
 * set to not started, the node's children are removed, requestStudies is called for the node's
 * data object, and a worker thread is started with that response. When the worker receives data it
 * disregards the patient collection and calls the node's populateStudies, passing its boolean back
 * to the inherited thread logic.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.swing.progress.MTLProgressUIList;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivityPatientNode;

import java.util.Collection;

/**
 * Loads the studies associated with a patient.
 */
public class ConnectivityTreeLoaderStudy extends ConnectivityTreeLoader<ConnectivityPatientNode> {
    
    /**
     * Same resource bundle as the sibling loaders, held once per class.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");  

    public ConnectivityTreeLoaderStudy(ConnectivityConnection connection, MTLProgressUIManager progressMgr) {
        super(connection, progressMgr);
    }

    public void loadEntries(ConnectivityPatientNode node) {
        MTLProgressUIList progressUI = getProgressManager().createNewProgressList(mResBundle.getString("Receiving_Studies", new I18NString[]{I18NString.getI18NString(node.getIDName())}));
        progressUI.updateStatus(MTLStatus.NOT_STARTED, mResBundle.getString("NotStarted"));
        node.removeAllChildren();
        RequestDataResponse rdr = this.getConnection().requestStudies(node.getDataObject());
        // The thread is started at once, so loadEntries returns without waiting for the studies to
        // arrive.
        ConnectivityLoader.ConnectivityThread thread = new ConnectivityNodeStudiesLoaderThread(node, rdr, progressUI);
        thread.start();
    }
    
    
    /**
     * Asynchronously loads a list of studies.
     */
    public static class ConnectivityNodeStudiesLoaderThread extends ConnectivityTreeLoader.ConnectivityTreeLoaderThread {

        private ConnectivityPatientNode mNode;
        
        public ConnectivityNodeStudiesLoaderThread(ConnectivityPatientNode patientNode, RequestDataResponse rdr, MTLProgressUIList progressUI) {
            super(rdr, progressUI);
            mNode = patientNode;
        }

        @Override
        protected String getIDName() {
            return mNode.getIDName();
        }
        
        @Override
        protected boolean receivedPatients(Collection<PatientDAO> patients) {
            return mNode.populateStudies();
        }
    }

}
