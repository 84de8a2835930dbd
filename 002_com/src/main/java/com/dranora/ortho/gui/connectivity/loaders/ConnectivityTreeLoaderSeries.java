/*
 * Requests the series of a study and refreshes the study node on a worker thread. loadEntries
 * titles a new progress list with the study's ID name, marks it not started, clears the node's
 * children, gets the response from the connection's requestSeries for the node's data object, and
 * starts a worker thread on it. The worker ignores the patient collection it is handed and calls
 * the node's populateSeries instead, returning that result to the inherited thread logic.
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
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivityStudyNode;

import java.util.Collection;

/**
 * Loads the series associated with a study.
 * 
 */
public class ConnectivityTreeLoaderSeries extends ConnectivityTreeLoader<ConnectivityStudyNode> {
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.loaders.ResBundle");  

    public ConnectivityTreeLoaderSeries(ConnectivityConnection connection, MTLProgressUIManager progressMgr) {
        super(connection, progressMgr);
    }

    public void loadEntries(ConnectivityStudyNode node) {
        // The study's ID name is wrapped as an I18NString argument to fill in the Receiving_Series
        // message.
        MTLProgressUIList progressUI = getProgressManager().createNewProgressList(mResBundle.getString("Receiving_Series", new I18NString[]{I18NString.getI18NString(node.getIDName())}));
        progressUI.updateStatus(MTLStatus.NOT_STARTED, mResBundle.getString("NotStarted"));
        // Clearing happens before the request is made, so old series children are gone before
        // populateSeries runs.
        node.removeAllChildren();
        RequestDataResponse rdr = this.getConnection().requestSeries(node.getDataObject());
        ConnectivityLoader.ConnectivityThread thread = new ConnectivityNodeSeriesLoaderThread(node, rdr, progressUI);
        thread.start();
    }
    
    
    /**
     * Asynchronously loads the series.
     */
    public static class ConnectivityNodeSeriesLoaderThread extends ConnectivityTreeLoader.ConnectivityTreeLoaderThread {

        private ConnectivityStudyNode mNode;
        
        public ConnectivityNodeSeriesLoaderThread(ConnectivityStudyNode studyNode, RequestDataResponse rdr, MTLProgressUIList progressUI) {
            super(rdr, progressUI);
            mNode = studyNode;
        }

        @Override
        protected String getIDName() {
            return mNode.getIDName();
        }
        
        @Override
        protected boolean receivedPatients(Collection<PatientDAO> patients) {
            return mNode.populateSeries();
        }
    }

}
