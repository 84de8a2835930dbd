/*
 * Lists deformity animators in a wizards control panel by turning incoming wizard statuses into
 * animator statuses before the base class adds them. For each status, addWizards checks the
 * right-side wizard and then the left-side wizard, and for each one that is an
 * AbstractDeformityPlanner with a non-null animator status it passes that animator status on. Both
 * wizard-list lookups read deformity planners from the planning stage rather than from the stage
 * this panel is built with. The remaining overrides return fixed settings to the base class.
 */
package com.dranora.ortho.gui.editors.basicview.reduction;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.series.DeformityPlannerList;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WizardsList;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorStatus;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Control panel listing the deformity animators of the deformity planners.
 */
public class DeformityAnimatorsControlPanel extends WizardsControlPanel {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.reduction.ResBundle");
    private static final String ADD_BUTTON_TEXT = mResBundle.getString("more_deformity_animators");

    /**
     * @param procedureData procedure data
     * @param stageId workflow stage
     * @param helpListener help listener
     */
    public DeformityAnimatorsControlPanel(ProcedureData procedureData, WorkflowStage stageId, MouseListener helpListener) {
        // Takes the title from the "deformity_animators" resource key and delegates to the
        // four-argument constructor.
        this(procedureData, mResBundle.getString("deformity_animators"), stageId, helpListener);
    }

    /**
     * @param procedureData procedure data
     * @param stageId workflow stage
     * @param helpListener help listener
     * @param localTitle local title text
     */
    public DeformityAnimatorsControlPanel(ProcedureData procedureData, String localTitle, WorkflowStage stageId, MouseListener helpListener) {
        // The fourth superclass argument is fixed at false for every instance.
        super(procedureData, localTitle, stageId, false, helpListener);
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel#allowAutoAddWizards()
     */
    @Override
    protected boolean allowAutoAddWizards() {
        return true;
    }

    @Override
    protected String getAddButtonText() {
        return ADD_BUTTON_TEXT;
    }

    @Override
    protected WizardsList getAllWizardList(TemplatingView templatingView) {
        // Builds a fresh DeformityPlannerList keyed to PlanningPanel.STAGE_ID, whereas
        // getWizardList asks the procedure data for its list; both read planners from the planning
        // stage.
        return new DeformityPlannerList(templatingView, PlanningPanel.STAGE_ID);
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel#getWizardList(TemplatingView)
     */
    @Override
    protected WizardsList getWizardList(TemplatingView templatingView) {
        return getProcedureData().getDeformityPlannerList(templatingView, PlanningPanel.STAGE_ID);
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel#getCommandControlPanelClasses()
     */
    @Override
    protected List<Class> getCommandControlPanelClasses() {
        return DISABLE_COMMAND_CONTROL_PANEL_CLASSES;
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel#getNumberWizardsBeforeScroll()
     */
    @Override
    protected int getNumberWizardsBeforeScroll() {
        return 0;
    }

    @Override
    protected boolean isWizardSingleInstance() {
        return false;
    }

    @Override
    protected JPopupMenu getAddWizardsMenu() {
        return DISABLE_POPUP_MENU;
    }

    @Override
    protected int addWizards(List<WizardStatus> stauses) {
        // Collected per status, right before left; e.g. statuses A (right planner with animator,
        // left null) and B (planners with animators on both sides) give [A-right, B-right,
        // B-left].
        List<WizardStatus> animators = new ArrayList<WizardStatus>();
        for (WizardStatus wizardStatus : stauses) {
            // A null wizard fails the instanceof test, so a missing side is skipped without a null
            // check.
            Wizard wizard = wizardStatus.getWizard(MeasurementLaterality.RIGHT);
            if (wizard instanceof AbstractDeformityPlanner) {
                DeformityAnimatorStatus animatorStatus = ((AbstractDeformityPlanner)wizard).getAnimatorStatus();
                // Planners that have no animator status are dropped, not passed on as nulls.
                if (animatorStatus != null) {
                    animators.add(animatorStatus);
                }
            }
            
            wizard = wizardStatus.getWizard(MeasurementLaterality.LEFT);
            if (wizard instanceof AbstractDeformityPlanner) {
                DeformityAnimatorStatus animatorStatus = ((AbstractDeformityPlanner)wizard).getAnimatorStatus();
                if (animatorStatus != null) {
                    animators.add(animatorStatus);
                }
            }
        }
        // Returns the superclass result for the filtered list; if no planner has an animator, an
        // empty list is passed.
        return super.addWizards(animators);
    }
}
