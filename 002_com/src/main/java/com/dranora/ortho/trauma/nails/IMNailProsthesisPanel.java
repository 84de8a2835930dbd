/*
 * Builds the Swing panel that shows the nail choice lists (AP diameter, length, type, style,
 * surface) and keeps their selections in step with an IMNailProsthesisSpec. The constructor runs
 * the base constructor and then makeDisplay, which builds each list once through the inherited
 * buildList and decides which lists appear in the layout. updateFromProsthesisSpec copies the
 * spec's field codes into the list selections, and clearSelection clears all five lists.
 * Visibility depends on how many options each list received, not on which field it is.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaProsthesisPanel;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

/**
	Panel for displaying and choosing nail parameters.
 */
public class IMNailProsthesisPanel extends TraumaProsthesisPanel
{

	/**
	 * All five lists are assigned by makeDisplay even when their panel is left out of the layout,
	 * so clearSelection and updateFromProsthesisSpec still reach every list after construction.
	 */
	protected JList mNailDiamList;
	protected JList mNailLengthList;
	protected JList mNailTypeList;
	protected JList mNailStyleList;
	protected JList mNailSurfaceList;

	/**
	 * Set at the end of makeDisplay, so a second call builds nothing and keeps the existing lists.
	 */
	private boolean mDisplayCreated;

	/** Simple constructor */
	public IMNailProsthesisPanel(Prosthesis prosth, TemplatingView tView,
			boolean fromDB, String initialMfrID)
	{
		super(prosth, tView, fromDB, initialMfrID);
		// Runs after the base constructor, and fromDB becomes the enable flag for every list
		// built, including those from buildExtraLists.
		makeDisplay(fromDB);
	}

	/**
	 * Clears all five lists, hidden ones included.
	 */
	public void clearSelection()
	{
		clearSelection(mNailDiamList);
		clearSelection(mNailLengthList);
		clearSelection(mNailTypeList);
		clearSelection(mNailStyleList);
		clearSelection(mNailSurfaceList);
	}

	protected void updateFromMeasurements(Measurements meas)
	{
		// A measurement change only repaints; list selections change only through
		// updateFromProsthesisSpec or clearSelection.
		repaint();
	}

	protected void updateFromProsthesisSpec(ProsthesisSpec specObj)
	{
		// The cast requires a nail spec, and any other ProsthesisSpec throws ClassCastException.
		// Each list is then selected by the code stored under its own field ID, so a freshly
		// cleared spec passes DONT_CARE codes to setSelection.
		IMNailProsthesisSpec spec = (IMNailProsthesisSpec)specObj;
		setSelection(mNailDiamList, spec, spec.getField(TemplateConstants.NAIL_DIAM_AP_ID));
		setSelection(mNailLengthList, spec, spec.getField(TemplateConstants.NAIL_LENGTH_ID));
		setSelection(mNailTypeList, spec, spec.getField(TemplateConstants.NAIL_TYPE_ID));
		setSelection(mNailStyleList, spec, spec.getField(TemplateConstants.NAIL_STYLE_ID));
		setSelection(mNailSurfaceList, spec, spec.getField(TemplateConstants.NAIL_SURFACE_ID));
		repaint();
	}

	public BodyAxis getMeasureProjection(int fieldID)
	{
		// Every field is measured on the sagittal projection, whatever fieldID is passed.
		return BodyAxis.SAGITTAL;
	}

	protected void makeDisplay(boolean enableLists)
	{
		if (!mDisplayCreated) {
			// Panels are split by option count: more than one option puts a panel in
			// choicesWithOptions, exactly one puts it in choicesWithASingleOption, and zero puts
			// it in neither, so an empty list is never shown.
			List<JPanel> choicesWithOptions = new ArrayList<>();
			List<JPanel> choicesWithASingleOption = new ArrayList<>();

			JPanel nailDiam = new JPanel();
			nailDiam.setLayout(new BoxLayout(nailDiam, BoxLayout.Y_AXIS));
			mNailDiamList = buildList(nailDiam, TemplateConstants.NAIL_DIAM_AP_ID, enableLists);
			int optionCount = mNailDiamList.getModel().getSize();
			if (optionCount > 1) {
				choicesWithOptions.add(nailDiam);
			} else if (optionCount == 1) {
				choicesWithASingleOption.add(nailDiam);
			}

			JPanel nailLen = new JPanel();
			nailLen.setLayout(new BoxLayout(nailLen, BoxLayout.Y_AXIS));
			mNailLengthList = buildList(nailLen, TemplateConstants.NAIL_LENGTH_ID, enableLists);
			optionCount = mNailLengthList.getModel().getSize();
			if (optionCount > 1) {
				choicesWithOptions.add(nailLen);
			} else if (optionCount == 1) {
				choicesWithASingleOption.add(nailLen);
			}

			JPanel nailType = new JPanel();
			nailType.setLayout(new BoxLayout(nailType, BoxLayout.Y_AXIS));
			mNailTypeList = buildList(nailType, TemplateConstants.NAIL_TYPE_ID, enableLists);
			optionCount = mNailTypeList.getModel().getSize();
			if (optionCount > 1) {
				choicesWithOptions.add(nailType);
			} else if (optionCount == 1) {
				choicesWithASingleOption.add(nailType);
			}

			JPanel nailStyle = new JPanel();
			nailStyle.setLayout(new BoxLayout(nailStyle, BoxLayout.Y_AXIS));
			mNailStyleList = buildList(nailStyle, TemplateConstants.NAIL_STYLE_ID, enableLists);
			optionCount = mNailStyleList.getModel().getSize();
			if (optionCount > 1) {
				choicesWithOptions.add(nailStyle);
			} else if (optionCount == 1) {
				choicesWithASingleOption.add(nailStyle);
			}

			JPanel nailSurface = new JPanel();
			nailSurface.setLayout(new BoxLayout(nailSurface, BoxLayout.Y_AXIS));
			mNailSurfaceList = buildList(nailSurface, TemplateConstants.NAIL_SURFACE_ID, enableLists);
			optionCount = mNailSurfaceList.getModel().getSize();
			if (optionCount > 1) {
				choicesWithOptions.add(nailSurface);
			} else if (optionCount == 1) {
				choicesWithASingleOption.add(nailSurface);
			}

			JPanel extra = new JPanel();
			extra.setLayout(new BoxLayout(extra, BoxLayout.Y_AXIS));
			// 1000 is the nail component type
			buildExtraLists(1000, extra, enableLists);

			JPanel nailPanes = new JPanel();
			nailPanes.setLayout(new BoxLayout(nailPanes, BoxLayout.X_AXIS));

			// Single-option lists appear only when no list has real choices. With diameter 4,
			// length 1, type 0, style 1 and surface 3 options, only diameter and surface are
			// shown. With counts 1, 1, 0, 0, 1, the three single-option panels are shown instead.
			if (!choicesWithOptions.isEmpty()) {
				for (JPanel panel : choicesWithOptions) {
					nailPanes.add(panel);
				}
			} else {
				for (JPanel panel : choicesWithASingleOption) {
					nailPanes.add(panel);
				}
			}

			// The extra panel is always appended last, even when buildExtraLists added nothing to
			// it.
			nailPanes.add(extra);

			JPanel nailAll = new JPanel();
			nailAll.setLayout(new BoxLayout(nailAll, BoxLayout.Y_AXIS));

			nailAll.add(nailPanes);
			// This panel gets a vertical layout, and the assembled nail panel goes into the
			// inherited mListCarrier rather than directly into this panel.
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			mListCarrier.add(nailAll);
		}

		mDisplayCreated = true;
	}

	/**
	 * Subclasses may override this function to add extra lists.
	 * The default implementation adds no new lists.
	 * @param componentID The component type the lists belong to.
	 * @param masterPanel The panel to add the lists to.
	 * @param enableLists Whether the added lists are enabled.
	 */
	protected void buildExtraLists(int componentID, JPanel masterPanel, boolean enableLists)
	{
	}

	protected boolean measurementMatches(double matchParam, double lowerLimit, double upperLimit, double measure)
	{
		// Every measurement comparison made for this panel uses the oversize rule of
		// ProsthesisRecommendationUtils.
		return ProsthesisRecommendationUtils.measurementMatchesOversize(matchParam, lowerLimit, upperLimit, measure);
	}
}
