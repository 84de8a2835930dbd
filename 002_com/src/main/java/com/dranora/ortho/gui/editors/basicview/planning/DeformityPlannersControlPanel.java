/*
 * Configures the shared wizards control panel for deformity planners by overriding its hooks with
 * fixed settings. The list of all planners is a new DeformityPlannerList for the given view and
 * stage, while the current list comes from the procedure data. Auto-adding is on, the add popup
 * menu is DISABLE_POPUP_MENU, and the command panel classes hold just PhysealCommandControlPanel.
 */
package com.dranora.ortho.gui.editors.basicview.planning;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel;
import com.dranora.ortho.series.DeformityPlannerList;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WizardsList;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.PhysealCommandControlPanel;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

public class DeformityPlannersControlPanel extends WizardsControlPanel
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.planning.ResBundle");
	private static final String ADD_BUTTON_TEXT = mResBundle.getString("more_deformity_planners");
	/**
	 * One raw list shared by every instance, filled once in the static block below and returned as
	 * is from getCommandControlPanelClasses.
	 */
	private static final List COMMAND_CONTROL_PANEL_CLASSES = new ArrayList();
	static
	{
		COMMAND_CONTROL_PANEL_CLASSES.add(PhysealCommandControlPanel.class);
	}

	public DeformityPlannersControlPanel(ProcedureData procedureData, WorkflowStage workflowStage, MouseListener helpTrigger)
	{
		// The default title comes from the resource bundle.
		this(procedureData, mResBundle.getString("deformity_planners"), workflowStage, helpTrigger);
	}

	public DeformityPlannersControlPanel(ProcedureData procedureData, String title, WorkflowStage workflowStage, MouseListener helpTrigger)
	{
		super(procedureData, title, workflowStage, true, helpTrigger);
	}

	protected boolean allowAutoAddWizards()
	{
		return true;
	}

	protected String getAddButtonText()
	{
		return DeformityPlannersControlPanel.ADD_BUTTON_TEXT;
	}

	/**
	 * Builds a fresh list for the view and stage, whereas getWizardList asks the procedure data
	 * for its list.
	 */
	protected WizardsList getAllWizardList(TemplatingView view)
	{
		return new DeformityPlannerList(view, getStage());
	}

	protected WizardsList getWizardList(TemplatingView view)
	{
		return getProcedureData().getDeformityPlannerList(view, getStage());
	}

	protected List<Class> getCommandControlPanelClasses()
	{
		return COMMAND_CONTROL_PANEL_CLASSES;
	}

	/**
	 * Zero wizards before scrolling, multiple instances of a wizard allowed, and the disabled
	 * popup menu for adding.
	 */
	protected int getNumberWizardsBeforeScroll()
	{
		return 0;
	}

	protected boolean isWizardSingleInstance()
	{
		return false;
	}

	protected JPopupMenu getAddWizardsMenu()
	{
		return DISABLE_POPUP_MENU;
	}
}
