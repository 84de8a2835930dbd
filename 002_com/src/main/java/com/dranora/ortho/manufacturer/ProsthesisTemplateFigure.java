package com.dranora.ortho.manufacturer;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureLabel;
import com.dranora.ortho.figure.FigureLabelAlignment;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.templatedb.TextLabel;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Vector;

/**
 * Base figure for one component of a prosthesis template. It draws the labels beside the
 * component's boundary, then the shape, then the reference handle.
 */
public abstract class ProsthesisTemplateFigure extends Figure implements TemplateFigure {
  private static final int LABEL_SPACER = 10;

  public static final boolean DISPLAY_BOUNDING_BOX = false;

  /**
   * This is an index into the handles array passed to draw(). It stays -1 until setRefHandles() is
   * called, so draw() with reference points shown fails before then.
   */
  protected int mRefH = -1;

  private transient boolean mConstrainFigure;

  private transient int mComponentID;

  protected transient ProsthesisTemplate mTemplate;

  private transient Vector<FigureLabel> mLabels;

  private transient FigureLabel mWarningLabel;

  /**
   * @param componentID component ID
   * @param template the prosthesis template this component belongs to
   */
  public ProsthesisTemplateFigure(int componentID, ProsthesisTemplate template) {
    mConstrainFigure = false;

    mComponentID = componentID;

    mTemplate = template;

    // The warning label is always the first entry in mLabels. addLabels() appends after it, and
    // setWarning() only changes its text, so the list never needs reordering.
    mLabels = new Vector<FigureLabel>();
    mWarningLabel =
        new FigureLabel("", OVFontFactory.DISCLAIMER_FONT.getFont().deriveFont(Font.BOLD),
            Color.RED);
    // It starts with empty text and bold red disclaimer font.
    mLabels.add(mWarningLabel);
  }

  /**
   * @param labelV label to add
   */
  public void addLabels(Vector<TextLabel> labelV) {
    // labelV must not be null. Labels are appended in order and duplicates are kept.
    for (TextLabel label : labelV) {
      mLabels.add(label.createTextLabelFigure());
    }
  }

  /**
   * @param warning warning string
   */
  public void setWarning(String warning) {
    // Fails once dispose() has nulled the warning label.
    mWarningLabel.setText(warning);
  }

  /* (non-Javadoc)
   * @see com.dranora.ortho.figure.Figure#dispose()
   */
  @Override
  public void dispose() {
    // After this, mLabels, mWarningLabel and mTemplate are null. addLabels(), setWarning() and
    // isAssemblyMaster() must not be called again.
    super.dispose();

    if (mLabels != null) {
      mLabels.clear();
      mLabels = null;
    }
    mWarningLabel = null;
    mTemplate = null;
  }

  /* (non-Javadoc)
   * @see com.dranora.ortho.manufacturer.TemplateFigure#getComponentID()
   */
  public int getComponentID() {
    return mComponentID;
  }

  /* (non-Javadoc)
   * @see com.dranora.ortho.manufacturer.TemplateFigure#isAssemblyMaster()
   */
  public boolean isAssemblyMaster() {
    return mTemplate.isMasterAssembly(getComponentID());
  }

  /**
   * Returns boundary for the component
   * 
   * @return the geometric object that represents the shape of the component
   */
  public abstract Shape getBoundary();

  /**
   * Both getBounds() and draw() go through this method, so an override changes selection and label
   * placement together.
   */
  public Shape getActiveDisplayBoundary() {
    return getBoundary();
  }

  /**
   * Returns the component's bounds for selection, wrapping
   * getActiveDisplayBoundary() in a Boundary object.
   * 
   * @param handles handles
   * @return the component's bounds for selection
   */
  @Override
  public Boundary getBounds(Handle[] handles) {
    return new Boundary(getActiveDisplayBoundary());
  }

  /**
   * @param record record
   * @param selector selector
   * @param partHandlingFlag partHandlingFlag
   * @param laterality laterality
   * @param side side
   */
  public abstract void setParams(TemplateDBRecord record, ProsthesisSpecificRecordSelector selector,
      boolean partHandlingFlag, BodyAxis laterality, ProcedureLaterality side);

  /**
   * Returns the current location of refpoint 0 in mm, with reference to the
   * template origin
   * 
   * @return the location of refpoint 0 in mm from the origin
   */
  public abstract MPoint getPosition();

  /**
   * Sets the figure's rotation angle
   * 
   * @param theta angle at which to rotate figure
   */
  public abstract void setAngle(double theta);

  /**
   * Sets the figure's scaling factor
   * 
   * @param factor the scale factor for the figure
   */
  public abstract void setScale(double factor);

  /**
   * Calculates the display point of refpoint 0 and stores that information;
   * Since scaling and origin is specific to the VectorPad's Scaling rather than
   * the side where the template is drawn, it is necessary to have this method
   * separate from draw( ). It also takes into account whether or not the
   * template has been flipped
   * 
   * @param handles component handles
   * @param sideFlipped whether or not the template has been flipped
   */
  public abstract void setDisplayRefPoint(Handle[] handles, boolean sideFlipped);

  /**
   * @param drawScale scale
   * @param h handles
   * @param g graphics
   * @param constrain whether or not to constrain the drawing to the boundary of
   *          the implant shape
   */
  public abstract void drawShape(Scaling drawScale, Handle[] h, Graphics g, boolean constrain);

  /**
   * @return true if displayable
   */
  public boolean isDisplayable() {
    return true;
  }

  /**
   * @param c whether or not to constrain drawing
   */
  public void constrainDrawing(boolean c) {
    mConstrainFigure = c;
  }

  /* (non-Javadoc)
   * @see com.dranora.ortho.overlay.Overlay#draw(com.dranora.display.api.VectorPad, com.dranora.ortho.overlay.Handle[], java.awt.Graphics, boolean, boolean)
   */
  @Override
  public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean showRefPoints) {
    // Labels, shape and handles are all skipped unless reference points are shown and the figure
    // is displayable.
    if (showRefPoints && isDisplayable()) {
      Graphics2D g2 = (Graphics2D) g;
      // Stroke and colour are restored at the end, so changes made by drawShape() or drawHandles()
      // do not reach later drawing.
      Stroke savedStroke = g2.getStroke();
      Color savedColor = g2.getColor();
      Scaling drawScale = handles[mRefH].getScaling();

      Rectangle bounds = getActiveDisplayBoundary().getBounds();
      FigureLabelAlignment alignment = FigureLabelAlignment.CENTER;
      DPoint labelPoint;
      // An empty bounding box gives no side to anchor to. The label then goes below the movement
      // handle, offset by the handle's height plus LABEL_SPACER pixels.
      if ((bounds.width == 0) && (bounds.height == 0)) {
        Handle handle = mTemplate.getMovementHandle();
        labelPoint = handle.getDisplayPoint();
        labelPoint.y += (handle.getBounds().getBounds().height + LABEL_SPACER);
      } else {
        // The label sits on the outer side of the box, at its vertical centre. For bounds x=100,
        // y=50, w=40, h=20 it goes at (150,60) aligned left on the right display side, otherwise
        // at (90,60) aligned right.
        labelPoint =
            new DPoint(bounds.x
                + (mTemplate.getDisplaySide() == Side.RIGHT ? (LABEL_SPACER + bounds.width)
                    : -LABEL_SPACER), bounds.y + bounds.height / 2);
        alignment =
            (mTemplate.getDisplaySide() == Side.RIGHT ? FigureLabelAlignment.LEFT : FigureLabelAlignment.RIGHT);
      }
      drawLabels(mLabels, panel, g2, labelPoint, alignment);

      // A failure in drawShape() is only logged, so the handles are still drawn and the graphics
      // state is still restored.
      try {
        drawShape(drawScale, handles, g, mConstrainFigure);
      } catch (Exception e) {
        Log.reportException(e);
      }

      // Only the reference handle index is passed here.
      drawHandles(handles, g, selected, new int[] {mRefH});

      g2.setColor(savedColor);
      g2.setStroke(savedStroke);
    }
  }

  /**
   * Sets the handle index used by draw() for scaling and for drawHandles().
   */
  public void setRefHandles(int refH) {
    mRefH = refH;
  }

  /**
   * @return string
   */
  @Override
  public String toString() {
    return "{" + DebugUtils.getClassName(this) + "}";
  }

  /**
   * Updates the location of the draggable handles
   * 
   * @param boundsParam the component's bounds for drawing clip mask
   */
  public abstract void updateDraggables(UVector boundsParam);

}
