/*
 * Abstract plate or screw figure that draws either from a manufacturer drawing handled by its
 * superclass or from a parametric outline built by the subclass's makeOutline. setParams decides
 * which: the parametric outline always receives the record, and only a record with display content
 * switches the figure to the drawing, a switch this class never reverses. The outline polygon,
 * boundary, shape drawing and guide drawing each branch on that choice.
 */
package com.dranora.ortho.trauma;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.util.DebugUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * I am a superclass for all plate/screw figures on an overlay
 * which can be drawn from a parametricly defined outline
 * (i.e. not from a polygon).
 */
public abstract class ParametricTemplateFigure extends TraumaTemplateFigure {
  // I'm my outline in parametric form.
    private ParametricTemplateOutline mParametricOutline;
    // True iff I have a legacy drawing.
    private boolean mHasMfrDrawing;
    // The real Trauma aspects of the plate spec.
    private TraumaProsthesis mProsthesis;

    public ParametricTemplateFigure(int componentID, TraumaTemplate template) {
        super(componentID, template);
        mProsthesis = (TraumaProsthesis) template.getProsthesis();
        mHasMfrDrawing = false;

        // Called during construction, so a subclass's makeOutline runs before that subclass's own
        // field initialisers and constructor body.
        mParametricOutline = makeOutline();
    }

    public void dispose() {
        super.dispose();
        mProsthesis = null;
        mParametricOutline = null;
    }

    protected abstract ParametricTemplateOutline makeOutline();

    /**
     * Returns a fresh copy of the outline shape, which callers may change, or null when the
     * outline is not an AbstractTemplateOutline.
     */
    public GeneralPath getRawPath() {
       GeneralPath path = null;
       if (mParametricOutline instanceof AbstractTemplateOutline) {
           AbstractTemplateOutline abstractOutline = (AbstractTemplateOutline) mParametricOutline;
           path = new GeneralPath(abstractOutline.getOutlineShape());
       }
       return path;
    }

    public TraumaProsthesis getProsthesis() {
      return mProsthesis;
    }

    public String toString() {
        StringBuilder b = new StringBuilder("{");
        b.append(DebugUtils.getClassName(this));
        b.append(": componentID=");
        b.append(getComponentID());
        b.append(", outline={");
        b.append(mParametricOutline.toString());
        b.append("}}");

        return b.toString();
    }

    public String inspectData(String clause) {
        StringBuilder b = new StringBuilder(clause);

        // Framework protocol data.
        b.append(DebugUtils.getClassName(this));
        b.append(", id=");
        b.append(getComponentID());

        return b.toString();
    }

    /**
     * The superclass parameters and the drawing flag are applied only for records with display
     * content; the outline parameters and labels are applied for every record.
     */
    public void setParams(TraumaDBRecord rec) {
        if (rec.hasDisplayContent()) {
            super.setParams(rec);
            mHasMfrDrawing = true;
        }
        mParametricOutline.setOutlineParams(rec);
        addLabels(rec.getLabels());
    }

  /**
   * @return a polygon representing the outline of the templates bounds.
   */
    public MPoint[] getOutlinePolygon() {
        MPoint[] outline;

        if (mHasMfrDrawing) {
            outline = super.getOutline();
        } else if (mParametricOutline instanceof AbstractTemplateOutline) {
            // The raw path is untransformed and is flattened by convertOutline, so the polygon is
            // in the outline's own coordinates.
            outline = MfrTraumaTemplateOutline.convertOutline(getRawPath());
        } else {
            outline = new MPoint[0];
        }

        return outline;
    }

    public Shape getBoundary() {
        Shape shape;
        if (mHasMfrDrawing) {
            shape = super.getBoundary();
        } else {
            // The graphics context stays null when no panel is attached. It is passed on as is and
            // is disposed only when one was obtained here.
            Graphics2D g2d = null;
            VectorPad panel = getVectorPanel();
            if (panel != null) {
                g2d = (Graphics2D) panel.getGraphics();
            }
            shape = mParametricOutline.getBounds(g2d);
            if (g2d != null) {
                g2d.dispose();
            }
            if (mRotatePoint != null) {
                // Include the rotate-control line from the rotate centre to the rotate point.
                GeneralPath selectedShape = new GeneralPath();
                selectedShape.moveTo((float) mRotateCenter.x, (float) mRotateCenter.y);
                selectedShape.lineTo((float) mRotatePoint.x, (float) mRotatePoint.y);
                // Appended unconnected, so the rotate line stays a separate piece of the boundary.
                selectedShape.append(shape, false);
                shape = selectedShape;
            }
        }
        return shape;
    }

    public void drawShape(Scaling s, Handle[] handleList, Graphics g) {
        if (mHasMfrDrawing) {
            super.drawShape(s, handleList, g);
        } else {
            mParametricOutline.draw(g);
        }
    }

    /**
     * A figure without a manufacturer drawing draws no guides here.
     */
    public void drawGuides(Scaling s, Handle[] handleList, Graphics g) {
        if (mHasMfrDrawing) {
            super.drawGuides(s, handleList, g);
        }
    }
}
