package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * This class draws a ruler with calibrated ticks.
 * The ruler ticks are calculated to give a usable number of ticks at
 * any zoom level (i.e., we don’t just divide the ruler into so many sections;
 * instead, we make tick sizes that are reasonable for the size of the ruler.)
 *
 */
/*
Note this class does not have natural boundaries so we must calculate them as we draw.
And if we use the "tip" as the last tick mark, we will clip the text labels that
follow it, so we need to add in their sizes in getBounds().

 */
public class RulerFigure extends Figure {

    /** Ruler tick length. */
    private static final int MINOR_TICK_LENGTH = 5;

    /** Mnemonic for the starting handle. */
    private static final int START = 1;
    /** Mnemonic for the ending handle. */
    private static final int END = 0;

    /** The path that holds the ruler tick marks.
     * This is later used to determine the bounds. */
    private transient Shape mTickPath;

    /** The array indeces (not necessarily handle indeces) of the handles.
     * They must be set so that the array indeces for start and end points
     * match the constants START and END, respectively.
     */
    private transient int[] mHandleIndeces;

    /** If true, measurements are to be drawn in clockwise order. Otherwise, counter clockwise. */
    private transient boolean mTicksClockwise;

    /** If this is true, a faint path is drawn. This might be useful if
     * the ruler line should be virtually invisible under any color scheme.
     */
    private transient boolean mDrawPale;

	/** Convenience constructor: creates a ruler with 0 stroke style, no pale drawing. */
	public RulerFigure(int start, int end, boolean clockwise)
	{
		this(start, end, clockwise, 0, false);
	}

	/** Convenience constructor: creates a ruler with 0 stroke style. */
	public RulerFigure(int start, int end, boolean clockwise, boolean drawPale)
	{
		this(start, end, clockwise, 0, drawPale);
	}

	/** Convenience constructor: creates a ruler with no pale drawing. */
	public RulerFigure(int start, int end, boolean clockwise, int style)
	{
		this(start, end, clockwise, style, false);
	}

	/** The constructor: takes the start and end handle indeces, the tick direction,
	 * a stroke style index and the pale drawing flag.
     * @param start start handle index
     * @param end end handle index
     * @param clockwise If true, ticks are drawn clockwise from line between specified points. Otherwise, ticks are drawn counterclockwise
     * @param style The stroke style to draw the line.
     * @param drawPale If true, draws a faint line, just to indicate position.
	 */
	public RulerFigure(int start, int end, boolean clockwise, int style, boolean drawPale)
	{
		// Stored as {end, start} so that index START (1) yields start and END (0) yields end.
		mHandleIndeces = new int[] { end, start };
		mTicksClockwise = clockwise;
        mDrawPale = drawPale;
        setStyle(style);
	}

    /** If true, measurements are to be drawn in clockwise order. Otherwise, counter clockwise. */
    public void setTicksClockwise(boolean clockwise)
    {
        mTicksClockwise = clockwise;
    }

    /**
     * Keeps the same {end, start} order that START and END rely on.
     */
    public void setHandles(int start, int end) {
        mHandleIndeces = new int[] { end, start };
    }
    
    /** If this is true, a faint path is drawn. This might be useful if
     * the ruler line should be virtually invisible under any color scheme.
     */
	public void setPaleDrawing(boolean pale)
    {
		mDrawPale = pale;
    }

	/** Draws the figure.
	 * @param panel The pad being drawn on.
	 * @param handles The applicable handles for this figure.
	 * @param g The graphics context (destination for drawing.)
	 * @param selected True only when this figure is selected.
	 */
    @Override
	public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
	{
        if (visible) {
            drawHandles(handles, g, selected, mHandleIndeces); // super call
            DPoint s = handles[mHandleIndeces[START]].getDisplayPoint();
            DPoint e = handles[mHandleIndeces[END]].getDisplayPoint();
            if (mDrawPale) {
                Color savedColor = g.getColor();
                // Paling is applied twice. The saved colour is restored once the line and ticks
                // are drawn.
                g.setColor(paler(paler(savedColor)));
                g.drawLine((int) s.x, (int) s.y, (int) e.x, (int) e.y);
                drawTicks(g, s, e);
                g.setColor(savedColor);
            }
            else {
                g.drawLine((int) s.x, (int) s.y, (int) e.x, (int) e.y);
                drawTicks(g, s, e);
            }
        }
    }

	/** Returns the bounds of the figure.
	 */
    @Override
	public Boundary getBounds(Handle[] handles)
	{
		// Bounds are the ruler line plus the tick path cached by the last drawTicks call. Before
		// the first draw, only the line counts.
		Boundary bounds = new Boundary(); // empty Boundary.
		DPoint s = handles[mHandleIndeces[START]].getDisplayPoint();
		DPoint e = handles[mHandleIndeces[END]].getDisplayPoint();
        bounds.addShape(new Line2D.Double(s.x, s.y, e.x, e.y));
        // The path is stroked so that line width is part of the bounds.
        if (mTickPath != null) bounds.addShape(mStrokeFactory.createStrokedShape(mTickPath));
		return bounds;
	}

	/** Draws ticks between points s and e. */
	protected void drawTicks(Graphics g, DPoint s, DPoint e)
	{
		Scaling scaling = getDrawingModel().getScaling(); // virtual call
        // The recipe picks label spacing and ticks per label from the current pixels per
        // millimetre.
        TickRecipe tickSpec = new TickRecipe(scaling.mmToPix(1.0), HDimension.size(3));
		double rulerLenPix = s.distance(e);
        double rulerLenMm = scaling.pixToMm(rulerLenPix);
		double segmentLengthMm = tickSpec.mLabelSpacingMm / tickSpec.mTicksPerLabel;
		double segmentLengthPix = scaling.mmToPix(segmentLengthMm);
		// Adds 1 for the tick at the start. The extra 0.01 absorbs rounding, so a ruler of exact
		// length still gets its end tick: 50 mm at 5 mm per segment gives 11 ticks.
		int tickCount = (int) ((rulerLenMm / segmentLengthMm) + 1.01);
        GeneralPath tickPath = new GeneralPath();
		try {
			double lineAngle = Geometry.angle(s, e);
			// This is a perpendicular line measured clockwise from the body of the drawing:
			double tickAngle = lineAngle + (Math.PI / 2.0D);
			// The following state is used to draw unlabeled ticks:
            int minorTicksPerMajor = (tickSpec.mTicksPerLabel == 2)? 1 : 5;
            int majorTicksPerLabel = 2;
			for (int tick=0; tick < tickCount; tick++) {
                // A rounded IEEE remainder of zero tests divisibility. For example, tick 5 is
                // major and tick 10 is a label tick when minorTicksPerMajor is 5.
                boolean isMajor = (Math.round((float) Math.IEEEremainder(tick, minorTicksPerMajor)) == 0);
                boolean isLabel = (Math.round((float) Math.IEEEremainder(tick, minorTicksPerMajor * majorTicksPerLabel)) == 0);
				double tickLen = HDimension.size(MINOR_TICK_LENGTH);
                if (isLabel) {
					// Label and major tick lengths are fixed pixel values; only the minor length
					// goes through HDimension.size.
					tickLen = 15.0;
				}
                else if (isMajor) {
					tickLen = 10.0;
				}
				// Tick roots step along the line from s in segmentLengthPix increments.
				DPoint tickRoot = Geometry.getPolarPoint(s, lineAngle, segmentLengthPix * tick);
				// The sign of the length puts the ticks on the clockwise or the counterclockwise
				// side of the line.
				DPoint tickEnd = Geometry.getPolarPoint(tickRoot, tickAngle, mTicksClockwise ? tickLen : -tickLen);
                tickPath.moveTo((float) tickRoot.x, (float) tickRoot.y);
                tickPath.lineTo((float) tickEnd.x, (float) tickEnd.y);
            }
            ((Graphics2D) g).draw(tickPath);
			// Label ticks:
			double labelDist = HDimension.size(20);
            // This equals pixPerMm times the label spacing in all three recipe branches.
            double labelSeparationPix = tickSpec.mTickSpacingPix * tickSpec.mTicksPerLabel;
            // For example, 11 ticks at 10 per label give 2. The loop starts at 1, so the zero
            // label is never drawn.
            int labelCount = 1 + (tickCount - 1) / tickSpec.mTicksPerLabel;
            Font labelFont = OVFontFactory.SMALL_FONT.getFont(g);
            Font savedFont = g.getFont();
            g.setFont(labelFont);
			for (int labelN=1; labelN < labelCount; labelN++) {
                String labelVal;
                // Spacings under 10 mm use formatMMValue; wider spacings use formatMM0Value.
                if (tickSpec.mLabelSpacingMm < 10.0)
                    labelVal = Measurements.formatMMValue(tickSpec.mLabelSpacingMm * labelN);
                else
                    labelVal = Measurements.formatMM0Value(tickSpec.mLabelSpacingMm * labelN);
                Rectangle2D bounds = labelFont.getStringBounds(labelVal, ((Graphics2D) g).getFontRenderContext());
                DPoint labelRoot = Geometry.getPolarPoint(s, lineAngle, labelSeparationPix * labelN);
				DPoint labelRef = Geometry.getPolarPoint(labelRoot, tickAngle, mTicksClockwise ? labelDist : -labelDist);
                // When the label falls to the left of its tick root, the text is right-justified
                // so it extends away from the line.
                boolean rightJustify = labelRoot.x > labelRef.x;
                if (rightJustify)
                    ((Graphics2D) g).drawString(labelVal, (float) (labelRef.getX() - bounds.getWidth()), (float) (labelRef.getY() + (bounds.getHeight() / 2.0)));
                else
                    ((Graphics2D) g).drawString(labelVal, (float) labelRef.getX(), (float) (labelRef.getY() + (bounds.getHeight() / 2.0)));
                // Label bounds are added to the tick path so that getBounds covers the text.
                double labelX = rightJustify ? labelRef.getX() - bounds.getWidth() : labelRef.getX();
                double labelY = labelRef.getY() + (bounds.getHeight() / 2.0);
                tickPath.append(new Rectangle2D.Double(labelX + bounds.getX(), labelY + bounds.getY(), bounds.getWidth(), bounds.getHeight()), false);
            }
            g.setFont(savedFont);
        }
        catch (IdenticalPointsException ipe) {
			// Coincident end points: no ticks are drawn.
		}
        // Cached even when empty (coincident end points), so getBounds never uses ticks from an
        // older position.
        mTickPath = tickPath;
    }

	/****************************************************************
	 * One of these represents a recipe for drawing a ruler with certain
	 * characteristics: the label spacing and the number of ticks per label
     * are chosen to suit the current scale.
	 */
    protected static class TickRecipe {

        /** The spacing between labels in millimeters. */
        double mLabelSpacingMm;

		/** The spacing between ticks measured in pixels.
         * This is 1/2 of the labeled spacing, or 1/10, depending on the labeling.
         */
		double mTickSpacingPix;

		/** The number of ticks per label: either 2 or 10. */
        int mTicksPerLabel = 10;

        public TickRecipe(double pixPerMm, double targetPix)
		{
            double exponent = Math.log10(pixPerMm);
			// The 0.1 shift lets values slightly above a power of ten round down. With pixPerMm 4:
			// log10 is 0.602 and ceil(0.502) is 1, so labels are 10 mm apart. That gives 40 px,
			// and ten ticks per label of 4 px each when targetPix is 3.
			int powerOfTen = (int) Math.ceil(exponent - 0.1D);
			mLabelSpacingMm = Math.pow(10.0, 2 - powerOfTen);
            double labelSpacingPix = pixPerMm * mLabelSpacingMm;
            if (labelSpacingPix >= (10.0 * targetPix)) {
                // The spacing between labels is wide enough for ten ticks per label.
                mTicksPerLabel = 10;
                mTickSpacingPix = labelSpacingPix / mTicksPerLabel;
            }
            else if (labelSpacingPix >= (2.0 * targetPix)) {
                // The spacing between major ticks and labels is enough to accommodate 1:2 label/tick ratio.
                mTicksPerLabel = 2;
                mTickSpacingPix = labelSpacingPix / mTicksPerLabel;
            }
            else {
                // The spacing between default labels is small so the ruler gets busy: give the marks more space.
                mLabelSpacingMm *= 10.0;
                mTicksPerLabel = 10;
                mTickSpacingPix = pixPerMm * mLabelSpacingMm / mTicksPerLabel;
            }
        }

        @Override
        public String toString()
		{
			StringBuffer buff = new StringBuffer();
			buff.append("[ticks: labelSpaceMm=");
            buff.append(Measurements.formatMM2Value(mLabelSpacingMm));
			buff.append(", tickSpacePix=");
			buff.append(mTickSpacingPix);
			buff.append(", ticksPerLabel=");
			buff.append(mTicksPerLabel);
			buff.append("]");
			return buff.toString();
		}

    }
}
