package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
  * This comprises the GUI panel that presents the user with the offerings of a
  * particular Femoral Neck prosthesis.  It gives the user a list of
  * appropriate stem diameters, lengths, etc.
  */
public class FemoralNeckProsthesisPanel extends HipStemProsthesisPanel {
	/**
	  * Retrieve the bundle containing the appropriate string literals.
	  */
	private static final OVResourceBundle mTemplateConstantsBundle =
		OVResourceBundle.getTemplateConstantsBundle(
			"com.dranora.templatedb.TemplateConstantsBundle");


	/**
	  * This flag is true if the various contents of this panel have been
	  * created.
	  */
	private boolean mDisplayCreated;

	/**
	  * Create a prosthesis widget of this type for the specified
	  * prosthesis.
	  *
	  * @param prosthesis The general information about this prosthesis: who
	  * makes it and what fields it has.
	  * @param tempPanel The Templating Console view on which this prosthesis
	  * will be presented.
	  * @param enableLists Whether the choice-lists of this panel are enabled
	  * for user input.
	  * @param prosthesisDescription This is the name or description that will
	  * used by the user interface to represent the whole prosthesis.
	  */
	public FemoralNeckProsthesisPanel(Prosthesis prosthesis,
		TemplatingView tempPanel, boolean enableLists,
		String prosthesisDescription) {
		// makeDisplay() runs here, after the superclass constructor. The mDisplayCreated guard
		// makes any later call do nothing.
		super(prosthesis, tempPanel, enableLists, prosthesisDescription);
		makeDisplay(enableLists);
	} // constructor

////////////////////////  PROSTHESIS-SELECTION MODELS  /////////////////////////

	/**
	  * The method recommends femoral neck prosthesis sizes based on
	  * the measurements provided as an argument.
	  *
	  * @param meas The measurements from which this method will derive
	  * appropriate size choices.
	  */
	@Override
	protected void updateFromMeasurements(Measurements meas) {
		// With no procedure data the measurements are read with laterality NONE, so only values
		// stored under NONE are found.
		MeasurementLaterality measLat = MeasurementLaterality.NONE;
		ProcedureData pd = getProsthesis().getProcedureData();
		if(pd != null) {
			measLat = MeasurementLaterality.getMeasurementLaterality(
				pd.getProcedureLaterality(), pd.getBodyLaterality());
		}

		// Recommend the appropriate stem diameter if
		// FEM_NECK_RESECTION_DIAM_MKEY has been measured.
		if(meas.isMeasured(StaticMeasurementKey.FEM_NECK_RESECTION_DIAM_MKEY,
			measLat)) {
			// A recommendation is made only for a key that has been measured. Otherwise the list
			// keeps its current recommendation.
			double femNeckManDiam = meas.getMeasurement(
				StaticMeasurementKey.FEM_NECK_RESECTION_DIAM_MKEY, measLat);
			setRecommendedItem(mStemDiamList, femNeckManDiam);
		}


		// Recommend the appropriate stem length if
		// FEMORAL_NECK_PROS_LENGTH_MKEY has been measured.
		if(meas.isMeasured(StaticMeasurementKey.FEMORAL_NECK_PROS_LENGTH_MKEY,
			measLat)) {
			// This is independent of the diameter above. Either, both or neither list may get a
			// recommendation.
			double femNeckProsLen = meas.getMeasurement(
				StaticMeasurementKey.FEMORAL_NECK_PROS_LENGTH_MKEY, measLat);
			setRecommendedItem(mStemLengthList, femNeckProsLen);
		}

		// Recommendations change only list state, so the panel is repainted once after both
		// updates.
		repaint();
	} // updateFromMeasurements()


	/**
	  * Synchronize this panel with the specified ProsthesisSpec object:
	  * that is, select the item corresponding to each field of the
	  * specified spec.
	  *
	  * @param spec The ProsthesisSpec whose selections will be applied to
	  * this panel.
	  */
	@Override
	protected void updateFromProsthesisSpec(ProsthesisSpec spec) {
		// The spec must be a HipProsthesisSpec, or this cast throws ClassCastException before any
		// list is changed.
		HipProsthesisSpec hipSpecPat = (HipProsthesisSpec)spec;
		setSelection(mStemDiamList, hipSpecPat,
			hipSpecPat.getStemDiamCode());
		setSelection(mStemLengthList, hipSpecPat,
			hipSpecPat.getStemLengthCode());
		setSelection(mStemOffsetList, hipSpecPat,
			hipSpecPat.getOffsetCode());
		setSelection(mStemTypeList, hipSpecPat,
			hipSpecPat.getStemTypeCode());
		setSelection(mStemStyleList, hipSpecPat,
			hipSpecPat.getStemStyleCode());
		setSelection(mStemSurfaceList, hipSpecPat,
			hipSpecPat.getStemSurfaceCode());
		setSelection(mHeadDiameterList, hipSpecPat,
			hipSpecPat.getHeadDiameterCode());
		setSelection(mHeadLengthList, hipSpecPat,
			hipSpecPat.getHeadLengthCode());
		setSelection(mSleeveTaperList, hipSpecPat,
			hipSpecPat.getSleeveTaperCode());
		setSelection(mSleeveTypeList, hipSpecPat,
			hipSpecPat.getSleeveTypeCode());
		setSelection(mShaftDiamList, hipSpecPat,
			hipSpecPat.getShaftDiamCode());
		setSelection(mShaftLengthList, hipSpecPat,
			hipSpecPat.getShaftLengthCode());
		setSelection(mShaftTypeList, hipSpecPat,
			hipSpecPat.getShaftTypeCode());
		setSelection(mShaftStyleList, hipSpecPat,
			hipSpecPat.getShaftStyleCode());
		setSelection(mShaftSurfaceList, hipSpecPat,
			hipSpecPat.getShaftSurfaceCode());

		// One repaint after all fifteen selections, rather than one per list.
		repaint();
	} // updateFromProsthesisSpec()


//////////////////////  DISPLAY SUPPORT METHODS  ///////////////////////

	/**
	  * Build and populate the display panels that this ProsthesisPanel
	  * provides.  This is a requirement for subclasses of ProsthesisPanel:
	  * the actual set of choice-lists and panels is specific to a particular
	  * prosthesis type.
	  *
	  * @param enableLists Whether the choice-lists built here are enabled
	  * for user input.
	  */
	@Override
	protected void makeDisplay(boolean enableLists) {
		// Without this guard a second call would rebuild every list and add a second
		// finalListsPanel to mListCarrier.
		if(mDisplayCreated) {
			return;
		}

		// Stem lists are sorted by item count. Those with more than one item go to stemPanels and
		// those with exactly one go to singleStemPanels. An empty list is never shown. Singles
		// appear only when no stem list has a real choice. For example, with 3 diameters and 1
		// length only the diameter panel is shown.
		List<JPanel> stemPanels = new ArrayList<JPanel>();
		List<JPanel> singleStemPanels = new ArrayList<JPanel>();
		// Each list gets its own vertical panel, so it can be kept or dropped from the row as a
		// unit.
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemDiamList = buildList(tempPanel, TemplateConstants.STEM_DIAM_ID,
			enableLists);
		int numItems = mStemDiamList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemLengthList = buildList(tempPanel, TemplateConstants.HIP_STEM_LENGTH_ID,
			enableLists);
		numItems = mStemLengthList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemOffsetList = buildList(tempPanel, TemplateConstants.STEM_OFFS_ID,
			enableLists);
		numItems = mStemOffsetList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemTypeList = buildList(tempPanel, TemplateConstants.STEM_TYPE_ID,
			enableLists);
		numItems = mStemTypeList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemStyleList = buildList(tempPanel, TemplateConstants.STEM_STYLE_ID,
			enableLists);
		numItems = mStemStyleList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mStemSurfaceList = buildList(tempPanel, TemplateConstants.STEM_SURFACE_ID,
			enableLists);
		numItems = mStemSurfaceList.getModel().getSize();
		if(numItems > 1)
			stemPanels.add(tempPanel);
		else if(numItems == 1)
			singleStemPanels.add(tempPanel);

		// The sleeve and shaft lists follow the same rule as the stem lists, in a separate group
		// with its own fallback to singles.
		List<JPanel> extraPanels = new ArrayList<JPanel>();
		List<JPanel> singleExtraPanels = new ArrayList<JPanel>();
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mSleeveTaperList = buildList(tempPanel,
			2200, enableLists);
		numItems = mSleeveTaperList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mSleeveTypeList = buildList(tempPanel,
			2202, enableLists);
		numItems = mSleeveTypeList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);

		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mShaftDiamList = buildList(tempPanel,
			2103, enableLists);
		numItems = mShaftDiamList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mShaftLengthList = buildList(tempPanel,
			2104, enableLists);
		numItems = mShaftLengthList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mShaftTypeList = buildList(tempPanel, TemplateConstants.SHAFT_TYPE_ID,
			enableLists);
		numItems = mShaftTypeList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mShaftStyleList = buildList(tempPanel,
			2101, enableLists);
		numItems = mShaftStyleList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		mShaftSurfaceList = buildList(tempPanel, TemplateConstants.SHAFT_SURFACE_ID,
			enableLists);
		numItems = mShaftSurfaceList.getModel().getSize();
		if(numItems > 1)
			extraPanels.add(tempPanel);
		else if(numItems == 1)
			singleExtraPanels.add(tempPanel);

		JPanel stemListsPanel = new JPanel();
		stemListsPanel.setLayout(new BoxLayout(stemListsPanel,
			BoxLayout.X_AXIS));
		// Only one of the two stem groups is ever added, never both.
		if(!(stemPanels.isEmpty())) {
			for(JPanel tempPanel2 : stemPanels) {
				stemListsPanel.add(tempPanel2);
			}
		} else {
			for(JPanel tempPanel2 : singleStemPanels) {
				stemListsPanel.add(tempPanel2);
			}
		}

		// If no extra list has more than one item, this becomes true only when at least one
		// single-item panel is added below. When every extra list is empty, the extra row is left
		// out.
		boolean extraListEnabled = !(extraPanels.isEmpty());
		JPanel extraListsPanel = new JPanel();
		extraListsPanel.setLayout(new BoxLayout(extraListsPanel,
			BoxLayout.X_AXIS));
		if(extraListEnabled) {
			for(JPanel tempPanel2 : extraPanels) {
				extraListsPanel.add(tempPanel2);
			}
		} else {
			for(JPanel tempPanel2 : singleExtraPanels) {
				extraListsPanel.add(tempPanel2);
				extraListEnabled = true;
			}
		}

		// The buildExtraLists panel always joins the stem row, after the chosen stem panels,
		// whatever their counts.
		tempPanel = new JPanel();
		tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
		buildExtraLists(1, tempPanel, enableLists);
		stemListsPanel.add(tempPanel);

		JPanel headListsPanel = new JPanel();
		headListsPanel.setLayout(new BoxLayout(headListsPanel,
			BoxLayout.X_AXIS));
		// Both head lists share one row and are not sorted by count. The whole row appears only if
		// either list has more than one item, so single-item head lists are hidden with it.
		mHeadDiameterList = buildList(headListsPanel,
			2001, enableLists);
		mHeadLengthList = buildList(headListsPanel,
			2203, enableLists);

		JPanel finalListsPanel = new JPanel();
		finalListsPanel.setLayout(new BoxLayout(finalListsPanel,
			BoxLayout.Y_AXIS));
		// The stem row is always added, even when it holds only the buildExtraLists panel.
		finalListsPanel.add(stemListsPanel);
		if(extraListEnabled)
			finalListsPanel.add(extraListsPanel);
		if(mHeadDiameterList.getModel().getSize() > 1 ||
			mHeadLengthList.getModel().getSize() > 1) {
			finalListsPanel.add(headListsPanel);
		}
		mListCarrier.add(finalListsPanel);

		// The flag is set last, so if an exception occurs earlier the next call rebuilds from
		// scratch.
		mDisplayCreated = true;
	} // makeDisplay()


	/**
	  * Map the specified field ID to the corresponding field title, for
	  * display purposes.
	  *
	  * @param fieldID The ID assigned to a particular field of this
	  * prosthesis: a shell profile, a shaft type, etc.
	  * @return The character string that is used to title that field in the
	  * Templating Console.
	  */
	@Override
	protected String getFieldTitle(int fieldID) {
		// Only field 2001 gets its own title here. Every other ID, including those the spec's
		// getField rejects, is passed to the superclass.
		switch(fieldID) {
			case TemplateConstants.SHELL_SOCKET_ID:
				return mTemplateConstantsBundle.getString("HEAD_DIAM_TITLE");
			default:
				return super.getFieldTitle(fieldID);
		} // switch(fieldID)
	} // getFieldTitle()
} // class FemoralNeckProsthesisPanel
