/*
 * Shows the options of a screw prosthesis as up to four lists, for diameter, length, type and
 * style, which makeDisplay builds once during construction. updateFromProsthesisSpec copies a
 * ScrewProsthesisSpec's field values into the list selections and clearSelection empties all four,
 * while measurement updates only repaint. The lists sit side by side in mListCarrier, lists
 * offering a real choice take precedence over single-option lists, and subclasses can add lists
 * through buildExtraLists. Measurements are projected on the sagittal axis for every field, and
 * matching uses the oversize rule of ProsthesisRecommendationUtils.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class ScrewProsthesisPanel
	extends ProsthesisPanel {

	//----------------------------------------------------------------------------
	// Screw lists
	//----------------------------------------------------------------------------

	protected JList mScrewDiamList;
	protected JList mScrewLengthList;
	protected JList mScrewTypeList;
	protected JList mScrewStyleList;

	//----------------------------------------------------------------------------
	// Private class vars
	//----------------------------------------------------------------------------

	private boolean mDisplayCreated;

	//----------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------

	public ScrewProsthesisPanel (Prosthesis prosthesis, TemplatingView view,
                                 boolean enableLists, String prosthesisText) {
		super(prosthesis, view, enableLists, prosthesisText);

		// makeDisplay runs from the constructor, so an overriding buildExtraLists executes before
		// the subclass's own field initialisers.
		makeDisplay(enableLists);
	}

	//----------------------------------------------------------------------------
	// Reset routines
	//----------------------------------------------------------------------------

	@Override
	public void clearSelection () {
		// All four lists are cleared, including any that makeDisplay left out of the layout for
		// having too few options.
		clearSelection(mScrewDiamList);
		clearSelection(mScrewLengthList);
		clearSelection(mScrewTypeList);
		clearSelection(mScrewStyleList);
	}

	//----------------------------------------------------------------------------
	// Selection update methods
	//----------------------------------------------------------------------------

	protected JComponent makeHeaderControls () {
		// The Add button's action does nothing when triggered in this class.
		return new JButton(new AddScrewAction());
	}

	@Override
	protected void updateFromMeasurements (Measurements m) {
		// Measurements change no list; the panel is only repainted.
		repaint();
	}

	@Override
	protected void updateFromProsthesisSpec (ProsthesisSpec s) {
		// The spec must be a ScrewProsthesisSpec or the cast throws ClassCastException; each list
		// is then set from the spec field with the matching ID.
		ScrewProsthesisSpec spec = (ScrewProsthesisSpec) s;

		setSelection(mScrewDiamList, spec, spec.getField(TemplateConstants.SCREW_DIAM_ID));
		setSelection(mScrewLengthList, spec, spec.getField(TemplateConstants.SCREW_LENGTH_ID));
        setSelection(mScrewTypeList, spec, spec.getField(TemplateConstants.SCREW_TYPE_ID));
        setSelection(mScrewStyleList, spec, spec.getField(TemplateConstants.SCREW_STYLE_ID));

		repaint();
	}

    private static class AddScrewAction extends AbstractAction {
        public AddScrewAction() {
            super("Add");
        }

        public void actionPerformed(ActionEvent evt) {
        }
    }

    //----------------------------------------------------------------------------
	// Overridden methods
	//----------------------------------------------------------------------------

	@Override
	public BodyAxis getMeasureProjection (int fieldID) {
        // Returns the sagittal axis whatever fieldID is given.
        return BodyAxis.SAGITTAL;
    }

	//----------------------------------------------------------------------------
	// List building
	//----------------------------------------------------------------------------

	protected void makeDisplay (boolean enableLists) {
		// mDisplayCreated ensures the lists are built and added to mListCarrier at most once, even
		// if makeDisplay is called again.
		if (!mDisplayCreated) {
            List<JPanel> stemsWithOptions = new ArrayList<JPanel>();
            List<JPanel> stemsWithASingleOption = new ArrayList<JPanel>();

			JPanel screwDiam = new JPanel();
			screwDiam.setLayout(new BoxLayout(screwDiam, BoxLayout.Y_AXIS));
			mScrewDiamList = buildList(screwDiam, TemplateConstants.SCREW_DIAM_ID, enableLists);
            // Lists with several options and lists with exactly one are collected separately; a
            // list with no options joins neither group and is never shown, though its field is
            // still assigned.
            int optionCount = mScrewDiamList.getModel().getSize();
            if (optionCount > 1)
                stemsWithOptions.add(screwDiam);
            else if (optionCount == 1)
                stemsWithASingleOption.add(screwDiam);

			JPanel screwLen = new JPanel();
			screwLen.setLayout(new BoxLayout(screwLen, BoxLayout.Y_AXIS));
			mScrewLengthList = buildList(screwLen, TemplateConstants.SCREW_LENGTH_ID, enableLists);
            optionCount = mScrewLengthList.getModel().getSize();
            if (optionCount > 1)
                stemsWithOptions.add(screwLen);
            else if (optionCount == 1)
                stemsWithASingleOption.add(screwLen);

			JPanel screwType = new JPanel();
			screwType.setLayout(new BoxLayout(screwType, BoxLayout.Y_AXIS));
			mScrewTypeList = buildList(screwType, TemplateConstants.SCREW_TYPE_ID, enableLists);
            optionCount = mScrewTypeList.getModel().getSize();
            if (optionCount > 1)
                stemsWithOptions.add(screwType);
            else if (optionCount == 1)
                stemsWithASingleOption.add(screwType);

			JPanel screwStyle = new JPanel();
			screwStyle.setLayout(new BoxLayout(screwStyle, BoxLayout.Y_AXIS));
			mScrewStyleList = buildList(screwStyle, TemplateConstants.SCREW_STYLE_ID, enableLists);
            optionCount = mScrewStyleList.getModel().getSize();
            if (optionCount > 1)
                stemsWithOptions.add(screwStyle);
            else if (optionCount == 1)
                stemsWithASingleOption.add(screwStyle);

            JPanel screwPanes = new JPanel();
            screwPanes.setLayout(new BoxLayout(screwPanes, BoxLayout.X_AXIS));

            // Show the lists with several options; if there are none,
            // show the lists with a single option instead
            if (!stemsWithOptions.isEmpty()) {
                // For example, diameter with 3 options, length with 1, type with 0 and style with
                // 2 shows only diameter and style. If diameter and length had 1 option each and
                // the others 0, those two would be shown instead.
                for (JPanel panel : stemsWithOptions)
                    screwPanes.add(panel);
            }
            else {
                for (JPanel panel : stemsWithASingleOption)
                    screwPanes.add(panel);
            }

            JPanel extra = new JPanel();
            extra.setLayout(new BoxLayout(extra, BoxLayout.Y_AXIS));
            // Hook for subclasses to add lists for component 1001. It does nothing here, and its
            // panel is appended after the standard lists even when empty.
            buildExtraLists(1001, extra, enableLists);
            screwPanes.add(extra);

            JPanel screwAll = new JPanel();
            screwAll.setLayout(new BoxLayout(screwAll, BoxLayout.Y_AXIS));

            screwAll.add(screwPanes);

			// The whole group is wrapped in a vertical panel before going into mListCarrier.
			mListCarrier.add(screwAll);
		}

		mDisplayCreated = true;
	}

	protected void buildExtraLists (int partID, JPanel masterPanel, boolean enableLists) {
    }

	//----------------------------------------------------------------------------
	// Protected methods for matching
	//----------------------------------------------------------------------------

	@Override
	protected boolean measurementMatches (double probe, double oversize, double curr, double next) {
		// Delegates to the oversize rule, passing all four arguments unchanged.
		return ProsthesisRecommendationUtils.measurementMatchesOversize(probe, oversize, curr, next);
	}
}
