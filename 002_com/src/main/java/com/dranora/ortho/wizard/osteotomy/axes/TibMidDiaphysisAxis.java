package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

/******************************************************************************
 * A wizard to define the MID lines in the tibia This is an axis
 * wizard, with 2 handles for the proximal and distal ends of the defined
 * shaft, and a reference line, which shows the shaft axis, and defines
 * its length. The wizard itself also displays a coloured rectagle
 * to help define its position relative to the bone.
 * 
 */
public class TibMidDiaphysisAxis extends MidDiaphysisAxis
{
	// RESOURCES FOR LOCALIZED TEXT
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle(
					"com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

	// INTERNAL WIZARD NAME
	private static final String WIZARD_NAME = "tib_mid_diaphysis_axis";

	// I18N NAME
	private static final I18NString WIZARD_I18N_NAME = I18NString
			.getI18NString(mResBundle.getString(WIZARD_NAME));

	/*****
	 * PARAMETRIC CONSTRUCTOR FOR THA WIZARDS. Constructs a new wizard, with
	 * default initial annotations.
	 * 
	 * @param planner
	 * @param view
	 *            the view to show the new wizard on.
	 * @param wizId
	 *            the wizard id to set.
	 * @param laterality
	 *            the measurement laterality, ie which bone are we showing
	 *            for.
	 */
	public TibMidDiaphysisAxis(AbstractDeformityPlanner planner,
			TemplatingView view, Integer wizId,
			MeasurementLaterality laterality)
	{
		// Nine handles: four box corners at 0-3, then 4-8 for the derived and reference handles.
		super(planner, WIZARD_I18N_NAME, view,
				9, wizId, laterality);
	}

	/*****
	 * CLASS DEFAULT CONSTRUCTOR
	 */
	public TibMidDiaphysisAxis()
	{
		super(WIZARD_I18N_NAME);
	}

	@Override
	public BodyArea getAppropriateBone()
	{
		return BodyArea.LOWER_LEG;
	}

	@Override
	public String toString()
	{
		return WIZARD_NAME;
	}

	@Override
	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.ALL.getSingletonArray();
	}

	@Override
	public final HelpContextElementID getHelpContextElementID()
	{
		return HelpContextElementID.PLANNING_WIZARDS_TIB_MID_DIA_AXIS;
	}

	// =---------------------------------------------------------=
	// Leg specific code.
	// =---------------------------------------------------------=

	/*****
	 * Initialise this wizard for a leg osteotomy.
	 * 
	 * This wizard displays a box 2 cm up and down either side of the shaft
	 * midpoint and 1.5 cm either side of the shaft.
	 */
	@Override
	protected void initialiseHandles()
	{
		// is this left or right?
		boolean bLHS = (getDisplaySide() == Side.LEFT);

		// what is this in user units
		double thePixelSize = getView().getScaling().mmToUsr(10.0);

		// get the shaft line for the tibia
		ULine dist_shaft = getShaftLine(getAppropriateBone());
		UPoint theKneePoint = dist_shaft.getStartPoint();
		UPoint theAnklePoint = dist_shaft.getEndPoint();
		double theDistAng = dist_shaft.getAngle();
		double theLatAng = bLHS ? (theDistAng + (Math.PI / 2)) : (theDistAng - (Math.PI / 2));

		// set the central point somewhere on the shaft

		UPoint theMidPoint = Geometry.midPoint(theKneePoint, theAnklePoint);
		// Adjusted the position of handles so that they remain outside of the
		// boundary of the wizard
		UPoint theDistPoint = Geometry.getPolarPoint(theMidPoint, theDistAng, 2 * thePixelSize);
		UPoint theProxPoint = Geometry.getPolarPoint(theMidPoint, theDistAng, -2 * thePixelSize);

		// Handles 0 and 2 are on the negative lateral side, and 1 and 3 on the positive side.
		mHandles[0] = new Handle(getDrawingModel(),
		        Geometry.getPolarPoint(theProxPoint, theLatAng, -1.5 * thePixelSize));

		mHandles[1] = new Handle(getDrawingModel(),
		        Geometry.getPolarPoint(theProxPoint, theLatAng, 1.5 * thePixelSize));

		mHandles[2] = new Handle(getDrawingModel(),
		        Geometry.getPolarPoint(theDistPoint, theLatAng, -1.5 * thePixelSize));

		mHandles[3] = new Handle(getDrawingModel(),
		        Geometry.getPolarPoint(theDistPoint, theLatAng, 1.5 * thePixelSize));

		// Handles 4-8 are created without a position.
		mHandles[4] = new Handle(getDrawingModel());

		mHandles[5] = new Handle(getDrawingModel());

		mHandles[6] = new Handle(getDrawingModel());

		mHandles[7] = new Handle(getDrawingModel());

		mHandles[8] = new Handle(getDrawingModel());

		// these derived handles are never directly visible
		mHandles[7].setVisible(false);

		mHandles[8].setVisible(false);

		mHandles[4].setVisible(false);

		mHandles[5].setVisible(false);

		// the reference line handle is shown but never interactive
		mHandles[6].setInteractive(false);

		mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);

		// call method to setup the drawing objects
		addFigures();

		// set up visibility
		enforceInitialVisibility(0, 3);
	}

	/*****
	 * Extends the superclass method to add a wizard specific shading region.
	 */
	@Override
	protected void addFigures()
	{
		// the shading
		PolygonFigure midRect = new PolygonFigure(
			    new int[]{0, 2, 3, 1});

		midRect.setTransparency(0.1f, 0f);

		mFigureList.addFigure(midRect);

		// Arrows mark the two long sides, 2 to 0 and 3 to 1, and plain lines close the ends.
		addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1f);

		addLineFig(2, 3, Figure.DASHED_STYLE, null, 1f);

		addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1f);

		addLineFig(1, 0, Figure.DASHED_STYLE, null, 1f);

		// call super method to add the text label & line
		super.addFigures();
	}
}
