/*
 * Tracks deformity planner wizards for a view and workflow stage on top of WizardStatus. When a
 * laterality entry is created, its planner is sent to the back of the display order before the
 * entry is stored. To find a planner again, it scans the view's planners for one whose id and
 * laterality both match.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.DisplayOrder;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;

import java.util.Iterator;

/**
 * DeformityPlannerStatus is used to manage DeformityPlanner wizards.
 * It moves each wizard to the back when its laterality status is created.
 */
public class DeformityPlannerStatus extends WizardStatus {

    public DeformityPlannerStatus(WizardDescriptor descriptor,
                              TemplatingView view,
                              WorkflowStage workflowStage) {
        super(descriptor, view, workflowStage);
    }

    public DeformityPlannerStatus() {
    }

    /**
     * The display order changes before the entry is stored, so every planner this status records
     * already sits behind other items.
     */
    protected void createWizardLateralityStatus(WizardLateralityStatus status, MeasurementLaterality laterality) {
        status.getWizard().changeDisplayOrder(DisplayOrder.TO_BACK);
        putWizardStatus(laterality, status);
    }

    /**
     * Returns the first planner that matches on both id and laterality, or null if none does.
     * Because both must match, a left and a right planner can share one id and still be found
     * separately.
     */
    @Override
    protected Wizard searchTemplatingViewForWizard(TemplatingView view, int wizardID, MeasurementLaterality laterality) {
        Wizard foundWizard = null;
        Iterator<AbstractDeformityPlanner> i = view.getDeformityPlannerIterator();
        while (i.hasNext()) {
            AbstractDeformityPlanner wiz = i.next();
            if (wiz.getID() == wizardID && wiz.getLaterality() == laterality) {
                foundWizard = wiz;
                break;
            }
        }
        return foundWizard;
    }

    @Override
    public int getArchiveKey() {
        return DranoRaArchivable.PROCEDURE_DATA_DEFORMITY_PLANNER_STATUS;
    }
}
