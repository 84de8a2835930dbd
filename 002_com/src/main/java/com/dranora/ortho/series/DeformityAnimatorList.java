/*
 * Restricts a WizardsList to DeformityAnimatorStatus entries: addWizardStatus hands those to the
 * superclass and throws IllegalArgumentException for any other status.
 */
package com.dranora.ortho.series;

import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorStatus;

public class DeformityAnimatorList extends WizardsList
{
	public WizardStatus addWizardStatus(WizardStatus wizardStatus)
	{
		if ( wizardStatus instanceof DeformityAnimatorStatus )
		{
			return super.addWizardStatus(wizardStatus);
		}
		// A null status also fails the instanceof test and ends here.
		throw new IllegalArgumentException("DeformityAnimatorList.addWizardStatuses() You can only add DeformityAnimatorStatues to this list");			
	}
}
