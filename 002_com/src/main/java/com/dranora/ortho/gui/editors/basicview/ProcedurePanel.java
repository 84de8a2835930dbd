/*
 * Supplies the shared base for one workflow-stage tab of a procedure in the basic view editor. It
 * stores the stage's title, tooltip, drawing layer, workflow stage and help context, and builds a
 * fixed command toolbar, an inner vertical flow panel and a wizards control panel. Components that
 * subclasses add with constraints go into the inner panel. Read-only state comes from the editor's
 * current view, or from the current series when there is no view. That state decides whether
 * wizards are enabled and whether measurements are refreshed when the tab is shown. Tab title and
 * tooltip are built from the procedure name and its laterality through the resource bundle.
 */
package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.common.GeneralWizardsControlPanel;
import com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;

public abstract class ProcedurePanel
	extends BasicViewPanel
	implements BasicViewTab {
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResBundle");

	/**
	 * Value returned by getScrollWizardCount, which initComponents passes to the wizards control
	 * panel; a subclass can override that getter to use another count.
	 */
	private static final int DEFAULT_NUMBER_WIZARDS = 12;

	private BasicViewEditor mParentEditor;
	private ProcedureData mProcedureData;
	private I18NString mStageTitle;
	private I18NString mStageTooltip;
	private DrawingLayerID mLayerID = DrawingLayerID.NO_LAYER_ID;
	private WorkflowStage mWorkflowStage = WorkflowStage.NOT_SET;
	private HelpContext mHelpContext = Help.NONE;

	/**
	 * Only stored here and reported by hasMultipleProcedures; nothing in this class behaves
	 * differently because of it.
	 */
	private boolean mMultipleProcedures = false;

	private WizardsControlPanel mWizardControlPanel;

	private MTLVerticalFlowPanel mProcedurePanel;
	private ProcedureCommandsPanel mProcedureCommands;

	public ProcedurePanel(
			BasicViewEditor parentEditor,
			ProcedureData procedureData,
			I18NString stageTitle,
			I18NString stageTooltip,
			DrawingLayerID layerID,
			WorkflowStage workflowStage,
			HelpContext helpContext,
			boolean multipleProcedures)
		{
		mParentEditor = parentEditor;
		mProcedureData = procedureData;
		mStageTitle = stageTitle;
		mStageTooltip = stageTooltip;
		mLayerID = layerID;
		mWorkflowStage = workflowStage;
		mHelpContext = helpContext;
		mMultipleProcedures = multipleProcedures;

		// The toolbar is created here but is placed in the layout only by initComponents.
		mProcedureCommands = new ProcedureCommandsPanel(this);
	}

	public String getStageTitle() {
		return mStageTitle.toString();
	}

	public String getStageTooltip() {
		return mStageTooltip.toString();
	}

	public DrawingLayerID getLayerID() {
		return mLayerID;
	}

	public WorkflowStage getWorkflowStage() {
		return mWorkflowStage;
	}

	public HelpContext getHelpContext() {
		return mHelpContext;
	}

	public boolean hasMultipleProcedures() {
		return mMultipleProcedures;
	}

	/**
	 * Wizards can be added only while the series is editable. The value is read once, when
	 * initComponents builds the wizards panel.
	 */
	public boolean canAddWizards() {
		return !isReadOnly();
	}

	public int getScrollWizardCount() {
		return DEFAULT_NUMBER_WIZARDS;
	}

	@Override
	public String getTabTitle() {
		String title = mProcedureData.getName();

		// Names longer than 25 characters are cut to their first 24 and passed to the "dots"
		// entry, so a 30-character name keeps characters 0 to 23. A name of exactly 25 characters
		// is kept whole.
		if(title.length() > 25){
      title = mResBundle.getString("dots", I18NString.getI18NString(title.substring(0,24)));
		}

		ProcedureLaterality laterality = mProcedureData.getProcedureLaterality();
		// Laterality is appended only for sided procedures. For NOT_SET or CENTRAL, the name
		// (shortened if needed) is the whole title.
		if (laterality != ProcedureLaterality.NOT_SET && laterality != ProcedureLaterality.CENTRAL) {

		    // Contralateral procedures use their own bundle entry, with "*" passed as a third
		    // argument.
		    if (mProcedureData.getBodyLaterality() == BodyLaterality.CONTRALATERAL) {
		      I18NString contralateralNotice = I18NString.getI18NString("*");
          title = mResBundle.getString("prosthesisTabTitleContralateral", new I18NString[] {
              I18NString.getI18NString(title),
              I18NString.getI18NString(laterality.toAbbreviationString()),
              contralateralNotice
          });
		    }
		    else {
          title = mResBundle.getString("prosthesisTabTitle", new I18NString[] {
              I18NString.getI18NString(title),
              I18NString.getI18NString(laterality.toAbbreviationString())
          });
		    }
		}

		return title;
	}

	/**
	 * Returns null when the procedure laterality is NOT_SET or CENTRAL. Otherwise the full
	 * laterality text and the untruncated name fill the tooltip entry.
	 */
	@Override
	public String getTabTooltipText() {
	  String tooltip = null;

    ProcedureLaterality laterality = mProcedureData.getProcedureLaterality();
    if (laterality != ProcedureLaterality.NOT_SET && laterality != ProcedureLaterality.CENTRAL) {

        if (mProcedureData.getBodyLaterality() == BodyLaterality.CONTRALATERAL) {
          I18NString contralateralNotice = I18NString.getI18NString(BodyLaterality.CONTRALATERAL.getI18NString());
          tooltip = mResBundle.getString("prosthesisTabTooltipContralateral",
              new I18NString[] {
                  I18NString.getI18NString(laterality.getI18NString()),
                  I18NString.getI18NString(mProcedureData.getName()),
                  contralateralNotice
          });
        }
        else {
          tooltip = mResBundle.getString("prosthesisTabTooltip",
              new I18NString[] {
                  I18NString.getI18NString(laterality.getI18NString()),
                  I18NString.getI18NString(mProcedureData.getName())
          });
        }
    }

    return tooltip;
	}

	public ProcedureData getProcedureData() {
		return mProcedureData;
	}

	/**
	 * Drop registration is undone first, then the superclass teardown runs, then the owned child
	 * panels are emptied or disposed and all references are cleared. After this the procedure data
	 * is null, so getTabTitle, toString and the procedure-based getters can no longer be used.
	 */
	@Override
	public void dispose() {
	  DropImageReceiver.unregisterComponents(this);
		super.dispose();

		DisposeUtils.removeAll(new Container[]{mWizardControlPanel});
		mWizardControlPanel = null;

		DisposeUtils.dispose(new MTLDisposable[]{mProcedureCommands});
		mProcedureCommands = null;

		DisposeUtils.removeAll(new Container[]{mProcedurePanel});
		mProcedurePanel = null;

		mParentEditor = null;
		mProcedureData = null;
	}

	/**
	 * The read-only flag is read again on every show, so the wizards panel's enabled state follows
	 * the current series. Measurements are recomputed only when the series is editable and a view
	 * exists.
	 */
	@Override
	public void becomingVisible() {
		super.becomingVisible();

		if (mWizardControlPanel != null) {
			mWizardControlPanel.becomingVisible();
			mWizardControlPanel.setEnabled(!isReadOnly());
		}

		if (mProcedureCommands != null) {
			mProcedureCommands.refresh();
		}

		TemplatingView view = this.getView();
		if (!isReadOnly() && view != null) {
			view.updateMeasurements();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ '['
				+ getTabTitle()
				+ ']';
	}

	/**
	 * Child panels are hidden before the superclass runs, the reverse of becomingVisible, where
	 * the superclass goes first.
	 */
	@Override
	public void becomingInvisible() {
		if (mWizardControlPanel != null) {
			mWizardControlPanel.becomingInvisible();
		}

		super.becomingInvisible();
	}

	/**
	 * Empty hook. ProcedurePanelList calls it on each stage panel it holds, so a subclass
	 * overrides it to redraw with new colours.
	 */
	protected void refreshColors() {
	}

	/**
	 * Sends two-argument adds into the inner flow panel. It can be used only after initComponents
	 * has created that panel, which is why the toolbar and the inner panel itself are added
	 * through super.add.
	 */
	@Override
	public void add(Component component, Object constraints) {
	  mProcedurePanel.add(component, constraints);
	}

	public TemplatingView getView() {
		if (mParentEditor != null) {
			return mParentEditor.getView();
		}
		return null;
	}

	/**
	 * Defaults to read-only. With a view, the view's series decides; without one, the current
	 * series does.
	 */
	public boolean isReadOnly() {
        boolean readOnly = true;
        TemplatingView view = getView();

        if (view != null) {
            Series series = view.getSeries();
            readOnly = series.getReadOnly();
        }
        else {
            readOnly = Series.getCurrentSeries().getReadOnly();
        }

		return readOnly;
	}

	public BodyLaterality getBodyLaterality() {
		return mProcedureData.getBodyLaterality();
	}

  public ProcedureLaterality getProcedureLaterality() {
    return mProcedureData.getProcedureLaterality();
  }

  public boolean allowContralateralUse() {
    return mProcedureData.allowIpsilateralUse();
  }

  public boolean hasRecommendations() {
    return mProcedureData.hasRecommendations();
  }

  public boolean hasAnimatorSupported() {
    return mProcedureData.hasAnimatorSupported(getView());
  }

  public boolean hasAnimatorAllowed() {
    return mProcedureData.hasAnimatorAllowed(getView());
  }

  public boolean hasAnimatorActive() {
    return mProcedureData.hasAnimatorActive(getView());
  }

  public boolean toggleAnimatorMode() {
    return mProcedureData.toggleAnimatorMode(getView());
  }

  public void updateEditor() {
    mParentEditor.refresh();
  }

	/**
	 * The inner panel is created right after the toolbar is placed, so any redirected two-argument
	 * add from here on has a target.
	 */
	@Override
	protected void initComponents() {
		super.initComponents();

		// Register for ondrop events
		DropImageReceiver.registerComponents(this);

		// Add the toolbar
		super.add(mProcedureCommands, VFPosition.TOP, VFMode.FIXED);

		mProcedurePanel = new MTLVerticalFlowPanel("ProcedurePanel");
		super.add(mProcedurePanel);

		// Help listener built from this stage's help context and handed to the wizards panel.
		MouseListener helpTrigger = Help.makeMouseListener(getHelpContext(), false);

		mWizardControlPanel = new GeneralWizardsControlPanel(mProcedureData,
				getWorkflowStage(),
				getScrollWizardCount(),
				canAddWizards(),
				helpTrigger);
		// Sets the enabled state from the read-only state at build time; becomingVisible updates
		// it each time the tab is shown.
		mWizardControlPanel.setEnabled(!isReadOnly());

		add(mWizardControlPanel, VFPosition.TOP, VFMode.FIXED_ADAPTIVE);
		showWizardsPanel(true);
	}

	/**
	 * Protected, so a subclass can hide or show the wizards panel after initComponents has created
	 * it; calling it earlier fails because the field is still null.
	 */
	protected void showWizardsPanel(boolean visible) {
		mWizardControlPanel.setVisible(visible);
	}
}
