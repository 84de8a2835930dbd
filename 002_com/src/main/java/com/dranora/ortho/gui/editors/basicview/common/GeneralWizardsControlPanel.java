/*
 * Builds a wizards panel for one workflow stage. The panel lists the procedure's wizards for the
 * current view and offers an "add more" popup drawn from all wizards of that stage, grouped by
 * body area. Automatic creation of wizard items is off, and each wizard may appear only once, so
 * popup entries whose descriptor already has a checkbox in the panel are disabled. Choosing an
 * enabled entry adds that wizard's status to the procedure's list through WizardAdditionListener,
 * which then rebuilds the panel.
 */
package com.dranora.ortho.gui.editors.basicview.common;

import com.dranora.env.typelists.BodyArea;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WizardsList;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.WizardStatus;

import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class GeneralWizardsControlPanel extends WizardsControlPanel
{
	private static final OVResourceBundle mResBundle	= OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.common.ResBundle");
	private static final String ADD_BUTTON_TEXT		= mResBundle.getString("more_wizards");

	/**
	 * Handed back unchanged as the number of wizards shown before scrolling; the base panel treats
	 * -1 as showing all wizards without a scroll limit.
	 */
	private int mScrollNumber = -1;
	
	public GeneralWizardsControlPanel(ProcedureData procedureData, WorkflowStage workflowStage, int scrollNumber, boolean showAddWizards, MouseListener helpTrigger)
	{
		super(procedureData, mResBundle.getString("Wizards"), workflowStage, showAddWizards, helpTrigger);
		mScrollNumber = scrollNumber;
	}

	@Override
	protected boolean allowAutoAddWizards() 
	{
		return false;
	}
	
	@Override
	protected String getAddButtonText() 
	{
		return ADD_BUTTON_TEXT;
	}

	@Override
	protected WizardsList getAllWizardList(TemplatingView view)
	{
		// Builds a new list for the view and stage, unlike getWizardList, which returns the
		// procedure's own list; the add menu takes its candidates from this one.
		return new WizardsList(view,getStage());
	}

	@Override
	protected WizardsList getWizardList(TemplatingView view)
	{
		return getProcedureData().getWizardsList(view,getStage());
	}
	
	@Override
	protected List<Class> getCommandControlPanelClasses() 
	{
		return DISABLE_COMMAND_CONTROL_PANEL_CLASSES;
	}

	@Override
	protected int getNumberWizardsBeforeScroll() 
	{
		return mScrollNumber;
	}

	@Override
	protected boolean isWizardSingleInstance()
	{
		return true;
	}

	@Override
	protected JPopupMenu getAddWizardsMenu()
	{
		JPopupMenu wizardsMenu = new JPopupMenu();
		WizardsList list = getAllWizardList(Series.getCurrentSeries().getCurrentView());
		List<WizardStatus> stauses = list.getWizardStatuses();
		Iterator bodyareasIterator = BodyArea.getIterator();
		while (bodyareasIterator.hasNext())
		{
			boolean wizardFound = false;
			BodyArea area = (BodyArea)bodyareasIterator.next();
			JMenu subMenu = new JMenu(area.getI18NString());
			for (WizardStatus wizardStatus:stauses)
			{
				WizardDescriptor wizardDescriptor = wizardStatus.getDescriptor();
				// A wizard that suits several body areas gets an entry in each of those submenus.
				if (wizardDescriptor.isBodyAreaAppropiate(area) && wizardDescriptor.canBeAddedManually())
				{
					JMenuItem entry = new JMenuItem(wizardDescriptor.getName());
					boolean alreadyInPanel = false;
					if (isWizardSingleInstance())
					{
						List<WizardCheckBox> wizardsCheckBoxes = getWizardsCheckBoxes();
						for (WizardCheckBox wizardCheckBox:wizardsCheckBoxes)
						{
							// Descriptors are compared by identity, not equals.
							if (wizardCheckBox.getWizardDescriptor() == wizardDescriptor)
							{
								alreadyInPanel = true;
							}
						}
					}
					if (alreadyInPanel)
					{
						entry.setEnabled(false);
						entry.setToolTipText(mResBundle.getString("wizardAlreadyPresent", I18NString.getI18NString(wizardDescriptor.getName())));
					}
					else
					{
						// Falls back to WizardsList.EMPTY_LIST when there is no current view.
						WizardsList wizardList = getWizardList();
						entry.addActionListener(new WizardAdditionListener(this, wizardList, wizardStatus));
					}
					subMenu.add(entry);
					wizardFound = true;
				}
			}
			// Empty submenus are left out, so the menu can have no components; the base
			// constructor then adds no add button.
			if (wizardFound)
			{
				wizardsMenu.add(subMenu);
			}
		}
		return wizardsMenu;
	}

}
