/*
 * Builds the connectivity results view and passes requests between its parts and the enclosing
 * ConnectivityPanel. A toolbar and a query panel sit fixed at the top, and the results tree sits
 * below them. A query from the query panel runs on the tree model, and then the model is reloaded.
 * Tree selection is kept in mSelectedPaths and turns the toolbar's open and retrieve buttons on or
 * off. retrieveSelected turns that kept selection into ConnectivityImage objects on a worker
 * thread and hands them to the ConnectivityPanel.
 */
package com.dranora.ortho.gui.connectivity.panels.results;

import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.patientdao.PatientDataObject;
import com.pellarix.patientdao.SeriesDAO;
import com.pellarix.patientdao.StudyDAO;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.gui.connectivity.action.results.ConnectivityResultsActionSet;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryPanel;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeListener;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeModel;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTreeSystem;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityConnectionPreferences;
import com.dranora.ortho.gui.connectivity.toolbar.ConnectivityResultsToolbar;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ConnectivityResultsPanel extends JPanel {
    
    
    /** The connectivity panel containing this panel. */
    private ConnectivityPanel mConnectivityPanel;

    /** The Toolbar. */
    private ConnectivityResultsToolbar mToolbar;

    /** The query panel. */
    private ConnectivityQueryPanel mQueryPanel;

    /** The results tree. */
    private ConnectivityTreeSystem mResultsPanel;

    /** The query fields. */
    private Set<ConnectivityQueryFields> mQueryFields;


    /** The model controlling the results tree. */
    private ConnectivityTreeModel mResultsModel;

    /** The rows selected in the results tree; null when none. */
    private TreePath[] mSelectedPaths;

    /**
     * Instantiates a new ConnectivityResultsPanel.
     * 
     * @param connectionPanel the ConnectivityPanel containing this panel
     * @param uiManager the {@link MTLProgressUIManager} object
     */
    public ConnectivityResultsPanel(ConnectivityPanel connectionPanel,
            MTLProgressUIManager uiManager) {

        // Stored first, because the query panel built below calls getPreferences during its
        // construction, and getPreferences reads this field.
        mConnectivityPanel = connectionPanel;
        setLayout(new BorderLayout());
        setBorder(OVBorderFactory.createEmptyBorder());
        MTLVerticalFlowPanel vertPanel = new MTLVerticalFlowPanel(
                "ConnectivityPanel");

        ConnectivityTreeListener listener = new ConnectivityTreeListener(
                mConnectivityPanel);

        // The model must exist before the query panel is built: on a fast connection the query
        // panel's constructor calls performQuery at once, and performQuery uses this model.
        mResultsModel = new ConnectivityTreeModel(mConnectivityPanel.getConnection(),
                uiManager, listener);

        mResultsPanel = new ConnectivityTreeSystem(mResultsModel);

        // The toolbar's action set is built around this panel, so its actions call back into this
        // object.
        mToolbar = new ConnectivityResultsToolbar(new ConnectivityResultsActionSet(this),
                mConnectivityPanel.getPreferences());

        mQueryPanel = new ConnectivityQueryPanel(this, mConnectivityPanel.getConnection());

        vertPanel.add(mToolbar, VFPosition.TOP, VFMode.FIXED);
        vertPanel.add(mQueryPanel, VFPosition.TOP, VFMode.FIXED);
        // The tree is the only ADAPTIVE member; the toolbar and query panel are both FIXED at the
        // top, with the toolbar added first.
        vertPanel.add(mResultsPanel, VFPosition.BOTTOM, VFMode.ADAPTIVE);

        add(vertPanel, BorderLayout.CENTER);

        // The toolbar's open and retrieve buttons act on the selected rows.
        addSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // getSelectionPaths gives null rather than an empty array when nothing is
                // selected, so null disables both button groups; retrieveSelected later reads this
                // same field.
                mSelectedPaths = ((TreeSelectionModel) e.getSource()).getSelectionPaths();
                mToolbar.setOpenButtonEnabled(mSelectedPaths != null);
                mToolbar.setRetreiveButtonsEnabled(mSelectedPaths != null);
            }
        });

    }



    /**
     * Delegates to the tree; the constructor registers its button-enabling listener through here,
     * and any listener added later sees the same events.
     */
    public void addSelectionListener(TreeSelectionListener listener) {
        mResultsPanel.addSelectionListener(listener);
    }
    
    public ConnectivityConnectionPreferences getPreferences() {
        return mConnectivityPanel.getPreferences();
    }
    
    /**
     * Runs the query on the tree model and then calls reload, in that order; the query panel calls
     * this, once from its own constructor on a fast connection.
     */
    public void performQuery(Set<ConnectivityQueryFields> fields) {
        mResultsModel.performQuery(fields);
        mResultsModel.reload();
    }
    
    /**
     * Hands the images of the selected patients, studies and series to the connectivity panel, as
     * the image panel does with its images. Images not yet known are requested first, off the
     * event thread.
     */
    public void retrieveSelected(final ConnectivityRetrievalMode mode) {
        // The selection is copied into a list here, on the caller's thread, so the worker gets a
        // fixed list. With no selection the list stays empty, and the worker hands on nothing.
        final List<PatientDataObject> selected = new ArrayList<PatientDataObject>();
        for (int i = 0; mSelectedPaths != null && i < mSelectedPaths.length; i++) {
            Object node = mSelectedPaths[i].getLastPathComponent();
            // Only rows whose node is a DefaultMutableTreeNode holding a PatientDataObject count;
            // every other row is skipped.
            if (node instanceof DefaultMutableTreeNode
                    && ((DefaultMutableTreeNode) node).getUserObject() instanceof PatientDataObject) {
                selected.add((PatientDataObject) ((DefaultMutableTreeNode) node).getUserObject());
            }
        }
        new Thread(new Runnable() {
            public void run() {
                Collection<ConnectivityImage> images = new ArrayList<ConnectivityImage>();
                try {
                    for (PatientDataObject object : selected) {
                        // Each object's images are requested and waited for, with a limit of
                        // 60000, before addImages walks it. Objects are therefore handled one at a
                        // time in selection order.
                        mConnectivityPanel.getConnection().requestImages(object).waitUntilDone(60000);
                        addImages(object, images);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the worker without handing over any images, including
                    // those already gathered for earlier objects.
                    return;
                }
                // Only a non-empty collection reaches the ConnectivityPanel.
                if (!images.isEmpty()) {
                    mConnectivityPanel.retrieveImages(images, mode);
                }
            }
        }, "ConnectivityRetrieveSelected").start();
    }

    /**
     * Walks down the hierarchy: a patient recurses into its studies, a study into its series, and
     * a series adds one ConnectivityImage per ImageDAO. For example, a patient with 2 studies of 3
     * series of 4 images each adds 24 images. Any other kind of PatientDataObject adds nothing.
     */
    private static void addImages(PatientDataObject object, Collection<ConnectivityImage> images) {
        if (object instanceof PatientDAO) {
            for (StudyDAO study : ((PatientDAO) object).getStudyDAOs()) {
                addImages(study, images);
            }
        } else if (object instanceof StudyDAO) {
            for (SeriesDAO series : ((StudyDAO) object).getSeriesDAOs()) {
                addImages(series, images);
            }
        } else if (object instanceof SeriesDAO) {
            for (ImageDAO image : ((SeriesDAO) object).getImageDAOs()) {
                images.add(new ConnectivityImage(image));
            }
        }
    }

    /**
     * Clears the ConnectivityPanel's query first, then the tree model's.
     */
    public void clearQuery() {
        mConnectivityPanel.clearQuery();
        mResultsModel.clearQuery();
    }

}
