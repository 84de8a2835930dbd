/*
 * Builds the Swing panel for editing a hemiarthroplasty spec, with one list per stem or head
 * field, each placed according to how many options it holds. makeDisplay creates the lists once
 * and adds them to mListCarrier. Multi-option stem lists go into a stem pane; multi-option head
 * lists go into a head pane, which is shown above the stem pane only when it is non-empty.
 * updateFromProsthesisSpec copies each field of a spec into the matching list's selection, and
 * clearSelection empties every list. Titles and pane borders come from a shared template-constants
 * resource bundle, and every field reports the sagittal projection.
 */
package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class HipHemiArthroProsthesisPanel
	extends ProsthesisPanel
{
	/* ************************************************************************
	   ************************************************************************
	   ******                                                            ******
	   **                           S T A T I C   F I E L D S             **
	   ******                                                            ******
	   ************************************************************************
	   ************************************************************************/

	private static final OVResourceBundle 	mTemplateConstantsBundle = OVResourceBundle.getTemplateConstantsBundle ("com.dranora.templatedb.TemplateConstantsBundle");


	/* ************************************************************************
	   ************************************************************************
	   ******                                                           ******
	   **                      I N S T A N C E   F I E L D S            **
	   ******                                                           ******
	   ************************************************************************
	   ************************************************************************/

	/*
	 * Data controls
	 */

	protected JList		mDiamList;
	/**
	 * Like mDiamList, these lists are assigned only in makeDisplay and stay null until it runs.
	 */
	protected JList		mLengthList;
	protected JList		mOffsetList;
	protected JList		mStemTypeList;
	protected JList		mStemStyleList;
	protected JList		mStemSurfaceList;
	protected JList		mHeadSizeList;
	protected JList		mHeadTypeList;
	protected JList		mHeadStyleList;
	protected JList		mHeadLengthList;
	protected JList		mHeadSurfaceList;

	/**
	 * Set true after the first makeDisplay call, so later calls add nothing more to mListCarrier.
	 */
	private boolean		mDisplayCreated;


	/* ************************************************************************
	   ************************************************************************
	   ******                                                           ******
	   **                       C O N S T R U C T O R                    **
	   ******                                                           ******
	   ************************************************************************
	   ************************************************************************/

	public HipHemiArthroProsthesisPanel (Prosthesis prosthesis,
					     TemplatingView tView,
					     boolean modifyEnabled)
	{
		super (prosthesis, tView, modifyEnabled);

		// Without a list carrier no display is built, and every list field stays null.
		if (mListCarrier != null)
			makeDisplay (modifyEnabled);
	}

	protected void makeDisplay (boolean enableLists)
	{
		// The body runs at most once per panel, because mDisplayCreated is set as soon as it ends.
		if (! mDisplayCreated)
		{
			/*
			 * Lists with multiple entries go into the
			 * stem or head pane.
			 */

			List<JPanel>	choicesWithStemOptions = new ArrayList<JPanel> ();
			// Each list holds field panels in build order, and that order becomes the
			// left-to-right order inside the pane.
			List<JPanel>	choicesWithHeadOptions = new ArrayList<JPanel> ();

			/*
			 * Lists with only one entry are kept aside.
			 */

			List<JPanel>	choicesWithASingleOption = new ArrayList<JPanel> ();

			/*
			 * Make lists for each of the
			 * the important choices in a hemi arthroplasty.
			 */

			/*
			 * Stem diameter
			 */

			JPanel		diamPanel = new JPanel ();
			diamPanel.setLayout (new BoxLayout (diamPanel, BoxLayout.Y_AXIS));
			// buildList is given the panel to fill, a field number and whether the list is
			// enabled; enableLists carries the constructor's modifyEnabled.
			mDiamList = buildList (diamPanel,
					       3200,
					       enableLists);

			// The option count decides placement: more than one option sends the panel to its
			// pane, exactly one holds it aside, and zero leaves it built but never added.
			int	optionCount = mDiamList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (diamPanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (diamPanel);

			/*
			 * Stem length
			 */

			JPanel		lengthPanel = new JPanel ();
			lengthPanel.setLayout (new BoxLayout (lengthPanel, BoxLayout.Y_AXIS));
			mLengthList = buildList (lengthPanel,
						 3201,
						 enableLists);

			optionCount = mLengthList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (lengthPanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (lengthPanel);

			/*
			 * Stem offset
			 */

			JPanel		offsetPanel = new JPanel ();
			offsetPanel.setLayout (new BoxLayout (offsetPanel, BoxLayout.Y_AXIS));
			mOffsetList = buildList (offsetPanel,
						 3202,
						 enableLists);

			optionCount = mOffsetList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (offsetPanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (offsetPanel);

			/*
			 * Stem type
			 */

			JPanel		typePanel = new JPanel ();
			typePanel.setLayout (new BoxLayout (typePanel, BoxLayout.Y_AXIS));
			mStemTypeList = buildList (typePanel,
						   3203,
						   enableLists);

			optionCount = mStemTypeList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (typePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (typePanel);

			/*
			 * Stem style
			 */

			JPanel		stylePanel = new JPanel ();
			stylePanel.setLayout (new BoxLayout (stylePanel, BoxLayout.Y_AXIS));
			mStemStyleList = buildList (stylePanel,
						    3204,
						    enableLists);

			optionCount = mStemStyleList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (stylePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (stylePanel);

			/*
			 * Stem surface
			 */

			JPanel		surfacePanel = new JPanel ();
			surfacePanel.setLayout (new BoxLayout (surfacePanel, BoxLayout.Y_AXIS));
			mStemSurfaceList = buildList (surfacePanel,
						      3205,
						      enableLists);

			optionCount = mStemSurfaceList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithStemOptions.add (surfacePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (surfacePanel);

			/*
			 * Head size
			 */

			typePanel = new JPanel ();
			// The stem type panel is already stored in its list, so typePanel can be reused for a
			// new head panel; the same holds for stylePanel, lengthPanel and surfacePanel below.
			typePanel.setLayout (new BoxLayout (typePanel, BoxLayout.Y_AXIS));
			mHeadSizeList = buildList (typePanel,
						   3250,
						   enableLists);

			optionCount = mHeadSizeList.getModel ().getSize ();

			// Head lists go to the head pane rather than the stem pane; only their single-option
			// case shares the list used by the stem fields.
			if (optionCount > 1)
				choicesWithHeadOptions.add (typePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (typePanel);

			/*
			 * Head type
			 */

			typePanel = new JPanel ();
			typePanel.setLayout (new BoxLayout (typePanel, BoxLayout.Y_AXIS));
			mHeadTypeList = buildList (typePanel,
						   3251,
						   enableLists);

			optionCount = mHeadTypeList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithHeadOptions.add (typePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (typePanel);

			/*
			 * Head style
			 */

			stylePanel = new JPanel ();
			stylePanel.setLayout (new BoxLayout (stylePanel, BoxLayout.Y_AXIS));
			mHeadStyleList = buildList (stylePanel,
						    3252,
						    enableLists);

			optionCount = mHeadStyleList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithHeadOptions.add (stylePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (stylePanel);

			/*
			 * Head length
			 */

			lengthPanel = new JPanel ();
			lengthPanel.setLayout (new BoxLayout (lengthPanel, BoxLayout.Y_AXIS));
			mHeadLengthList = buildList (lengthPanel,
						     3253,
						     enableLists);

			optionCount = mHeadLengthList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithHeadOptions.add (lengthPanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (lengthPanel);

			/*
			 * Head surface
			 */

			surfacePanel = new JPanel ();
			surfacePanel.setLayout (new BoxLayout (surfacePanel, BoxLayout.Y_AXIS));
			mHeadSurfaceList = buildList (surfacePanel,
						      3254,
						      enableLists);

			optionCount = mHeadSurfaceList.getModel ().getSize ();

			if (optionCount > 1)
				choicesWithHeadOptions.add (surfacePanel);
			else if (optionCount == 1)
				choicesWithASingleOption.add (surfacePanel);

			/*
			 * Make the panes that hold the lists.
			 */

			JPanel		stemPanes = new JPanel ();
			// Both panes take their title from the bundle and lay their field panels out side by
			// side.
			stemPanes.setBorder (OVBorderFactory.createTitledBorder (mTemplateConstantsBundle.getString ("HipHemiStem")));
			stemPanes.setLayout (new BoxLayout (stemPanes, BoxLayout.X_AXIS));

			JPanel		headPanes = new JPanel ();
			headPanes.setBorder (OVBorderFactory.createTitledBorder (mTemplateConstantsBundle.getString ("HipHemiHead")));
			headPanes.setLayout (new BoxLayout (headPanes, BoxLayout.X_AXIS));

			/*
			 * Keep track of whether we add anything to the display
			 */

			boolean		addedItems = false;

			/*
			 * Add choice panels to the stem panel.
			 */

			if (! choicesWithStemOptions.isEmpty ())
			{
				for (JPanel panel : choicesWithStemOptions)
					stemPanes.add (panel);
				addedItems = true;
			}

			/*
			 * Add choice panels to the head panel.
			 */

			if (! choicesWithHeadOptions.isEmpty ())
			{
				for (JPanel panel : choicesWithHeadOptions)
					headPanes.add (panel);
				addedItems = true;
			}

			/*
			 * Add singleton panels to the stem panel.
			 * If the user doesn't have to select anything,
			 * we don't want him to look at an empty panel.
			 */

			if (! addedItems)
				for (JPanel panel : choicesWithASingleOption)
					stemPanes.add (panel);

			// Example: if stem diameter offers three choices and every other list offers one, the
			// stem pane holds only the diameter panel, the single-option panels are never shown
			// and the head pane is left out. If every list offers one choice, all of those panels,
			// head ones included, land in the stem pane.
			JPanel		stemAll = new JPanel ();
			stemAll.setLayout (new BoxLayout (stemAll, BoxLayout.Y_AXIS));

			/*
			 * Show the head panel only if any head list
			 * offers more than one choice.
			 */

			if (! choicesWithHeadOptions.isEmpty ())
				stemAll.add (headPanes);
			// Added after the head pane, so in this vertical box the stem pane sits below it; the
			// stem pane is added even when it is empty.
			stemAll.add (stemPanes);
			// Everything built here reaches the screen through this one column in the list
			// carrier.
			mListCarrier.add (stemAll);
		}

		mDisplayCreated = true;
	}

	public void clearSelection ()
	{
		// Clears every list, stem and head alike, in the same order the display builds them.
		clearSelection (mDiamList);
		clearSelection (mLengthList);
		clearSelection (mOffsetList);
		clearSelection (mStemTypeList);
		clearSelection (mStemStyleList);
		clearSelection (mStemSurfaceList);
		clearSelection (mHeadSizeList);
		clearSelection (mHeadTypeList);
		clearSelection (mHeadStyleList);
		clearSelection (mHeadLengthList);
		clearSelection (mHeadSurfaceList);
	}

	/**
	 * Measurements are ignored; list selections change only through updateFromProsthesisSpec or
	 * clearSelection.
	 */
	protected void updateFromMeasurements (Measurements ms)
	{
	}

	protected void updateFromProsthesisSpec (ProsthesisSpec spec)
	{
		// Cast without a check, so a spec of any other type throws ClassCastException here.
		HipHemiArthroProsthesisSpec	hemiSpec = (HipHemiArthroProsthesisSpec) spec;

		// Each list is set from the spec's value for its field, with the spec passed along as
		// well; a DONT_CARE value is passed the same way as any other value.
		setSelection (mDiamList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_DIAM_ID));
		setSelection (mLengthList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_LENGTH_ID));
		setSelection (mOffsetList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_OFFSET_ID));
		setSelection (mStemTypeList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_TYPE_ID));
		setSelection (mStemStyleList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_STYLE_ID));
		setSelection (mStemSurfaceList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_STEM_SURFACE_ID));
		setSelection (mHeadSizeList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_HEAD_SIZE_ID));
		setSelection (mHeadTypeList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_HEAD_TYPE_ID));
		setSelection (mHeadStyleList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_HEAD_STYLE_ID));
		setSelection (mHeadLengthList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_HEAD_LENGTH_ID));
		setSelection (mHeadSurfaceList,
			      hemiSpec,
			      hemiSpec.getField (TemplateConstants.HIPHEMI_HEAD_SURFACE_ID));

		// Repaints once, after all eleven lists have been updated.
		repaint ();
	}

	public BodyAxis getMeasureProjection (int fieldID)
	{
		// Every field ID, stem or head, gets the same projection.
		return BodyAxis.SAGITTAL;
	}

	protected String getFieldTitle (int fieldID)
	{
		// Each stem and head field ID maps to a bundle key for its title; any other ID falls back
		// to the superclass.
		switch (fieldID)
		{
			case TemplateConstants.HIPHEMI_STEM_DIAM_ID :
				return (mTemplateConstantsBundle.getString ("STEM_DIAM_TITLE"));
			case TemplateConstants.HIPHEMI_STEM_LENGTH_ID :
				return (mTemplateConstantsBundle.getString ("STEM_LENGTH_TITLE"));
			case TemplateConstants.HIPHEMI_STEM_OFFSET_ID :
				return (mTemplateConstantsBundle.getString ("STEM_OFFSET_TITLE"));
			case TemplateConstants.HIPHEMI_STEM_TYPE_ID :
				return (mTemplateConstantsBundle.getString ("STEM_TYPE_TITLE"));
			case TemplateConstants.HIPHEMI_STEM_STYLE_ID :
				return (mTemplateConstantsBundle.getString ("STEM_STYLE_TITLE"));
			case TemplateConstants.HIPHEMI_STEM_SURFACE_ID :
				return (mTemplateConstantsBundle.getString ("STEM_SURFACE_TITLE"));
			case TemplateConstants.HIPHEMI_HEAD_SIZE_ID :
				return (mTemplateConstantsBundle.getString ("HEAD_SIZE_TITLE"));
			case TemplateConstants.HIPHEMI_HEAD_TYPE_ID :
				return (mTemplateConstantsBundle.getString ("HEAD_TYPE_TITLE"));
			case TemplateConstants.HIPHEMI_HEAD_STYLE_ID :
				return (mTemplateConstantsBundle.getString ("HEAD_STYLE_TITLE"));
			case TemplateConstants.HIPHEMI_HEAD_LENGTH_ID :
				return (mTemplateConstantsBundle.getString ("HEAD_LENGTH_TITLE"));
			case TemplateConstants.HIPHEMI_HEAD_SURFACE_ID :
				return (mTemplateConstantsBundle.getString ("HEAD_SURFACE_TITLE"));
			default :
				return super.getFieldTitle (fieldID);
		}
	}
}
