package com.dranora.orthovet.gui.editors.basicview.planning;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.planning.DeformityPlannersControlPanel;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.event.MouseListener;

/**
 * Control panel for the saw blade planners.
 */
public class SawBladePlannersControlPanelVET extends DeformityPlannersControlPanel {
    /**
     * The resource bundle for this <tt>SawBladePlannersControlPanelVET</tt> object
     */
    private static final OVResourceBundle mResBundle
        = OVResourceBundle.getBundle("com.dranora.orthovet.gui.editors.basicview.planning.ResBundle");
    
    /** The text for the button to add additional planners **/
    private static final String ADD_BUTTON_TEXT = mResBundle.getString("more_saw_blade_planners");
    
    /**
     * Constructor.  Calls super's <tt>DeformityPlannersControlPanel()</tt> constructor
     * with the saw blade planners title.
     *
     * @param   procedureData   <tt>ProcedureData</tt> object containing data required for initialization
     * @param   workflowStage   <tt>WorkflowStage</tt> that this editor represents
     * @param   helpTrigger     <tt>MouseListener</tt> that listens for clicks on the help icon
     */
    public SawBladePlannersControlPanelVET(ProcedureData procedureData, WorkflowStage workflowStage, MouseListener helpTrigger) {
        // The title comes from this package's bundle, so every instance gets the same heading. The
        // workflow stage and help listener are passed to the superclass unchanged. Both bundle
        // keys are looked up once, when the class loads.
        super(procedureData, mResBundle.getString("saw_blade_planners"), workflowStage, helpTrigger);
    }
}
