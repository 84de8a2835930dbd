/*
 * Builds the Swing chooser for a knee prosthesis and keeps it in step with case measurements and a
 * saved specification. makeDisplay, run by both constructors after the base constructor, asks the
 * column builders for femoral, tibial base, tibial insert and femoral bearing columns. Each
 * builder creates radio sets and lists from template-database fields and stores them in the fields
 * of this class. The overrides then work on those stored controls: measurements set recommended
 * list items, a KneeProsthesisSpec sets selections, and the component type of a field picks its
 * projection axis and its undersize or oversize matching rule.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.gui.RadioSelector;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class KneeProsthesisPanel extends ProsthesisPanel
{
	private static final int BORDER_WIDTH = 1;  // set to 0 to remove borders
	/**
	 * Margin passed with BORDER_WIDTH to layoutColumns when the columns are arranged.
	 */
	private static final int MARGIN_WIDTH = 0;

	/**
	 * Lists for sizes, stem lengths and component and insert thicknesses; a column builder assigns
	 * each one even when its panel ends up hidden, so the overrides below can reach all of them
	 * once makeDisplay has run.
	 */
	private JList mFemoralSizeList;
	private JList mFemStemLenList;
	private JList mFemThicknessList;
	private JList mTibialSizeList;
	private JList mTibStemLenList;
	private JList mTibThicknessList;
	private JList mInsertThicknessList;

	/**
	 * Radio sets for the style, type and surface fields of each component; like the lists, each is
	 * assigned whether or not its panel is shown.
	 */
	private RadioSelector mFemSurfaceBox;
	private RadioSelector mFemStyleBox;
	private RadioSelector mFemBearingStyleBox;
	private RadioSelector mTibSurfaceBox;
	private RadioSelector mTibStyleBox;
	private RadioSelector mTibInsertStyleBox;
	private RadioSelector mFemTypeBox;
	private RadioSelector mFemBearingTypeBox;
	private RadioSelector mTibTypeBox;
	private RadioSelector mTibInsertTypeBox;

	/**
	 * Guards makeDisplay so a repeat call does not add a second set of columns to mListCarrier.
	 */
	private boolean mDisplayCreated;

	/**
	 * makeDisplay runs after the base constructor, so every control field is set by the time
	 * construction returns.
	 */
	public KneeProsthesisPanel(Prosthesis p, TemplatingView tv, boolean allowEdits)
	{
		super(p,tv,allowEdits);
		makeDisplay(allowEdits);
	}

	/**
	 * Same as the other constructor, with a top label passed to the base class.
	 */
	public KneeProsthesisPanel(Prosthesis p, TemplatingView tv, boolean allowEdits, String topLabel)
	{
		super(p,tv,allowEdits,topLabel);
		makeDisplay(allowEdits);
	}

	@Override
	public void clearSelection()
	{
		clearSelection(mFemoralSizeList);
		clearSelection(mFemStemLenList);
		clearSelection(mFemThicknessList);
		clearSelection(mTibialSizeList);
		clearSelection(mTibStemLenList);
		clearSelection(mTibThicknessList);
		clearSelection(mInsertThicknessList);
		clearSelection(mFemSurfaceBox);
		clearSelection(mFemStyleBox);
		clearSelection(mFemBearingStyleBox);
		clearSelection(mTibSurfaceBox);
		clearSelection(mTibStyleBox);
		clearSelection(mTibInsertStyleBox);
		clearSelection(mFemTypeBox);
		clearSelection(mFemBearingTypeBox);
		clearSelection(mTibTypeBox);
		clearSelection(mTibInsertTypeBox);
	}

	@Override
	public BodyAxis getMeasureProjection(int fieldID)
	{
		int componentID = getProsthesis().getProduct().getTemplateDB().getComponentType(fieldID);

		switch (componentID)
		{
			case 3:  // femoral
			case 7:  // femoral bearing
				return BodyAxis.TRANSVERSE;

			case 4:  // tibial base
			case 5:  // tibial insert
				return BodyAxis.SAGITTAL;

			// Other types, such as the -1 that KneeTemplateDB returns for keys it does not map,
			// fall through to the axis of the x-ray view currently shown.
			default:
		}

		return BodyAxis.getBodyAxis(getView().getCurrentXrayView());
	}

	@Override
	protected boolean measurementMatches(int fieldID, double deviceSize, double aboveSize, double measSize, double belowSize)
	{
		boolean useUndersize = true;

		int componentID = getProsthesis().getTemplateDB().getComponentType(fieldID);
		switch (componentID)
		{
			case 3:  // femoral
			case 7:  // femoral bearing
				// femoral components follow the anterior referencing preference
				useUndersize = OVPreferences.getAnteriorReferencing();

				break;

			default:
		}

		// Example: a femoral size field with anterior referencing off takes the oversize branch;
		// the same field with it on, or any tibial field, takes the undersize branch.
		if (useUndersize)
			return ProsthesisRecommendationUtils.measurementMatchesUndersize(deviceSize, aboveSize, measSize, belowSize);
		else
			return ProsthesisRecommendationUtils.measurementMatchesOversize(deviceSize, aboveSize, measSize, belowSize);
	}

	@Override
	protected boolean measurementMatches(double deviceSize, double aboveSize, double measSize, double belowSize)
	{
		return ProsthesisRecommendationUtils.measurementMatchesUndersize(deviceSize, aboveSize, measSize, belowSize);
	}

	@Override
	protected void updateFromMeasurements(Measurements m)
	{
		// Stays NONE when the prosthesis has no procedure data, so the measurements are then read
		// without a side.
		MeasurementLaterality ml = MeasurementLaterality.NONE;

		ProcedureData ps = getProsthesis().getProcedureData();

		if (ps != null)
			ml = MeasurementLaterality.getMeasurementLaterality(ps.getProcedureLaterality(), ps.getBodyLaterality());

		// Each block runs only if its measurement exists for that laterality, so an unmeasured
		// value leaves the matching list untouched.
		if (m.isMeasured(StaticMeasurementKey.FEMORAL_WIDTH_LAT_MKEY, ml))
		{
			double femDiam = m.getMeasurement(StaticMeasurementKey.FEMORAL_WIDTH_LAT_MKEY, ml);
			setRecommendedItem(mFemoralSizeList, femDiam);
		}

		if (m.isMeasured(StaticMeasurementKey.TIBIAL_WIDTH_AP_MKEY, ml))
		{
			double tibDiam = m.getMeasurement(StaticMeasurementKey.TIBIAL_WIDTH_AP_MKEY, ml);
			setRecommendedItem(mTibialSizeList, tibDiam);
		}

		// One knee gap value feeds all three thickness lists: tibial insert, tibial base and
		// femoral bearing thickness.
		if (m.isMeasured(StaticMeasurementKey.KNEE_GAP_AP_MKEY, ml))
		{
			double gap = m.getMeasurement(StaticMeasurementKey.KNEE_GAP_AP_MKEY, ml);
			setRecommendedItem(mInsertThicknessList, gap);
			setRecommendedItem(mTibThicknessList, gap);
			setRecommendedItem(mFemThicknessList, gap);
		}

		// The femoral size list also takes the condyle radius; this block runs after the width
		// block, so when both are measured the radius is the last value handed to
		// setRecommendedItem.
		if (m.isMeasured(StaticMeasurementKey.FEMORAL_CONDYLE_RADIUS_MKEY, ml))
		{
			double femDiam = m.getMeasurement(StaticMeasurementKey.FEMORAL_CONDYLE_RADIUS_MKEY, ml);
			setRecommendedItem(mFemoralSizeList, femDiam);
		}

		// Repaints once, after all the lists have been updated.
		repaint();
	}

	@Override
	protected void updateFromProsthesisSpec(ProsthesisSpec ps) 
	{
		// Passing any spec that is not a KneeProsthesisSpec throws ClassCastException here.
		KneeProsthesisSpec kps = (KneeProsthesisSpec)ps;

		setSelection(mFemoralSizeList, kps, kps.getFemoralSizeCode());
		setSelection(mFemThicknessList, kps, kps.getFemThicknessCode());

		setSelection(mTibialSizeList, kps, kps.getTibialSizeCode());
		setSelection(mTibThicknessList, kps, kps.getTibThicknessCode());
		
		setSelection(mTibStemLenList, kps, kps.getTibStemLengthCode());
		setSelection(mFemStemLenList, kps, kps.getFemStemLengthCode());

		setSelection(mInsertThicknessList, kps, kps.getInsertThicknessCode());

		setSelection(mFemSurfaceBox, TemplateConstants.FEM_SURFACE_ID, kps, kps.getFemSurfaceCode());
		setSelection(mFemStyleBox, TemplateConstants.FEM_STYLE_ID, kps, kps.getFemStyleCode());
		setSelection(mFemBearingStyleBox, TemplateConstants.FEM_BEARING_STYLE_ID, kps, kps.getFemBearingStyleCode());
		setSelection(mTibSurfaceBox, TemplateConstants.TIB_SURFACE_ID, kps,kps.getTibSurfaceCode());
		setSelection(mTibStyleBox, TemplateConstants.TIB_STYLE_ID, kps, kps.getTibStyleCode());
		setSelection(mTibInsertStyleBox, TemplateConstants.TIB_INSERT_STYLE_ID, kps, kps.getTibInsertStyleCode());
		setSelection(mFemTypeBox, TemplateConstants.FEM_TYPE_ID, kps, kps.getFemTypeCode());
		setSelection(mFemBearingTypeBox, TemplateConstants.FEM_BEARING_TYPE_ID, kps, kps.getFemBearingTypeCode());
		setSelection(mTibTypeBox, TemplateConstants.TIB_TYPE_ID, kps, kps.getTibTypeCode());
		setSelection(mTibInsertTypeBox, TemplateConstants.TIB_INSERT_TYPE_ID, kps, kps.getTibInsertTypeCode());
		repaint();
	}

	protected void makeDisplay(boolean allowEdits)
	{
		if (!mDisplayCreated)
		{
			JPanel carrier = new JPanel();
			SpringLayout springLayout = new SpringLayout();
			carrier.setLayout(springLayout);

			// Each builder returns null when every one of its fields has no options, and that
			// column is then left out.
			JComponent fem = makeFemoralColumn(allowEdits);
			JComponent tib = makeTibialColumn(allowEdits);
			JComponent ins = makeTibInsertColumn(allowEdits);
			JComponent bear = makeFemBearingColumn(allowEdits);

			// The add order, femoral, tibial base, tibial insert, femoral bearing, sets the child
			// order of carrier that layoutColumns receives.
			if (fem != null)
				carrier.add(fem);

			if (tib != null)
				carrier.add(tib);

			if (ins != null)
				carrier.add(ins);
			
			if (bear != null)
				carrier.add(bear);
			
			layoutColumns(carrier, BORDER_WIDTH, MARGIN_WIDTH);

			// The spring-laid carrier is wrapped in a vertical box panel before going into the
			// base class's mListCarrier.
			JPanel all = new JPanel();
			all.setLayout(new BoxLayout(all,BoxLayout.Y_AXIS));
			all.add(carrier);
			mListCarrier.add(all);
		}

		mDisplayCreated = true;
	}

	/**
	 * Builds the femoral column from three radio sets (style, type, surface) and two lists (size,
	 * stem length). Each field panel is sorted by option count: a radio set with more than one
	 * option goes to the control area on top, a list with more than one item goes to the list area
	 * in the centre, a field with exactly one option goes to a fallback bucket, and a field with
	 * none is dropped. Fallback panels appear only when nothing else did, and the method returns
	 * null when all fields are empty.
	 */
	protected JPanel makeFemoralColumn(boolean allowEdits)
	{
		// Buckets for multi-option lists, multi-option radio sets and single-option fields; the
		// order in which panels are added to them is the order they stack in.
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

		JPanel femStyle = new JPanel();
		femStyle.setLayout(new BorderLayout());
		// buildRadioSet fills the given panel and returns the selector, whose item count decides
		// where the panel goes.
		mFemStyleBox = buildRadioSet(femStyle, TemplateConstants.FEM_STYLE_ID, allowEdits, true);
		int optionCount = mFemStyleBox.getItemCount(); 	 
		
		// Example: a style set with 3 options joins the control area; with 1 it waits in the
		// fallback bucket; with 0 it is not shown.
		if (optionCount > 1)
			choicesWithBoxOptions.add(femStyle);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femStyle);
		
		
		JPanel femType = new JPanel();
		femType.setLayout(new BorderLayout());
		mFemTypeBox = buildRadioSet(femType, TemplateConstants.FEM_TYPE_ID, allowEdits, true);
		optionCount = mFemTypeBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(femType);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femType);
		
		

		JPanel femSurface = new JPanel();
		femSurface.setLayout(new BorderLayout());
		mFemSurfaceBox = buildRadioSet(femSurface, TemplateConstants.FEM_SURFACE_ID, allowEdits, true);
		optionCount = mFemSurfaceBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(femSurface);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femSurface);
		
		

		JPanel femSize = new JPanel();
		femSize.setLayout(new BoxLayout(femSize, BoxLayout.Y_AXIS));
		mFemoralSizeList = buildList(femSize, TemplateConstants.FEM_SIZE_ID, allowEdits);
		// For lists, the option count comes from the list model size rather than from a selector
		// item count.
		optionCount = mFemoralSizeList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(femSize);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femSize);
		
	
		JPanel femLen = new JPanel();
		femLen.setLayout(new BoxLayout(femLen, BoxLayout.Y_AXIS));
		mFemStemLenList = buildList(femLen, TemplateConstants.FEM_STEM_LENGTH_ID, allowEdits);
		optionCount = mFemStemLenList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(femLen);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femLen);
		
		
		// Turns true once any multi-option panel has been placed.
		boolean itemsAdded = false;


		JPanel femControlCarrier = new JPanel();
		femControlCarrier.setLayout(new BoxLayout(femControlCarrier, BoxLayout.Y_AXIS)); 
		JPanel femListCarrier = new JPanel();
		femListCarrier.setLayout(new BoxLayout(femListCarrier, BoxLayout.Y_AXIS)); 

		if (!choicesWithBoxOptions.isEmpty())
		{
			for (JPanel panel : choicesWithBoxOptions)
				femControlCarrier.add(panel);
			
			itemsAdded = true;
		}


		if (!choicesWithListOptions.isEmpty())
		{
			for (JPanel panel : choicesWithListOptions)
				femListCarrier.add(panel);
		
			itemsAdded = true;
		}


		// Example: if size has 4 items and style has 1 option, only size is shown; if every field
		// has exactly 1 option, all of them stack in the list area so the column still appears.
		if (!itemsAdded)
		{
			for (JPanel panel : choicesWithASingleOption)
			{
				femListCarrier.add(panel);
				itemsAdded = true;
			}
		}


		// Stays null when every field had no options, which makeDisplay treats as no column.
		JPanel femCarrier = null;

		if (itemsAdded)
		{
			femCarrier = new JPanel();
			femCarrier.setLayout(new BorderLayout());
			// BorderLayout places components by constraint, so the controls still sit above the
			// lists even though they are added second.
			femCarrier.add(femListCarrier, BorderLayout.CENTER);
			femCarrier.add(femControlCarrier, BorderLayout.NORTH);		
		}

		return femCarrier;
	}

	/**
	 * Builds the tibial base column by the same rule as the femoral column, from style, type and
	 * surface radio sets and size, stem length and base thickness lists.
	 */
	protected JPanel makeTibialColumn(boolean allowEdits)
	{
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

		JPanel tibStyle = new JPanel();
		tibStyle.setLayout(new BorderLayout());
		mTibStyleBox = buildRadioSet(tibStyle, TemplateConstants.TIB_STYLE_ID, allowEdits, true);
		int optionCount = mTibStyleBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(tibStyle);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibStyle);
		
		
		JPanel tibType = new JPanel();
		tibType.setLayout(new BorderLayout());
		mTibTypeBox = buildRadioSet(tibType, TemplateConstants.TIB_TYPE_ID, allowEdits, true);
		optionCount = mTibTypeBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(tibType);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibType);
		
		
		JPanel tibSurface = new JPanel();
		tibSurface.setLayout(new BorderLayout());
		mTibSurfaceBox = buildRadioSet(tibSurface, TemplateConstants.TIB_SURFACE_ID, allowEdits, true);
		optionCount = mTibSurfaceBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(tibSurface);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibSurface);
		
		
		JPanel tibSize = new JPanel();
		tibSize.setLayout(new BoxLayout(tibSize, BoxLayout.Y_AXIS)); 
		mTibialSizeList = buildList(tibSize, TemplateConstants.TIB_SIZE_ID, allowEdits);
		optionCount = mTibialSizeList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(tibSize);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibSize);
		
	
		
		JPanel tibLen = new JPanel();
		tibLen.setLayout(new BoxLayout(tibLen, BoxLayout.Y_AXIS)); 
		mTibStemLenList = buildList(tibLen, TemplateConstants.TIB_STEM_LENGTH_ID, allowEdits);
		optionCount = mTibStemLenList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(tibLen);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibLen);
		
		

		// Base thickness is one of the three lists that the knee gap measurement recommends into.
		JPanel tibBaseThik = new JPanel();
		tibBaseThik.setLayout(new BoxLayout(tibBaseThik, BoxLayout.Y_AXIS)); 
		mTibThicknessList = buildList(tibBaseThik, TemplateConstants.TIB_COMP_THICKNESS_ID, allowEdits);
		optionCount = mTibThicknessList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(tibBaseThik);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibBaseThik);
		
		
		boolean itemsAdded = false;


		JPanel tibControlCarrier = new JPanel();
		tibControlCarrier.setLayout(new BoxLayout(tibControlCarrier, BoxLayout.Y_AXIS)); 
		JPanel tibListCarrier = new JPanel();
		tibListCarrier.setLayout(new BoxLayout(tibListCarrier, BoxLayout.Y_AXIS)); 

		if (!choicesWithBoxOptions.isEmpty())
		{
			for (JPanel panel : choicesWithBoxOptions)
				tibControlCarrier.add(panel);
			
			itemsAdded = true;
		}


		if (!choicesWithListOptions.isEmpty())
		{
			for (JPanel panel : choicesWithListOptions)
				tibListCarrier.add(panel);
		
			itemsAdded = true;
		}


		// Single-option panels, such as a tibial surface with one choice, appear only when no
		// multi-option panel was placed in this column.
		if (!itemsAdded)
		{
			for (JPanel panel : choicesWithASingleOption)
			{
				tibListCarrier.add(panel);
				itemsAdded = true;
			}
		}


		JPanel tibCarrier = null;

		if (itemsAdded)
		{
			tibCarrier = new JPanel();
			tibCarrier.setLayout(new BorderLayout());
			// Controls are added before lists here, the reverse of the femoral column; with
			// BorderLayout constraints the result is the same.
			tibCarrier.add(tibControlCarrier, BorderLayout.NORTH);		
			tibCarrier.add(tibListCarrier, BorderLayout.CENTER);
		}

		return tibCarrier;
	}

	/**
	 * Builds the tibial insert column from style and type radio sets and the insert thickness
	 * list, using the same three-bucket rule as the other columns.
	 */
	protected JPanel makeTibInsertColumn(boolean allowEdits)
	{
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

		
		JPanel tibInsertStyle = new JPanel();
		tibInsertStyle.setLayout(new BorderLayout());
		mTibInsertStyleBox = buildRadioSet(tibInsertStyle, TemplateConstants.TIB_INSERT_STYLE_ID, allowEdits, true);
		int optionCount = mTibInsertStyleBox.getItemCount();

		if (optionCount > 1)
			choicesWithBoxOptions.add(tibInsertStyle);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibInsertStyle);
		
		
		JPanel tibInsertType = new JPanel();
		tibInsertType.setLayout(new BorderLayout());
		mTibInsertTypeBox = buildRadioSet(tibInsertType, TemplateConstants.TIB_INSERT_TYPE_ID, allowEdits, true);
		optionCount = mTibInsertTypeBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(tibInsertType);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibInsertType);
		
		
		JPanel tibInsertThik = new JPanel();
		tibInsertThik.setLayout(new BoxLayout(tibInsertThik, BoxLayout.Y_AXIS)); 
		mInsertThicknessList = buildList(tibInsertThik, TemplateConstants.TIB_INSRT_THICKNESS_ID, allowEdits);
		optionCount = mInsertThicknessList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(tibInsertThik);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(tibInsertThik);
		
		
		boolean itemsAdded = false;


		JPanel tibInsertControlCarrier = new JPanel();
		tibInsertControlCarrier.setLayout(new BoxLayout(tibInsertControlCarrier, BoxLayout.Y_AXIS)); 
		JPanel tibInsertListCarrier = new JPanel();
		tibInsertListCarrier.setLayout(new BoxLayout(tibInsertListCarrier, BoxLayout.Y_AXIS)); 

		if (!choicesWithBoxOptions.isEmpty())
		{
			for (JPanel panel : choicesWithBoxOptions)
				tibInsertControlCarrier.add(panel);
			
			itemsAdded = true;
		}


		if (!choicesWithListOptions.isEmpty())
		{
			for (JPanel panel : choicesWithListOptions)
				tibInsertListCarrier.add(panel);
		
			itemsAdded = true;
		}


		// Example: style with 1 option, type with 1 option and thickness with 2 items shows only
		// the thickness list; with thickness at 1 item too, all three stack in the list area.
		if (!itemsAdded)
		{
			for (JPanel panel : choicesWithASingleOption)
			{
				tibInsertListCarrier.add(panel);
				itemsAdded = true;
			}
		}


		JPanel tibInsertCarrier = null;

		if (itemsAdded)
		{
			tibInsertCarrier = new JPanel();
			tibInsertCarrier.setLayout(new BorderLayout());
			tibInsertCarrier.add(tibInsertControlCarrier, BorderLayout.NORTH);		
			tibInsertCarrier.add(tibInsertListCarrier, BorderLayout.CENTER);
		}

		return tibInsertCarrier;
	}

	/**
	 * Builds the femoral bearing column from style and type radio sets and the femoral thickness
	 * list, which receives the knee gap recommendation together with the two tibial thickness
	 * lists.
	 */
	protected JPanel makeFemBearingColumn(boolean allowEdits)
	{
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		
		JPanel femBearingStyle = new JPanel();
		femBearingStyle.setLayout(new BorderLayout());
		mFemBearingStyleBox = buildRadioSet(femBearingStyle, TemplateConstants.FEM_BEARING_STYLE_ID, allowEdits, true);
		int optionCount = mFemBearingStyleBox.getItemCount();
	
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(femBearingStyle);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femBearingStyle);
		
		
		JPanel femBearingType = new JPanel();
		femBearingType.setLayout(new BorderLayout());
		mFemBearingTypeBox = buildRadioSet(femBearingType, TemplateConstants.FEM_BEARING_TYPE_ID, allowEdits, true);
		optionCount = mFemBearingTypeBox.getItemCount();
		
		if (optionCount > 1)
			choicesWithBoxOptions.add(femBearingType);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femBearingType);
		
		
		JPanel femThik = new JPanel();
		femThik.setLayout(new BoxLayout(femThik, BoxLayout.Y_AXIS)); 
		mFemThicknessList = buildList(femThik, TemplateConstants.FEM_THICKNESS_ID, allowEdits);
		optionCount = mFemThicknessList.getModel().getSize();
		
		if (optionCount > 1)
			choicesWithListOptions.add(femThik);
		else
			if (optionCount == 1)
				choicesWithASingleOption.add(femThik);

		boolean itemsAdded = false;


		JPanel femBearingControlCarrier = new JPanel();
		femBearingControlCarrier.setLayout(new BoxLayout(femBearingControlCarrier, BoxLayout.Y_AXIS)); 
		JPanel femBearingListCarrier = new JPanel();
		femBearingListCarrier.setLayout(new BoxLayout(femBearingListCarrier, BoxLayout.Y_AXIS)); 

		if (!choicesWithBoxOptions.isEmpty())
		{
			for (JPanel panel : choicesWithBoxOptions)
				femBearingControlCarrier.add(panel);
			
			itemsAdded = true;
		}


		if (!choicesWithListOptions.isEmpty())
		{
			for (JPanel panel : choicesWithListOptions)
				femBearingListCarrier.add(panel);
		
			itemsAdded = true;
		}


		// With no multi-option panel here, single-option panels keep the column visible; if all
		// three fields are empty the method returns null and makeDisplay leaves the bearing column
		// out.
		if (!itemsAdded)
		{
			for (JPanel panel : choicesWithASingleOption)
			{
				femBearingListCarrier.add(panel);
				itemsAdded = true;
			}
		}


		JPanel femBearingCarrier = null;

		if (itemsAdded)
		{
			femBearingCarrier = new JPanel();
			femBearingCarrier.setLayout(new BorderLayout());
			femBearingCarrier.add(femBearingControlCarrier, BorderLayout.NORTH);		
			femBearingCarrier.add(femBearingListCarrier, BorderLayout.CENTER);
		}

		return femBearingCarrier;
	}
}
