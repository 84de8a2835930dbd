/*
 * A Swing selection panel for a total elbow prosthesis, split into humeral, ulnar and radial
 * groups. Each constructor calls makeDisplay. makeDisplay has the three column builders create one
 * radio selector or list per template field, stores each in a field, and stacks the columns that
 * come back non-null into the inherited mListCarrier. The same twenty fields are what
 * clearSelection empties and what updateFromProsthesisSpec fills from a spec before repainting.
 * getMeasureProjection picks the body plane for a measurement field from its component type.
 * measurementMatches hands size matching to the undersize rule in ProsthesisRecommendationUtils.
 */
package com.dranora.ortho.joint.elbow.total;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.RadioSelector;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class ElbowTotProsthesisPanel extends ProsthesisPanel {
	/**
	 * Loaded once when the class is initialised and shared by every instance. Only the strings for
	 * the three titled borders are read from it, under the keys ElbowHumeral, ElbowUlnar and
	 * ElbowRadial.
	 */
	private static final OVResourceBundle mTemplateConstantsBundle =
			OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");
	/**
	 * Passed unchanged to the inherited layoutColumns when makeDisplay lays out the column stack.
	 */
	private static final int BORDER_WIDTH = 1, MARGIN_WIDTH = 0;
	// Available items
	// - Humerus
	private JList
		mHumeralSizeList,
		mHumeralStemLenList;
	/**
	 * Humeral radio selectors. Like every control field here, they are assigned inside the column
	 * builders and so stay null until makeDisplay has run. A field is assigned whether or not its
	 * panel ends up on screen.
	 */
	private RadioSelector
		mHumeralTypeBox,
		mHumeralStyleBox,
		mHumeralSurfaceBox;
	// - Ulna
	private JList
		mUlnarSizeList,
		mUlnaStemLenList;
	/**
	 * Ulnar radio selectors, filled in by makeUlnarColumn together with the two ulnar lists above.
	 */
	private RadioSelector
		mUlnaTypeBox,
		mUlnaStyleBox,
		mUlnaSurfaceBox;
	// - RadialHead
	private JList
		mRadialHeadSizeList,
		mRadialHeadLenList,
		mRadialHeadTypeList;
	/**
	 * Radial head selectors. Only style and surface are radio sets here, because the radial head
	 * type is held as a list.
	 */
	private RadioSelector
		mRadialHeadStyleBox,
		mRadialHeadSurfaceBox;
	// - Radial stem
	private JList
		mRadialBodySizeList,
		mRadialBodyLenList,
		mRadialBodyTypeList;
	/**
	 * Radial stem selectors, built by makeRadialColumn. As with the head, the radial stem type is
	 * a list and not a radio set.
	 */
	private RadioSelector
		mRadialBodyStyleBox,
		mRadialBodySurfaceBox;
	/**
	 * Guards makeDisplay so the columns reach mListCarrier at most once. It starts false by
	 * default and is set true after the first call.
	 */
	private boolean mDisplayCreated;

	/** Constructor
	**/
	public ElbowTotProsthesisPanel (Prosthesis prosthesis, TemplatingView view,
			boolean enableLists) {
		// makeDisplay runs after the superclass constructor and uses the inherited buildList,
		// buildRadioSet, layoutColumns and mListCarrier. The same enableLists flag goes to both
		// calls.
		super(prosthesis, view, enableLists);
		makeDisplay(enableLists);
	}
	
	/**
	 * Works like the first constructor but also passes prosthesisText to the superclass. The
	 * display is built the same way.
	 */
	public ElbowTotProsthesisPanel (Prosthesis prosthesis, TemplatingView view,
			boolean enableLists, String prosthesisText) {
		super(prosthesis, view, enableLists, prosthesisText);
		makeDisplay(enableLists);
	}
	
	// Selections
	@Override
	public void clearSelection() {
		// Clears all twenty controls through the inherited overloads, lists and radio selectors
		// alike. A control is cleared even when its column chose not to show it.
		clearSelection(mHumeralSizeList);
		clearSelection(mHumeralStemLenList);
		clearSelection(mHumeralTypeBox);
		clearSelection(mHumeralStyleBox);
		clearSelection(mHumeralSurfaceBox);

		clearSelection(mUlnarSizeList);
		clearSelection(mUlnaStemLenList);
		clearSelection(mUlnaTypeBox);
		clearSelection(mUlnaStyleBox);
		clearSelection(mUlnaSurfaceBox);

		clearSelection(mRadialHeadSizeList);
		clearSelection(mRadialHeadLenList);
		clearSelection(mRadialHeadTypeList);
		clearSelection(mRadialHeadStyleBox);
		clearSelection(mRadialHeadSurfaceBox);
		clearSelection(mRadialBodySizeList);
		clearSelection(mRadialBodyLenList);
		clearSelection(mRadialBodyTypeList);
		clearSelection(mRadialBodyStyleBox);
		clearSelection(mRadialBodySurfaceBox);
	}
	
	/** Get plane for measurement consideration
	@return plane
	**/
	@Override
	public BodyAxis getMeasureProjection(int fieldID) {
		// The template database of the product first maps the field ID to a component type. The
		// plane is then chosen from that type, not from the field itself.
		int componentID = getProsthesis().getProduct().getTemplateDB().getComponentType(fieldID);
		// Example: a field of component type 300 is measured in the transverse plane, and one of
		// type 301, 302 or 303 in the sagittal plane. Any other type, such as 304, falls back to
		// the axis of the X-ray view currently shown in the templating view.
		switch (componentID) {
			case 300:
				return BodyAxis.TRANSVERSE;
			case 301:
			case 302:
			case 303:
				return BodyAxis.SAGITTAL;
			default:
				return BodyAxis.getBodyAxis(getView().getCurrentXrayView());
		}
	}

	/** Compare given measurements against prosthesis measurements and
	 *		determine if measurement should match item (undersized)
	 *@param probe given measurments
	 *@param prev smaller prosthesis measurment
	 *@param val actual prosthesis measurement
	 *@param nextVal larger prosthesis measurement
	 *@return TRUE if should match, FALSE otherwise
	**/
	@Override
	protected boolean measurementMatches (double probe, double prev, double val, double nextVal) {
		// All four values are passed on unchanged. So whenever measurementMatches is called on
		// this panel, the undersize rule from ProsthesisRecommendationUtils decides.
		return ProsthesisRecommendationUtils.measurementMatchesUndersize(probe, prev, val, nextVal);
	}
	
	/** Update selection list given measurements
	@param m measurements
	**/
	@Override
	protected void updateFromMeasurements (Measurements m) {
	}
	
	/** Update selection list given prosthesis specification
	@param s prosthesis specification
	**/
	@Override
	protected void updateFromProsthesisSpec (ProsthesisSpec s) {
		// The cast assumes the spec belongs to this elbow type. Any other ProsthesisSpec subclass
		// throws ClassCastException here, before any selection changes.
		ElbowTotProsthesisSpec spec = (ElbowTotProsthesisSpec)s;
		// List selections take only the spec and the field value. The radio selectors below also
		// pass the field ID to their setSelection overload.
		setSelection(mHumeralSizeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_HUMERAL_SIZE_ID));
		setSelection(mHumeralStemLenList, spec, spec.getField(TemplateConstants.ELBOW_TOT_HUMERAL_LENGTH_ID));
		setSelection(mHumeralTypeBox, TemplateConstants.ELBOW_TOT_HUMERAL_TYPE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_HUMERAL_TYPE_ID));
		setSelection(mHumeralStyleBox, TemplateConstants.ELBOW_TOT_HUMERAL_STYLE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_HUMERAL_STYLE_ID));
		setSelection(mHumeralSurfaceBox, TemplateConstants.ELBOW_TOT_HUMERAL_SURFACE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_HUMERAL_SURFACE_ID));
					
		setSelection(mUlnarSizeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_ULNAR_SIZE_ID));
		setSelection(mUlnaStemLenList, spec, spec.getField(TemplateConstants.ELBOW_TOT_ULNAR_LENGTH_ID));
		setSelection(mUlnaTypeBox, TemplateConstants.ELBOW_TOT_ULNAR_TYPE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_ULNAR_TYPE_ID));
		setSelection(mUlnaStyleBox, TemplateConstants.ELBOW_TOT_ULNAR_STYLE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_ULNAR_STYLE_ID));
		setSelection(mUlnaSurfaceBox, TemplateConstants.ELBOW_TOT_ULNAR_SURFACE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_ULNAR_SURFACE_ID));
		
		// The radial head and radial stem type fields use the list overload, which matches how
		// makeRadialColumn builds them as lists.
		setSelection(mRadialHeadSizeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALHEAD_SIZE_ID));
		setSelection(mRadialHeadLenList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALHEAD_LENGTH_ID));
		setSelection(mRadialHeadTypeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALHEAD_TYPE_ID));
		setSelection(mRadialHeadStyleBox, TemplateConstants.ELBOW_TOT_RADIALHEAD_STYLE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALHEAD_STYLE_ID));
		setSelection(mRadialHeadSurfaceBox, TemplateConstants.ELBOW_TOT_RADIALHEAD_SURFACE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALHEAD_SURFACE_ID));
		setSelection(mRadialBodySizeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALBODY_SIZE_ID));
		setSelection(mRadialBodyLenList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALBODY_LENGTH_ID));
		setSelection(mRadialBodyTypeList, spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALBODY_TYPE_ID));
		setSelection(mRadialBodyStyleBox, TemplateConstants.ELBOW_TOT_RADIALBODY_STYLE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALBODY_STYLE_ID));
		setSelection(mRadialBodySurfaceBox, TemplateConstants.ELBOW_TOT_RADIALBODY_SURFACE_ID,
				spec, spec.getField(TemplateConstants.ELBOW_TOT_RADIALBODY_SURFACE_ID));
		
		// Repaints once, after all twenty selections are set, rather than after each one.
		repaint();
	}

	// Display
	protected void makeDisplay (boolean enableLists) {
		// Builds the humeral, ulnar and radial columns in that order and stacks them vertically. A
		// builder returns null when none of its fields has any option, and that column is skipped.
		// If all three are null, an empty carrier is still laid out and added.
		if (!mDisplayCreated) {
			JPanel carrier = new JPanel();
			carrier.setLayout(new BoxLayout(carrier, BoxLayout.Y_AXIS));
			JComponent hum = makeHumeralColumn(enableLists);
			JComponent ulna = makeUlnarColumn(enableLists);
			JComponent rad = makeRadialColumn(enableLists);
			if (hum != null) carrier.add(hum);
			if (ulna != null) carrier.add(ulna);
			if (rad != null) carrier.add(rad);
			// layoutColumns receives the filled carrier together with the border and margin
			// widths.
			layoutColumns(carrier, BORDER_WIDTH, MARGIN_WIDTH);

			// The column stack is wrapped in one more vertical panel before it goes into the
			// inherited mListCarrier.
			JPanel all = new JPanel();
			all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
			all.add(carrier);
			mListCarrier.add(all);
		}
		// This is set outside the guard, so any later call does nothing, even with a different
		// enableLists value.
		mDisplayCreated = true;
	}

	// Components
	protected JPanel makeHumeralColumn (boolean enableLists) {
		// Each field panel goes into one of three groups by option count: radio sets with more
		// than one option, lists with more than one option, and fields with exactly one option. A
		// field with no options joins no group and is never shown.
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

		int optionCount;
		// Each builder gets the panel to place its control in, a numeric field ID literal and
		// enableLists. Every radio set in this class also receives true as its last argument.
		JPanel humStyle = new JPanel();
		humStyle.setLayout(new BorderLayout());
		mHumeralStyleBox = buildRadioSet(humStyle,
				2603, enableLists, true);
		// Example: a style selector with three options goes to the box group, one with a single
		// option goes to the single group, and one with none goes to neither.
		optionCount = mHumeralStyleBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(humStyle);
		else if (optionCount == 1)
			choicesWithASingleOption.add(humStyle);

		JPanel humType = new JPanel();
		humType.setLayout(new BorderLayout());
		mHumeralTypeBox = buildRadioSet(humType,
				2602, enableLists, true);
		optionCount = mHumeralTypeBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(humType);
		else if (optionCount == 1)
			choicesWithASingleOption.add(humType);

		JPanel humSurface = new JPanel();
		humSurface.setLayout(new BorderLayout());
		mHumeralSurfaceBox = buildRadioSet(humSurface,
				2604, enableLists, true);
		optionCount = mHumeralSurfaceBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(humSurface);
		else if (optionCount == 1)
			choicesWithASingleOption.add(humSurface);

		JPanel humSize = new JPanel();
		humSize.setLayout(new BoxLayout(humSize, BoxLayout.Y_AXIS));
		mHumeralSizeList = buildList(humSize,
				2600, enableLists);
		// Lists are counted by the size of their model instead of getItemCount, but they are
		// sorted by the same rule.
		optionCount = mHumeralSizeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(humSize);
		else if (optionCount == 1)
			choicesWithASingleOption.add(humSize);

		JPanel humLen = new JPanel();
		humLen.setLayout(new BoxLayout(humLen, BoxLayout.Y_AXIS));
		mHumeralStemLenList = buildList(humLen,
				2601, enableLists);
		optionCount = mHumeralStemLenList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(humLen);
		else if (optionCount == 1)
			choicesWithASingleOption.add(humLen);

		// Single-option fields are only a fallback. If any field had more than one option, every
		// single-option field is dropped from the column. Example: style with 1 option and size
		// with 4 gives a column that shows only the size list.
		boolean itemsAdded = false;
		JPanel humControlCarrier = new JPanel();
		humControlCarrier.setLayout(new BoxLayout(humControlCarrier, BoxLayout.X_AXIS));
		JPanel humListCarrier = new JPanel();
		humListCarrier.setLayout(new BoxLayout(humListCarrier, BoxLayout.X_AXIS));
		if (!choicesWithBoxOptions.isEmpty()) {
			for (JPanel panel : choicesWithBoxOptions)
				humControlCarrier.add(panel);
			itemsAdded = true;
		}
		if (!choicesWithListOptions.isEmpty()) {
			for (JPanel panel : choicesWithListOptions)
				humListCarrier.add(panel);
			itemsAdded = true;
		}
		// itemsAdded is set inside the loop, so an empty single group leaves it false and the
		// method returns null.
		if (!itemsAdded) {
			for (JPanel panel : choicesWithASingleOption) {
				humListCarrier.add(panel);
				itemsAdded = true;
			}
		}
		
		JPanel humCarrier = null;
		// Radio controls go across the top and lists fill the centre. Because BorderLayout places
		// them by position, the order of the two add calls does not matter.
		if (itemsAdded) {
			humCarrier = new JPanel();
			humCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString(
					"ElbowHumeral")));
			humCarrier.setLayout(new BorderLayout());
			humCarrier.add(humListCarrier, BorderLayout.CENTER);
			humCarrier.add(humControlCarrier, BorderLayout.NORTH);
		}
		return humCarrier;
	}
	
	/**
	 * Builds the ulnar column by the same rules as makeHumeralColumn, with its own field IDs and
	 * the ElbowUlnar title. It also returns null when no field has any option.
	 */
	protected JPanel makeUlnarColumn (boolean enableLists) {
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		
		int optionCount;
		JPanel ulnaStyle = new JPanel();
		ulnaStyle.setLayout(new BorderLayout());
		mUlnaStyleBox = buildRadioSet(ulnaStyle,
				2613, enableLists, true);
		optionCount = mUlnaStyleBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(ulnaStyle);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaStyle);

		JPanel ulnaType = new JPanel();
		ulnaType.setLayout(new BorderLayout());
		mUlnaTypeBox = buildRadioSet(ulnaType,
				2612, enableLists, true);
		optionCount = mUlnaTypeBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(ulnaType);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaType);

		JPanel ulnaSurface = new JPanel();
		ulnaSurface.setLayout(new BorderLayout());
		mUlnaSurfaceBox = buildRadioSet(ulnaSurface,
				2614, enableLists, true);
		optionCount = mUlnaSurfaceBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(ulnaSurface);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaSurface);

		JPanel ulnaSize = new JPanel();
		ulnaSize.setLayout(new BoxLayout(ulnaSize, BoxLayout.Y_AXIS));
		mUlnarSizeList = buildList(ulnaSize,
				2610, enableLists);
		optionCount = mUlnarSizeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(ulnaSize);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaSize);

		JPanel ulnaLen = new JPanel();
		ulnaLen.setLayout(new BoxLayout(ulnaLen, BoxLayout.Y_AXIS));
		mUlnaStemLenList = buildList(ulnaLen,
				2611, enableLists);
		optionCount = mUlnaStemLenList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(ulnaLen);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaLen);
		
		boolean itemsAdded = false;
		JPanel ulnaControlCarrier = new JPanel();
		ulnaControlCarrier.setLayout(new BoxLayout(ulnaControlCarrier, BoxLayout.X_AXIS));
		JPanel ulnaListCarrier = new JPanel();
		ulnaListCarrier.setLayout(new BoxLayout(ulnaListCarrier, BoxLayout.X_AXIS));
		if (!choicesWithBoxOptions.isEmpty()) {
			for (JPanel panel : choicesWithBoxOptions)
				ulnaControlCarrier.add(panel);
			itemsAdded = true;
		}
		if (!choicesWithListOptions.isEmpty()) {
			for (JPanel panel : choicesWithListOptions)
				ulnaListCarrier.add(panel);
			itemsAdded = true;
		}
		if (!itemsAdded) {
			for (JPanel panel : choicesWithASingleOption) {
				ulnaListCarrier.add(panel);
				itemsAdded = true;
			}
		}
		
		JPanel ulnaCarrier = null;
		if (itemsAdded) {
			ulnaCarrier = new JPanel();
			ulnaCarrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString(
					"ElbowUlnar")));
			ulnaCarrier.setLayout(new BorderLayout());
			ulnaCarrier.add(ulnaControlCarrier, BorderLayout.NORTH);
			ulnaCarrier.add(ulnaListCarrier, BorderLayout.CENTER);
		}
		return ulnaCarrier;
	}
	
	/**
	 * Puts the radial head and radial stem fields into one column titled ElbowRadial. So a field
	 * with several options in either part suppresses single-option fields from both parts.
	 */
	protected JPanel makeRadialColumn (boolean enableLists) {
		List<JPanel> choicesWithListOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithBoxOptions = new ArrayList<JPanel>();
		List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();
		
		// Controls
		int optionCount;
		// All four radio sets, head style and surface and then stem style and surface, are created
		// before any list. So in the control row the head controls come before the stem controls.
		JPanel headStyle = new JPanel();
		headStyle.setLayout(new BorderLayout());
		mRadialHeadStyleBox = buildRadioSet(headStyle,
				2633, enableLists, true);
		optionCount = mRadialHeadStyleBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(headStyle);
		else if (optionCount == 1)
			choicesWithASingleOption.add(headStyle);

		JPanel headSurface = new JPanel();
		headSurface.setLayout(new BorderLayout());
		mRadialHeadSurfaceBox = buildRadioSet(headSurface,
				2634, enableLists, true);
		optionCount = mRadialHeadSurfaceBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(headSurface);
		else if (optionCount == 1)
			choicesWithASingleOption.add(headSurface);

		JPanel bodyStyle = new JPanel();
		bodyStyle.setLayout(new BorderLayout());
		mRadialBodyStyleBox = buildRadioSet(bodyStyle,
				2623, enableLists, true);
		optionCount = mRadialBodyStyleBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(bodyStyle);
		else if (optionCount == 1)
			choicesWithASingleOption.add(bodyStyle);

		JPanel bodySurface = new JPanel();
		bodySurface.setLayout(new BorderLayout());
		mRadialBodySurfaceBox = buildRadioSet(bodySurface,
				2624, enableLists, true);
		optionCount = mRadialBodySurfaceBox.getItemCount();
		if (optionCount > 1)
			choicesWithBoxOptions.add(bodySurface);
		else if (optionCount == 1)
			choicesWithASingleOption.add(bodySurface);
		
		// Lists
		JPanel headSize = new JPanel();
		headSize.setLayout(new BoxLayout(headSize, BoxLayout.Y_AXIS));
		mRadialHeadSizeList = buildList(headSize,
				2630, enableLists);
		optionCount = mRadialHeadSizeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(headSize);
		else if (optionCount == 1)
			choicesWithASingleOption.add(headSize);

		JPanel headLen = new JPanel();
		headLen.setLayout(new BoxLayout(headLen, BoxLayout.Y_AXIS));
		mRadialHeadLenList = buildList(headLen,
				2631, enableLists);
		optionCount = mRadialHeadLenList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(headLen);
		else if (optionCount == 1)
			choicesWithASingleOption.add(headLen);

		// The head type list sits in a BorderLayout panel, while the size and length lists stack
		// vertically. The stem type list below is set up the same way.
		JPanel headType = new JPanel();
		headType.setLayout(new BorderLayout());
		mRadialHeadTypeList = buildList(headType,
				2632, enableLists);
		optionCount = mRadialHeadTypeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(headType);
		else if (optionCount == 1)
			choicesWithASingleOption.add(headType);
		
		// ulnaBodySize and ulnaBodyLen hold mRadialBodySizeList and mRadialBodyLenList, and they
		// are grouped with the other radial lists.
		JPanel ulnaBodySize = new JPanel();
		ulnaBodySize.setLayout(new BoxLayout(ulnaBodySize, BoxLayout.Y_AXIS));
		mRadialBodySizeList = buildList(ulnaBodySize,
				2620, enableLists);
		optionCount = mRadialBodySizeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(ulnaBodySize);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaBodySize);

		JPanel ulnaBodyLen = new JPanel();
		ulnaBodyLen.setLayout(new BoxLayout(ulnaBodyLen, BoxLayout.Y_AXIS));
		mRadialBodyLenList = buildList(ulnaBodyLen,
				2621, enableLists);
		optionCount = mRadialBodyLenList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(ulnaBodyLen);
		else if (optionCount == 1)
			choicesWithASingleOption.add(ulnaBodyLen);

		JPanel bodyType = new JPanel();
		bodyType.setLayout(new BorderLayout());
		mRadialBodyTypeList = buildList(bodyType,
				2622, enableLists);
		optionCount = mRadialBodyTypeList.getModel().getSize();
		if (optionCount > 1)
			choicesWithListOptions.add(bodyType);
		else if (optionCount == 1)
			choicesWithASingleOption.add(bodyType);
		
		// Grouping and fallback follow the humeral column: multi-option radio sets in the top row,
		// multi-option lists in the centre row, and single-option fields only when nothing else
		// qualifies.
		boolean itemsAdded = false;
		JPanel radialControlCarrier = new JPanel();
		radialControlCarrier.setLayout(new BoxLayout(radialControlCarrier, BoxLayout.X_AXIS));
		JPanel listCarrier = new JPanel();
		listCarrier.setLayout(new BoxLayout(listCarrier, BoxLayout.X_AXIS));
		if (!choicesWithBoxOptions.isEmpty()) {
			for (JPanel panel : choicesWithBoxOptions)
				radialControlCarrier.add(panel);
			itemsAdded = true;
		}
		if (!choicesWithListOptions.isEmpty()) {
			for (JPanel panel : choicesWithListOptions)
				listCarrier.add(panel);
			itemsAdded = true;
		}
		if (!itemsAdded) {
			for (JPanel panel : choicesWithASingleOption) {
				listCarrier.add(panel);
				itemsAdded = true;
			}
		}
		
		// A null result makes makeDisplay leave the radial column out entirely.
		JPanel carrier = null;
		if (itemsAdded) {
			carrier = new JPanel();
			carrier.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString(
					"ElbowRadial")));
			carrier.setLayout(new BorderLayout());
			carrier.add(radialControlCarrier, BorderLayout.NORTH);
			carrier.add(listCarrier, BorderLayout.CENTER);
		}
		return carrier;
	}

}
