package com.dranora.ortho.trauma.screws;

import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.templating.screws.ScrewUtils;
import com.dranora.ortho.templating.screws.drawings.ScrewDrawing;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.templatedb.TemplateConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * A screw figure embedded in a trauma template, drawn between a head handle and a tip handle.
 * Whether or not it is drawn is dependent on the display state contained in mVisible.
 */
public class EmbeddedScrewFigure extends Figure
{
    /*** The handle representing the head of the screw. */
    protected int mHeadH;
    /*** The handle representing the tip of the screw. */
    protected int mTipH;
    /*** Screw diameter in template units, used when no DB record is set. */
    protected double mDiam;
    /*** A flag representing the visiblity of the screw on the pad. */
    protected boolean mVisible;
    /*** A flag representing whether the screw is drawn in side profile or end-on. */
    protected boolean mSideways;

    protected TraumaTemplate mTemplate;
    private ScrewType.ScrewOption mScrewOption;

    /*** The drawing that builds the outline shape for the current screw type. */
    private transient ScrewDrawing mOutline;

    /*** The record holding the screw's size information, if any. */
    private transient TraumaDBRecord mDBRecord;

    /**
     * Creates a screw figure. If the screw type is {@link ScrewType#NOT_SET}, the figure is treated the same as a
     * {@link ScrewType#NONE} screw, that is, a drill hole.
     *
     * @param template
     *            the template this screw belongs to.
     * @param head
     *            the {@link com.dranora.ortho.overlay.Handle} index representing the head of the screw.
     * @param tip
     *            the {@link com.dranora.ortho.overlay.Handle} index representing the tip of the screw.
     * @param diam
     *            the screw diameter in template units.
     * @param option
     *            the screw option.
     */
    public EmbeddedScrewFigure(TraumaTemplate template, int head, int tip, double diam, ScrewType.ScrewOption option)
    {
        mTemplate = template;
        mHeadH = head;
        mTipH = tip;
        mDiam = diam;
        // setScrewOption reads mHeadH and mTipH to build the outline, so both handle indices must
        // be assigned before this call.
        setScrewOption(option);
        mVisible = true;
        mSideways = true;
    }


    /*
     * Releases references held by this figure.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        mTemplate = null;
        mOutline = null;
        // makePath dereferences mTemplate, so a disposed figure must not be drawn or asked for its
        // bounds.
        mDBRecord = null;
    }


    /**
     * Sets the visiblity of this imbedded screw.
     *
     * @param vis
     *            <i>true </i> to enable drawing, <i>false </i> to hide it.
     */
    @Override
    public void setVisible(boolean vis)
    {
        mVisible = vis;
    }
    

    /**
     * Sets this screw to be sideways -- that is, drawn in side profile vs. end-on.
     *
     * @param sideways
     *            <i>true </i> to draw the side outline, <i>false </i> to draw the head as a circle.
     */
    public void setSideways(boolean sideways)
    {
        mSideways = sideways;
    }
    
    
    /**
     * Convenience method to get the type of this screw.
     *
     * @return the screw type.
     */
    public ScrewType getType()
    {
        return mScrewOption.getScrewType();
    }
    

    public ScrewType.ScrewOption getScrewOption()
    {
        return mScrewOption;
    }

    /**
     * Sets the screw option determining the generic profile of this screw -- e.g., ScrewType.CORTEX. The outline
     * drawing is chosen from the screw type.
     *
     * @param opt the screw option.
     */
    public void setScrewOption(ScrewType.ScrewOption opt)
    {
        mScrewOption = opt;
        // The outline is bound to the head and tip indices at the time of this call, and it is
        // rebuilt only when the option changes.
        mOutline = ScrewUtils.getDrawingFromType(mScrewOption.getScrewType(), mHeadH, mTipH);
    }
    

    /**
     * Sets caller's screw size info.
     *
     * @param rec size info from caller's prothesis.
     */
    public void setDBRecord(TraumaDBRecord rec)
    {
        mDBRecord = rec;
    }

     /**
     * Draws this screw.
     *
     * @param panel the current VectorPad.
     * @param handles the current handle array.
     * @param g the graphics context.
     * @param selected whether this figure is currently selected in the VectorPad.
     * @param visible whether the figure is to be drawn at all.
     */
    @Override
    public void draw(VectorPad panel, Handle[] handles, Graphics g,
                      boolean selected, boolean visible)
    {
        ScrewType type = mScrewOption.getScrewType();
        
        // Drawing needs both the caller's flag and this figure's own flag to be set.
        if (!visible || !mVisible)
        return;

        Graphics2D g2 = (Graphics2D) g;

        // DHS screws do not take the display color
        if (type != ScrewType.DHS && type != ScrewType.DHS_HELICAL_BLADE)
        {
            boolean bColor = OVPreferences.getColorDisplay();

            // The export preference can only turn color off while saving; it never turns it on
            // when the color display is off.
            if (bColor && panel.getDrawingModel().weAreSaving())
            {
                // When saving, the export preference decides whether to use color
                bColor = OVPreferences.isExportDrawingInColor();
            }

            if (bColor)
            {
                g2.setColor(type.getDisplayColor());
            }
        }
        handles[mHeadH].draw(g, selected); // always visible

        // NONE and NOT_SET are drill holes: only the head handle is drawn, and makePath is not
        // reached for them.
        if (type != ScrewType.NONE && type != ScrewType.NOT_SET)
        {
            handles[mTipH].draw(g, selected);
            // The drawn outline includes threads, but the hit boundary in getBounds leaves them
            // out.
            g2.draw(makePath(handles, true));
        }

    }

    /**
     * Returns a Boundary defining this screw. An empty Boundary is returned for {@link ScrewType#NONE} and
     * {@link ScrewType#NOT_SET} screw types.
     *
     * @param handles the current handle array.
     * @return the Boundary for this screw.
     */
    @Override
    public Boundary getBounds(Handle[] handles)
    {
        ScrewType type = mScrewOption.getScrewType();

        if (type == ScrewType.NONE || type == ScrewType.NOT_SET)
        {
            return new Boundary();
        }
        
        return new Boundary(makePath(handles, false)); // no threads in the boundary path
    }

    /**
     * Builds the screw outline in display coordinates. Without a DB record, the length is the
     * head-to-tip handle distance and both diameters come from mDiam times the template scale.
     * With a record, sizes are read in template units and converted. NONE throws here, so draw and
     * getBounds exclude both NONE and NOT_SET before calling.
     */
    protected Shape makePath(Handle[] handles, boolean withThreads)
    {
        double screwLengthInMM, tipDiamInMM, screwHeadDiamInMM;
        if (mScrewOption.getScrewType() == ScrewType.NONE)
        {
            throw new IllegalStateException("Unable to create Boundary for ScrewType = " + mScrewOption.getScrewType());
        }

        if (mDBRecord == null)
        {
            // Handle points are already in display coordinates, so no transform is applied to this
            // length.
            screwLengthInMM = Geometry.distance(handles[mHeadH].getDisplayPoint(), handles[mTipH].getDisplayPoint());
            // For example, mDiam 4 with a template scale of 0.5 gives a display diameter of 2.
            tipDiamInMM = mDiam * mTemplate.getScale();
            screwHeadDiamInMM = tipDiamInMM; // little lie
        }
        else
        {
            AffineTransform templateToDisplay = mTemplate.getTemplateToDisplayTransform();

            // get the screw length...
            double screwLength_tmpl = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.SCREW_LENGTH_ID);// get db record length in template coordinates
            Point2D p = new Point2D.Double(screwLength_tmpl, 0d);
            // deltaTransform ignores translation, so only scale and rotation change the vector.
            // For example, 40 template units under a uniform 0.5 scale become (20, 0), a length of
            // 20.
            templateToDisplay.deltaTransform(p, p);

            screwLengthInMM = Geometry.distance(0d, 0d, p.getX(), p.getY());

            // get the tip diameter...
            double diam = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.SCREW_DIAM_ID);
            // The diameter is laid along the y axis. Its transformed magnitude gives the display
            // size whatever the rotation.
            p.setLocation(0, diam);
            templateToDisplay.deltaTransform(p, p);

            tipDiamInMM = Geometry.distance(p.getX(), p.getY(), 0d, 0d);

            // get the head diameter...
            float headDiam = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.SCREW_MIN_HEAD_DIAM_ID);

            // When the head diameter is NaN, the minimum drill-hole diameter is tried next. A zero
            // there falls back to the tip diameter.
            if (!Float.isNaN(headDiam))
            {
                p.setLocation(0, headDiam);
                templateToDisplay.deltaTransform(p, p);

                screwHeadDiamInMM = Geometry.distance(p.getX(), p.getY(), 0d, 0d);
            }
            else
            {
                double minDrillHoleDiam = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.SCREW_MIN_HOLE_DIAM_ID);

                if (minDrillHoleDiam != 0d)
                {
                    p.setLocation(0, minDrillHoleDiam);
                    templateToDisplay.deltaTransform(p, p);

                    screwHeadDiamInMM = Geometry.distance(p.getX(), p.getY(), 0d, 0d);
                }
                else
                {
                    screwHeadDiamInMM = tipDiamInMM; // little lie
                }
            }
        }

        // In side profile, the type-specific drawing is used. End-on, only the head diameter
        // matters, and length and tip size go unused.
        if (mSideways)
        {
            return mOutline.makePath(handles, tipDiamInMM, screwHeadDiamInMM, screwLengthInMM, withThreads);
        }
        // Viewed end-on, the screw is drawn as a circle around its head handle.
        DPoint p1 = handles[mHeadH].getDisplayPoint();
        // The circle is centred on the head point, so its corner is offset by half the diameter.
        // For example, a head of 6 at (100, 50) spans 97 to 103 by 47 to 53.
        return new Ellipse2D.Double(p1.x - (screwHeadDiamInMM / 2), p1.y - (screwHeadDiamInMM / 2), screwHeadDiamInMM, screwHeadDiamInMM);
    }

}
