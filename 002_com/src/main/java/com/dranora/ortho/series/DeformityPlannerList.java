/*
 * Holds the deformity planner statuses for a templating view and workflow stage: each constructor
 * gets planner descriptors from DeformityPlannerRegistry and passes them, with the view and stage,
 * to addWizardStatuses, while addWizardStatus admits only DeformityPlannerStatus instances.
 */
package com.dranora.ortho.series;

import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerStatus;

public class DeformityPlannerList extends WizardsList
{
	public DeformityPlannerList(TemplatingView templatingView, WorkflowStage stage)
	{
		// Descriptors are chosen by the view's species type alone.
		WizardDescriptor[] plannerDescriptors = DeformityPlannerRegistry.getAppropriateDescriptors(templatingView.getSpeciesType());
		addWizardStatuses(plannerDescriptors, templatingView, stage);
	}
	
	public DeformityPlannerList(UserSelection userSelection, TemplatingView templatingView, WorkflowStage stage)
	{
		// This lookup also takes the user's selection, the current X-ray view and the stage into
		// account.
		DeformityPlannerRegistry.DeformityPlannerDescriptor[] plannerDescriptors = DeformityPlannerRegistry.getAppropriateDescriptors(templatingView.getSpeciesType(), userSelection, templatingView.getCurrentXrayView(), stage);
		addWizardStatuses(plannerDescriptors, templatingView, stage);
	}
	
	public WizardStatus addWizardStatus(WizardStatus wizardStatus)
	{
		if ( wizardStatus instanceof DeformityPlannerStatus )
		{
			return super.addWizardStatus(wizardStatus);
		}
		// A null status also fails the instanceof test and is rejected here.
		throw new IllegalArgumentException("DeformityPlannerList.addWizardStatuses() You can only add DeformityPlannerStatuses to this list");			
	}
}
