/*
 * Hosts the templating stage of the basic view editor: a procedure panel whose content is the
 * prosthesis panels run by a ProsthesisSelectorManager. The manager is built in initComponents
 * with this panel as its container. Visibility, recommendation and dispose calls are passed on to
 * it, and each guards against the manager being null.
 */
package com.dranora.ortho.gui.editors.basicview.templating;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.WorkflowStage;

public class TemplatingPanel extends ProcedurePanel implements MTLDisposable
{
	/**
	 * Static fields initialise in textual order, so the bundle must stay declared above the
	 * strings that read their keys from it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.templating.ResBundle");

	public static final DrawingLayerID LAYER_ID   = DrawingLayerID.TEMPLATING_ID;
	public static final WorkflowStage  STAGE_ID   = WorkflowStage.TEMPLATING;
	public static final HelpContext    HELP_ID    = Help.getContextInstance(HelpContextCategoryID.TEMPLATING, HelpContextSectionID.PANEL);
	public static final I18NString     NAME       = I18NString.getI18NString(mResBundle.getString("Panel_Name"));
	public static final I18NString     ABBREVIATION = I18NString.getI18NString(mResBundle.getString("Panel_Abbreviation"));
	public static final I18NString     TOOLTIP    = I18NString.getI18NString(mResBundle.getString("Panel_Tooltip"));
	public static final I18NString     TOOLTIP_GOTO = I18NString.getI18NString(mResBundle.getString("Panel_Goto_Tooltip"));

	private ProsthesisSelectorManager mProcedureDataPanel = null;

	public TemplatingPanel(BasicViewEditor parentEditor, ProcedureData procedureData)
	{ super(parentEditor, procedureData, NAME, TOOLTIP, LAYER_ID, STAGE_ID, HELP_ID, true); }

	public void becomingVisible()
	{
		if (mProcedureDataPanel != null)
		{
			// Enablement follows isReadOnly on each show, while the manager's own flag was fixed
			// from the series when it was built. Panels are then rebuilt against the current
			// prosthesis list before they refresh from the view.
			mProcedureDataPanel.setEnabled(!isReadOnly());
			mProcedureDataPanel.updateProsthesisPanels();
			mProcedureDataPanel.becomingVisible();
		}
		super.becomingVisible();
	}

	public void becomingInvisible()
	{
		if (mProcedureDataPanel != null)
		{ mProcedureDataPanel.becomingInvisible(); }
		super.becomingInvisible();
	}

	public void dispose()
	{
		DropImageReceiver.unregisterComponents(this);
		// The manager is disposed before super.dispose. The field is nulled so the null checks in
		// the other methods skip it afterwards.
		DisposeUtils.dispose(new MTLDisposable[]{mProcedureDataPanel});
		mProcedureDataPanel = null;
		super.dispose();
	}

	public void selectAllRecommendations(boolean override)
	{
		if (mProcedureDataPanel != null)
		{ mProcedureDataPanel.selectAllRecommendations(override); }
	}

	protected void initComponents()
	{
		super.initComponents();

		// This panel itself is the container. updateSelections then fills the new panels from the
		// view's current state.
		mProcedureDataPanel = new ProsthesisSelectorManager(this, getView(), getProcedureData(), !getView().getSeries().getReadOnly()); // enableLists is for R/W mode.
		mProcedureDataPanel.updateSelections();
	}
}
