/*
 * Draws a graph of the selected osteotomy cut: an extremity icon centred behind crossed axes
 * labelled with limb directions, a red angulation vector and a blue translation vector starting at
 * the centre, optional angle wedges, and a key strip along the bottom. refresh picks the selected
 * cut view from an iterator and repaints. paintComponent then derives the centre and axis lengths
 * from the visible area and calls drawExtremity, drawAxes and drawKey before drawing the vectors.
 * The ProcedureData passed to the constructor supplies body area, laterality and species for the
 * icon and labels, and is read during construction, so it must be non-null there.
 */
package com.dranora.ortho.gui.editors.basicview.planning;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LimbRelativeDirection;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.series.CutList;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCut;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutView;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JPanel;

public class CutGraphPanel extends JPanel implements MTLDisposable
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.planning.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.gui.editors.basicview.planning.ResImages");

	/**
	 * Gap in pixels between each axis end and the edge of the graph area.
	 */
	private static final int DEFAULT_BORDER = 20;
	/**
	 * Graph height used when no extremity icon is available.
	 */
	private static final int DEFAULT_HEIGHT = 100;
	private static Stroke ANGULATION_STROKE = new BasicStroke(2f);
	private static Stroke TRANSLATION_STROKE = new BasicStroke(4f);
	private static Stroke ANGLE_STROKE = new BasicStroke(1f);

	private static final int LABEL_WIDTH = 20;
	private static final int LABEL_HEIGHT = 20;
	/**
	 * Height of the key strip at the bottom; it is subtracted from the graph area when painting
	 * and added to the preferred height.
	 */
	private static final int KEY_AREA_HEIGHT = 20;
	private static final int KEY_AREA_LABEL_LINE_GAP = 5;
	private static final int KEY_AREA_ITEM_GAP = 25;
	private static final int KEY_AREA_LINE_LEN = 20;

	private static final int TICK_LEN = 5;

	/**
	 * The selected cut view, or null when none is selected; it drives the vectors, the key values
	 * and whether direction labels follow the laterality.
	 */
	private OsteotomyCutView mCurrentCutView;
	private Color ANGULATION_COLOR = Color.RED;
	private Color TRANSLATION_COLOR = Color.BLUE;
	private ProcedureData mProcedureData;

	public CutGraphPanel(ProcedureData procedureData)
	{
		mProcedureData = procedureData;
		setBorder(OVBorderFactory.createLineBorder(OVColorFactory.getForegroundLighterColor(), 1));

		// Example: with a 150 px icon the height is 170; with no icon it is 120.
		int height = DEFAULT_HEIGHT + KEY_AREA_HEIGHT;
		Icon icon = getExtremityIcon();
		if (icon != null)
		{
			height = KEY_AREA_HEIGHT + getExtremityIcon().getIconHeight();
		}
		// Only the height is fixed; the width keeps whatever preferred width the panel reports at
		// this point.
		setMinimumSize(new Dimension(this.getPreferredSize().width, height));
		setPreferredSize(new Dimension(this.getPreferredSize().width, height));
	}

	public void refresh(CutList.CutViewIterator it)
	{
		// Cleared before scanning so that an iterator with no selected view empties the graph; the
		// first selected view wins.
		mCurrentCutView = null;
		while (it.hasNext())
		{
			OsteotomyCutView ocv = it.nextView();
			if (ocv.isCutSelected())
			{
				mCurrentCutView = ocv;
				break;
			}
		}
		repaint();
	}

	public void dispose()
	{
		mCurrentCutView = null;
		mProcedureData = null;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Works on a copy so the stroke, font and colour changes below stay off the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D)g.create();

		Rectangle clip = getVisibleRect();

		// Example: a 400x170 visible area at the origin gives graphHeight 150, mid (200, 75), xLen
		// 180 and yLen 55.
		int graphHeight = (clip.height - KEY_AREA_HEIGHT);
		Point2D mid = new Point2D.Double(clip.x + (clip.width / 2),
			clip.y + ((clip.height - KEY_AREA_HEIGHT) / 2));

		// Half-lengths of the axes, inside the border
		double xLen = (clip.width / 2) - DEFAULT_BORDER;
		double yLen = (graphHeight / 2) - DEFAULT_BORDER;

		g2d.setColor(OVColorFactory.getForegroundLighterColor());

		drawExtremity(g2d, mid);
		drawAxes(g2d, mid, xLen, yLen);
		drawKey(g2d, clip);

		// The axis ends stand for 30 degrees of angulation and 30 mm of translation
		double xScale = xLen;
		double yScale = yLen;

		if (mCurrentCutView != null)
		{
			OsteotomyCut cut = mCurrentCutView.getCut();
			if (cut != null)
			{
				OsteotomyCut.TrueCut trueCut = cut.getTrueCut();

				double transDisplayLen = 0;
				double transDisplayAng = 0;
				GeneralPath translationVector = new GeneralPath();
				// The π subtracted here and the minus signs in the endpoint formula cancel, so the
				// vector runs along the plane direction itself in screen coordinates (y down); x
				// and y are scaled separately, so on a non-square graph the drawn direction can
				// differ from the true one.
				double transDirection = Geometry.normaliseAngle(trueCut.getTranslationPlaneDirection() - Math.PI);
				if (trueCut.isTranslationValid())
				{
					// Build the translation vector
					double trueTranslation = trueCut.getTrueTranslationMm();

					// Example: 15 mm along a direction whose cosine is 1, with xLen 180, puts the
					// endpoint 90 px left of the centre.
					double x = mid.getX() - trueTranslation * Math.cos(transDirection) * xScale/30.0;
					double y = mid.getY() - trueTranslation * Math.sin(transDirection) * yScale/30.0;
					translationVector.moveTo((float)mid.getX(), (float)mid.getY());
					translationVector.lineTo((float)x, (float)y);
					// Length in pixels and angle clockwise from screen-up are taken from the drawn
					// vector, so the wedge matches what is on screen rather than the true
					// direction.
					transDisplayLen = Math.sqrt((x - mid.getX()) * (x - mid.getX()) + (y - mid.getY()) * (y - mid.getY()));
					transDisplayAng = Math.atan2(x - mid.getX(), mid.getY() - y);
				}

				double angDisplayLen = 0;
				double angDisplayAng = 0;
				GeneralPath angulationVector = new GeneralPath();
				double angDirection = Geometry.normaliseAngle(trueCut.getAngulationPlaneDirection() - Math.PI);
				if (trueCut.isAngulationValid())
				{
					// Build the angulation vector
					double trueAngulation = trueCut.getTrueAngulation();
					// The angulation is in radians and the axis end stands for 30 degrees, so 15
					// degrees (about 0.2618 rad) with xLen 180 gives 90 px.
					double x = mid.getX() - trueAngulation * Math.cos(angDirection) * xScale/Math.toRadians(30);
					double y = mid.getY() - trueAngulation * Math.sin(angDirection) * yScale/Math.toRadians(30);
					angulationVector.moveTo((float)mid.getX(), (float)mid.getY());
					angulationVector.lineTo((float)x, (float)y);
					angDisplayLen = Math.sqrt((x - mid.getX()) * (x - mid.getX()) + (y - mid.getY()) * (y - mid.getY()));
					angDisplayAng = Math.atan2(x - mid.getX(), mid.getY() - y);
				}

				// Wedges are drawn only for cuts with more than one view and only for vectors at
				// least 1 px long; the different radii (50 and 70) keep the two wedges apart.
				if (cut.getViewCount() > 1)
				{
					if (transDisplayLen >= 1)
					{
						labelAngle(g2d, mid, 50.0, transDisplayAng, transDirection, TRANSLATION_COLOR);
					}
					if (angDisplayLen >= 1)
					{
						labelAngle(g2d, mid, 70.0, angDisplayAng, angDirection, ANGULATION_COLOR);
					}
				}

				// Draw the vectors
				setTranslationStroke(g2d);
				g2d.draw(translationVector);
				setAngulationStroke(g2d);
				g2d.draw(angulationVector);
			}
		}
		g2d.dispose();
	}

	/**
	 * Draws a pale pie wedge of radius arcR from the nearer horizontal half-axis to the drawn
	 * vector and writes labelAngle, rounded, as text near it; arcAngle is the display angle
	 * clockwise from screen-up.
	 */
	private void labelAngle(Graphics2D g2d, Point2D mid, double arcR, double arcAngle, double labelAngle, Color color)
	{
		g2d.setStroke(ANGLE_STROKE);
		Arc2D.Double angArc;

		// Converts to the Arc2D convention, counterclockwise from the 3 o'clock position: straight
		// up (0) becomes π/2, straight right (π/2) becomes 0.
		double extent = Geometry.normaliseAngle(Math.PI / 2 - arcAngle);

		boolean doXNegSide = ((extent > Math.PI / 2) || (extent < -Math.PI / 2));

		if (doXNegSide)
		{
			// Example: extent 2.8 rad gives a span of about -0.34 rad (about -19.6 degrees) from
			// 180 degrees, so the wedge hangs from the left half-axis to the vector.
			angArc = new Arc2D.Double(mid.getX() - arcR, mid.getY() - arcR, arcR * 2, arcR * 2,
				180d, Math.toDegrees(Geometry.normaliseAngle(extent - Math.PI)), Arc2D.PIE);
		}
		else
		{
			// On the right-hand side the value shown is π minus the given angle; on the left it is
			// kept as passed.
			labelAngle = Geometry.normaliseAngle(Math.PI - labelAngle);
			angArc = new Arc2D.Double(mid.getX() - arcR, mid.getY() - arcR, arcR * 2, arcR * 2,
				0d, Math.toDegrees(extent), Arc2D.PIE);
		}
	 	g2d.setColor(OVColorFactory.paler(OVColorFactory.paler(color)));
		g2d.draw(angArc);

		// Rounded to whole degrees before taking the absolute value: -0.3 rad is -17.19 degrees,
		// rounds to -17, and displays as 17 degrees.
		String dsply = Angle.asString(Math.abs(Math.toRadians(Math.round(Math.toDegrees(labelAngle)))));

		g2d.setFont(OVFontFactory.SMALL_FONT.getAppropriateFont(dsply));
		Rectangle2D bounds = g2d.getFont().getStringBounds(dsply, g2d.getFontRenderContext());

		double labelAng;

		if (doXNegSide)
		{
			// Mirrors the left-side extent so both sides share the same placement rules; the
			// result is mirrored back below.
			extent = Geometry.normaliseAngle(Math.PI - extent);
			// For wedges narrower than 30 degrees either way, the label sits π/10 beyond the
			// vector edge, away from the axis (extent 0.2 gives -0.514 against an edge at -0.2);
			// wider wedges get the label midway.
			if ((extent < Math.PI / 6) && (extent > -Math.PI / 6))
			{
				labelAng = (extent < 0) ? -extent + Math.PI / 10 : -extent - Math.PI / 10;
			}
			else
			{
				labelAng = - extent/2;
			}

			labelAng = Geometry.normaliseAngle(Math.PI - labelAng);
		}
		else
		{
			if ((extent < Math.PI / 6) && (extent > -Math.PI / 6))
			{
				labelAng = (extent < 0) ? -extent + Math.PI / 10 : -extent - Math.PI / 10;
			}
			else
			{
				labelAng = - extent/2;
			}
		}

		// The label centre is 12 px inside the arc; the text is centred horizontally and its
		// baseline lowered by a third of its height.
		double labelR = (arcR - 12);
		Point2D dsplyMid = Geometry.getPolarPoint(mid, labelAng, labelR);
		double x = dsplyMid.getX() - (bounds.getWidth()/2);
		double y = dsplyMid.getY() + (bounds.getHeight()/3);
		g2d.setColor(color);
		g2d.drawString(dsply, (float)x, (float)y);
	}

	/**
	 * Each key item is a label in the foreground colour, followed by the cut's value in the vector
	 * colour or, with no cut, a 20 px sample line in that vector's stroke; 20/3 in integer
	 * division puts the baseline 6 px above the bottom.
	 */
	private void drawKey(Graphics2D g2d, Rectangle clip)
	{
		float left = clip.x + 3;
		float baseline = (clip.y + clip.height) - (KEY_AREA_HEIGHT/3);

		String angulationLabel = mResBundle.getString("angulation");
		String translationLabel = mResBundle.getString("translation");

		// Both fonts are sized for the combined text of both labels so the key uses one size; the
		// label font comes from MEDIUM_BOLD_FONT and the value font from MEDIUM_FONT.
		Font font = OVFontFactory.MEDIUM_BOLD_FONT.getAppropriateFont(angulationLabel + translationLabel);
		Font boldFont = OVFontFactory.MEDIUM_FONT.getAppropriateFont(angulationLabel + translationLabel);

		g2d.setFont(font);
		FontRenderContext frc = g2d.getFontRenderContext();
		Rectangle2D stringBounds;

		OsteotomyCut.TrueCut trueCut = null;
		if (mCurrentCutView != null)
		{
			OsteotomyCut cut = mCurrentCutView.getCut();
			if (cut != null)
			{
				trueCut = cut.getTrueCut();
			}
		}

		String label = angulationLabel;
		stringBounds = font.getStringBounds(label, frc);
		g2d.setColor(OVColorFactory.getForegroundColor());
		g2d.drawString(label, left, baseline);
		left += stringBounds.getX() + stringBounds.getWidth() + KEY_AREA_LABEL_LINE_GAP;
		// Sets the colour as well as the stroke, so the value string below is also drawn in the
		// angulation colour.
		setAngulationStroke(g2d);
		if (trueCut != null)
		{
			g2d.setFont(boldFont);
			g2d.drawString(trueCut.getTrueAngulationString(), left, baseline);
			g2d.setFont(font);
		}
		else
		{
			g2d.draw(new Line2D.Double(left, baseline-3, left + KEY_AREA_LINE_LEN, baseline-3));
		}
		// Fixed 45 px advance after the value or sample line.
		left += (KEY_AREA_LINE_LEN + KEY_AREA_ITEM_GAP);

		label = translationLabel;
		stringBounds = font.getStringBounds(label, frc);
		g2d.setColor(OVColorFactory.getForegroundColor());
		g2d.drawString(label, left, baseline);

		left += stringBounds.getX() + stringBounds.getWidth() + KEY_AREA_LABEL_LINE_GAP;
		setTranslationStroke(g2d);
		if (trueCut != null)
		{
			g2d.setFont(boldFont);
			g2d.drawString(trueCut.getTrueTranslationMmString(), left, baseline);
			g2d.setFont(font);
		}
		else
		{
			g2d.draw(new Line2D.Double(left, baseline-3, left + KEY_AREA_LINE_LEN, baseline-3));
		}
		left += (KEY_AREA_LINE_LEN + KEY_AREA_ITEM_GAP);
	}

	/**
	 * Ticks fall at thirds of each half-axis, that is every 10 mm or 10 degrees under the scale
	 * set in paintComponent; ticks on the horizontal axis hang below it, those on the vertical
	 * axis point right.
	 */
	private void drawAxes(Graphics2D g2d, Point2D mid, double xLen, double yLen)
	{
		// Draw the axes and the ticks on them
		GeneralPath axes = new GeneralPath();
		axes.moveTo((float)(mid.getX() - xLen), (float)mid.getY());
		axes.lineTo((float)(mid.getX() + xLen), (float)mid.getY());
		axes.moveTo((float)mid.getX(), (float)(mid.getY() - yLen));
		axes.lineTo((float)mid.getX(), (float)(mid.getY() + yLen));

		for (double tic = 0; tic <= 1; tic += 1d/3d)
		{
			double pos = mid.getX() + xLen * tic;
			axes.moveTo((float)pos, (float)mid.getY());
			axes.lineTo((float)pos, (float)mid.getY() + TICK_LEN);
			pos = mid.getX() - xLen * tic;
			axes.moveTo((float)pos, (float)mid.getY());
			axes.lineTo((float)pos, (float)mid.getY() + TICK_LEN);
			pos = mid.getY() + yLen * tic;
			axes.moveTo((float)mid.getX(), (float)pos);
			axes.lineTo((float)mid.getX() + TICK_LEN, (float)pos);
			pos = mid.getY() - yLen * tic;
			axes.moveTo((float)mid.getX(), (float)pos);
			axes.lineTo((float)mid.getX() + TICK_LEN, (float)pos);
		}
		g2d.draw(axes);

		// Draw the scale labels
		float x = (float)(mid.getX() + 6);
		float y = (float)(mid.getY() - yLen + 6);
		drawScaleLabel(g2d, x, y);
		x = (float)(mid.getX() + xLen - 50);
		y = (float)(mid.getY() + 12);
		drawScaleLabel(g2d, x, y);

		g2d.setColor(OVColorFactory.getForegroundColor());

		// Draw the direction labels
		drawLabel(Orientation.ANTERIOR, g2d, mid.getX(), mid.getY() - yLen);
		drawLabel(Orientation.POSTERIOR, g2d, mid.getX(), mid.getY() + yLen);
		drawLabel(Orientation.LEFT, g2d, mid.getX() - xLen, mid.getY());
		drawLabel(Orientation.RIGHT, g2d, mid.getX() + xLen, mid.getY());
	}

	/**
	 * Draws the three pieces left to right, each in its own colour, advancing by each piece's
	 * width plus 3 px.
	 */
	private void drawScaleLabel(Graphics2D g2d, float x, float y)
	{
		String angulationAxisLabel = mResBundle.getString("angulation_axis_label");
		g2d.setColor(ANGULATION_COLOR);
		g2d.setFont(OVFontFactory.SMALL_FONT.getAppropriateFont(angulationAxisLabel));
		g2d.drawString(angulationAxisLabel, x, y);
		x += (g2d.getFont().getStringBounds(angulationAxisLabel, g2d.getFontRenderContext()).getWidth() + 3);

		String andLabel = mResBundle.getString("slash");
		g2d.setColor(OVColorFactory.getForegroundColor());
		g2d.setFont(OVFontFactory.SMALL_FONT.getAppropriateFont(andLabel));
		g2d.drawString(andLabel, x, y);
		x += (g2d.getFont().getStringBounds(andLabel, g2d.getFontRenderContext()).getWidth() + 3);

		String translationAxisLabel = mResBundle.getString("translation_axis_label");
		g2d.setColor(TRANSLATION_COLOR);
		g2d.setFont(OVFontFactory.SMALL_FONT.getAppropriateFont(translationAxisLabel));
		g2d.drawString(translationAxisLabel, x, y);
	}

	private void drawLabel(Orientation or, Graphics2D g2d, double axisX, double axisY)
	{
		String label = or.toAbbreviationString();

		if (mCurrentCutView != null)
		{
			// With a cut, the screen orientation is mapped through the procedure laterality to a
			// limb-relative direction before abbreviating.
			ProcedureLaterality procLat = mCurrentCutView.getProcedureLaterality();
			LimbRelativeDirection dir = or.getRelativeDirection(procLat);
			label = dir.toAbbreviationString();

			// For animals, anterior and posterior are shown as cranial and caudal
			if (mProcedureData.getUserSelection().getSpecies()==Species.ANIMAL)
			{
				if (dir == LimbRelativeDirection.ANTERIOR)
				{
					label = Orientation.CRANIAL.toAbbreviationString();
				}
				else if (dir == LimbRelativeDirection.POSTERIOR)
				{
					label = Orientation.CAUDAL.toAbbreviationString();
				}
			}
		}
		else
		{
			// Without a cut, label the orientation itself, using cranial and caudal for animals
			if(mProcedureData.getUserSelection().getSpecies()==Species.ANIMAL)
			{
				if (or == Orientation.ANTERIOR)
				{
					label = Orientation.CRANIAL.toAbbreviationString();
				}
				else if (or == Orientation.POSTERIOR)
				{
					label = Orientation.CAUDAL.toAbbreviationString();
				}
			}
		}

		Font font = OVFontFactory.MEDIUM_BOLD_FONT.getAppropriateFont(label);
		g2d.setFont(font);
		FontRenderContext context = g2d.getFontRenderContext();
		Rectangle2D charBounds = font.getStringBounds(label, context);

		// Anterior is centred above the top end, posterior centred below the bottom end, left
		// right-aligned 2 px short of the left end, and right 4 px past the right end; the side
		// labels drop by a third of the text height to sit level with the axis.
		if (or == Orientation.ANTERIOR)
		{
			g2d.drawString(label,
				(float)(axisX - charBounds.getWidth()/2),
				(float)(axisY - 2));
		}
		else if (or == Orientation.POSTERIOR)
		{
			g2d.drawString(label,
				(float)(axisX - charBounds.getWidth()/2),
				(float)(axisY + charBounds.getHeight() + 0d));
		}
		else if (or == Orientation.LEFT)
		{
			g2d.drawString(label,
				(float)(axisX - charBounds.getWidth() - 2),
				(float)(axisY + charBounds.getHeight()/3));
		}
		else if (or == Orientation.RIGHT)
		{
			g2d.drawString(label,
				(float)(axisX + 4),
				(float)(axisY + charBounds.getHeight()/3));
		}
	}

	private void drawExtremity(Graphics2D g2d, Point2D mid)
	{
		Icon icon = getExtremityIcon();
		if (icon != null)
		{
			// Centred on the graph centre and painted before the axes, so it sits behind them.
			icon.paintIcon(this, g2d,
				(int)mid.getX() - icon.getIconWidth()/2,
				(int)mid.getY() - icon.getIconHeight()/2);
		}
	}

	/**
	 * Chooses a foot image for legs and a hand image for arms by LEFT or RIGHT laterality; any
	 * other combination returns null, which leaves the default height and no icon. It is loaded
	 * with OVHolderLoaderType.NOW on each call, from the constructor and from each paint.
	 */
	private Icon getExtremityIcon()
	{
		Icon icon = null;
		String imageName = null;

    	BodyArea area = mProcedureData.getUserSelection().getBodyArea();
    	if (area.isLeg())
    	{
    		if (mProcedureData.getProcedureLaterality() == ProcedureLaterality.LEFT)
    		{
	            imageName = mImgBundle.getString("LeftFoot");
    		}
    		else if (mProcedureData.getProcedureLaterality() == ProcedureLaterality.RIGHT)
    		{
	            imageName = mImgBundle.getString("RightFoot");
	        }
    	}
    	else if (area.isArm())
    	{
    		if (mProcedureData.getProcedureLaterality() == ProcedureLaterality.LEFT)
    		{
	            imageName = mImgBundle.getString("LeftHand");
    		}
    		else if (mProcedureData.getProcedureLaterality() == ProcedureLaterality.RIGHT)
    		{
	            imageName = mImgBundle.getString("RightHand");
	        }
    	}

		if (imageName != null)
		{
	        OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(imageName, OVHolderLoaderType.NOW);
	        icon = resourceHolder.getIcon();
		}

		return icon;
	}

	private final void setTranslationStroke(Graphics2D g2d)
	{
		g2d.setColor(TRANSLATION_COLOR);
		g2d.setStroke(TRANSLATION_STROKE);
	}

	private final void setAngulationStroke(Graphics2D g2d)
	{
		g2d.setColor(ANGULATION_COLOR);
		g2d.setStroke(ANGULATION_STROKE);
	}
}
