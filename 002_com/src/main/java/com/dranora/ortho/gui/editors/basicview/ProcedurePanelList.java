/*
 * Holds the stage panels the basic view editor can show as tabs for one procedure, plus that
 * procedure's tab title, tooltip and message panel. The scaling panel is always built. The
 * planning, reduction, templating and post-op panels are built only when the selected procedure
 * reports their stage as appropriate, so those fields may stay null. Callers look panels up by
 * drawing layer id and forward colour refreshes to whichever panels exist. Finally they dispose
 * the list, which disposes each panel and drops all references.
 */
package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.gui.editors.basicview.postop.PostOpPanel;
import com.dranora.ortho.gui.editors.basicview.reduction.ReductionPanel;
import com.dranora.ortho.gui.editors.basicview.scaling.ScalingPanel;
import com.dranora.ortho.gui.editors.basicview.templating.TemplatingPanel;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.WorkflowStage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ProcedurePanelList
	implements MTLDisposable{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResBundle");
  /**
   * Longest name kept whole in the tab title; longer names keep their first TITLE_MAX_SIZE-1
   * characters.
   */
  private static final int TITLE_MAX_SIZE = 25;

	private BasicViewEditor mBasicViewEditor;
	private ProcedureData mProcedureData;

	private ScalingPanel mScalingPanel;
	private PlanningPanel mPlanningPanel;
	private ReductionPanel mReductionPanel;
	private TemplatingPanel mTemplatingPanel;
	private PostOpPanel mPostOpPanel;


	public ProcedurePanelList(
			BasicViewEditor basicViewEditor,
			ProcedureData procedureData)
	{
		mBasicViewEditor = basicViewEditor;
		mProcedureData = procedureData;

		// Scaling has no stage check, so before dispose a lookup with ScalingPanel.LAYER_ID always
		// finds a panel.
		mScalingPanel = new ScalingPanel(basicViewEditor, procedureData);

	    // Each optional panel is created only when its STAGE_ID passes isStageAppropriate. A
	    // skipped stage leaves its field null.
	    if (isStageAppropriate(PlanningPanel.STAGE_ID)) {
	      mPlanningPanel = new PlanningPanel(basicViewEditor, procedureData);
	    }

		if (isStageAppropriate(ReductionPanel.STAGE_ID)) {
			mReductionPanel = new ReductionPanel(basicViewEditor, procedureData);
		}
		if (isStageAppropriate(TemplatingPanel.STAGE_ID)) {
			mTemplatingPanel = new TemplatingPanel(basicViewEditor, procedureData);
		}
		if (isStageAppropriate(PostOpPanel.STAGE_ID)) {
			mPostOpPanel = new PostOpPanel(basicViewEditor, procedureData);
		}
	}

	/**
	 * The answer depends only on the procedure in the user selection, which must be non-null here.
	 */
	public boolean isStageAppropriate(WorkflowStage workflowStage) {
		boolean isStageAppropriate = false;
		Procedure procedure = mProcedureData.getUserSelection().getProcedure();

		if (procedure.isPanelAppropriate(workflowStage)) {
			isStageAppropriate = true;
		}
		return isStageAppropriate;
	}

	public ProcedureData getProcedureData() {
		return mProcedureData;
	}

	public String getTabTitle() {
		String title = mProcedureData.getName();
		// A 30-character name is longer than 25, so its first 24 characters go to the "dots"
		// entry; a 25-character name passes unchanged.
		if(title.length() > TITLE_MAX_SIZE){
      title = mResBundle.getString("dots", I18NString.getI18NString(title.substring(0,TITLE_MAX_SIZE-1)));
		}

		ProcedureLaterality laterality = mProcedureData.getProcedureLaterality();
		if (laterality != ProcedureLaterality.NOT_SET && laterality != ProcedureLaterality.CENTRAL) {

		    // Contralateral titles use their own bundle entry, with "'" passed as the marker
		    // argument.
		    if ((mProcedureData.getBodyLaterality() == BodyLaterality.CONTRALATERAL)) {
		      I18NString contralateralNotice = I18NString.getI18NString("'");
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
	 * Returns null unless the procedure laterality is sided. The tooltip uses the full laterality
	 * text and the untruncated name.
	 */
	public String getTabToolTip() {
	  String tooltip = null;

      ProcedureLaterality laterality = mProcedureData.getProcedureLaterality();
      if (laterality != ProcedureLaterality.NOT_SET && laterality != ProcedureLaterality.CENTRAL) {

        if (mProcedureData.getBodyLaterality() == BodyLaterality.CONTRALATERAL) {
          I18NString contralateralNotice = I18NString.getI18NString(BodyLaterality.CONTRALATERAL.getI18NString());
          tooltip = mResBundle.getString("prosthesisTabTooltipContralateral", new I18NString[] {
              I18NString.getI18NString(laterality.getI18NString()),
              I18NString.getI18NString(mProcedureData.getName()),
              contralateralNotice
          });
        }
        else {
          tooltip = mResBundle.getString("prosthesisTabTooltip", new I18NString[] {
              I18NString.getI18NString(laterality.getI18NString()),
              I18NString.getI18NString(mProcedureData.getName())
          });
        }
      }

      return tooltip;
	}

	/**
	 * Matches the layer id by identity against each panel class's LAYER_ID. A known id whose stage
	 * was not built returns null, so callers must check the result. Any other id throws
	 * IllegalArgumentException naming its key.
	 */
	public ProcedurePanel getProcedurePanel(DrawingLayerID layerID) {
		ProcedurePanel procedurePanel = null;

		if (layerID == ScalingPanel.LAYER_ID) {
			procedurePanel = mScalingPanel;
		}
		else if (layerID == PlanningPanel.LAYER_ID) {
			procedurePanel = mPlanningPanel;
		}
		else if (layerID == ReductionPanel.LAYER_ID) {
			procedurePanel = mReductionPanel;
		}
		else if (layerID == TemplatingPanel.LAYER_ID) {
			procedurePanel = mTemplatingPanel;
		}
		else if (layerID == PostOpPanel.LAYER_ID) {
			procedurePanel = mPostOpPanel;
		}
		else
		{
			throw new IllegalArgumentException("Got unknown ProcedurePanel Layer ID: " + layerID.getKey());
		}

		return procedurePanel;
	}

	/**
	 * Editor and data references are cleared first. The panels are then disposed together, and the
	 * array may hold null entries for stages never built. Their fields are nulled afterwards, so
	 * later lookups for known ids return null.
	 */
	public void dispose() {
		mBasicViewEditor = null;
		mProcedureData = null;

		DisposeUtils.dispose(new MTLDisposable[] {
		    mScalingPanel,
		    mPlanningPanel,
        mReductionPanel,
        mTemplatingPanel,
        mPostOpPanel
      });
		mScalingPanel = null;
		mPlanningPanel = null;
		mReductionPanel = null;
		mTemplatingPanel = null;
		mPostOpPanel = null;
	}

	/**
	 * The null checks skip stages that were never built for this procedure.
	 */
	public void refreshColors() {
		if (mScalingPanel != null) {
			mScalingPanel.refreshColors();
		}

		if (mPlanningPanel != null) {
			mPlanningPanel.refreshColors();
		}

		if (mReductionPanel != null) {
			mReductionPanel.refreshColors();
		}

		if (mTemplatingPanel != null) {
			mTemplatingPanel.refreshColors();
		}

		if (mPostOpPanel != null) {
			mPostOpPanel.refreshColors();
		}
	}

	/**
	 * Builds a new vertical panel on each call, with one row per message across all
	 * ProcedureDataMessages of the procedure data.
	 */
	public JPanel getDataMessagePanel() {
	  JPanel messagesPanel = new JPanel();
	  messagesPanel.setLayout(new BoxLayout(messagesPanel, BoxLayout.Y_AXIS));

	  // Raw iterator with a cast, so the collection must hold only ProcedureDataMessages.
	  for(Iterator i=getProcedureData().getProcedureDataMessages().iterator(); i.hasNext();){
	    ProcedureDataMessages messages = (ProcedureDataMessages)i.next();
	    // Iterates over a copy of the message list.
	    List<ProcedureDataMessages.MessageData> messageList = new ArrayList<>(messages.getMessages());
      for (ProcedureDataMessages.MessageData data : messageList) {
        String label = data.getLabel();
        String value = data.getValue();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        OVI18NLabel labelComponent = new OVI18NLabel();
        labelComponent.setFontType(OVFontFactory.STANDARD_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);
        // With a non-empty value, the label is wrapped by the "messagesLabel" entry and followed
        // by the value in a plain font. With a null or empty value, the raw label is shown alone
        // in bold.
        if(value!=null && value.length()>0){
          label = mResBundle.getString("messagesLabel", new I18NString[]{I18NString.getI18NString(label)});
        }
        labelComponent.setText(label);
        panel.add(labelComponent);
        // A 3-pixel gap separates label and value, and the glue at the end of the row pushes both
        // to the left.
        panel.add(Box.createHorizontalStrut(3));
        if(value!=null && value.length()>0){
          OVI18NLabel valueComponent = new OVI18NLabel();
          valueComponent.setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
          valueComponent.setText(value);
          panel.add(valueComponent);
        }
        panel.add(Box.createHorizontalGlue());
        messagesPanel.add(panel);
      }
	  }

    return messagesPanel;
	}
}
