package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.EllipseFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.RotationMeterFigure;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * This is a tool that measures the rotation angle of a circle.
 * Handle 0 represents one end of the diameter
 * Handle 1 represents the other end of the diameter
 * Handle 2 is the point from which the ellipse handle is pulled up. The lower portion of the ellipse need not be specified.
 * Handle 3 is the point put at the top of the circle.
 * Handle 4 is the point that falls normal to the circle at the point where it meets the line from handle 3 to handle 2. This can possibly fall off the actual circle
 * rendition.
 * 
 */
public class CircleRotationMeasure extends AbstractTool implements MeterActionListener {

  /**
   * These are handle indices. updateBounds reads mHandles[2] directly, so ELLIPSE must stay at
   * index 2.
   */
  public static final int DIAM_A = 0;
  public static final int DIAM_B = DIAM_A + 1;
  public static final int ELLIPSE = DIAM_A + 2;
  public static final int SPHERE_CENTER = DIAM_A + 3;
  public static final int ELLIPSE_MINOR = DIAM_A + 4;

  /**
   * HANDLE_COUNT sizes mHandles, so every handle index must stay below it.
   */
  public static final int HANDLE_COUNT = ELLIPSE_MINOR + 1;

  /**
   * Value of the measure.
   */
  protected double mAngle;

  protected String mToolTipText;

  protected transient RotationMeterFigure mMeterFigure;

  /**
   * Both creation indices stay at -1 until startCreate assigns DIAM_B and ELLIPSE.
   */
  private transient int mCreationAnchor = -1;

  private transient int mCreationFloater = -1;

  /**
   * Either the DranoRa for the DisplayListItem from which late measure info is needed.
   */
  private transient TemplatingView mView;

  /**
   * Construct a circle rotation measure.
   *
   * @param pad The display list from which series info can be obtained.
   * @param p1  One end of the diameter.
   * @param p2  The other end of the diameter.
   * @param p3  The ellipse point.
   */
  public CircleRotationMeasure(DrawingModel pad, DPoint p1, DPoint p2, DPoint p3) {
    this(pad, p1, p2, p3, null);
  }

  /**
   * Construct a circle rotation measure.
   *
   * @param pad         The display list from which series info can be obtained.
   * @param p1          One end of the diameter.
   * @param p2          The other end of the diameter.
   * @param p3          The ellipse point.
   * @param toolTipText The note tip of this tool.
   */
  public CircleRotationMeasure(DrawingModel pad, DPoint p1, DPoint p2, DPoint p3, String toolTipText) {
    // This constructor does not call deriveHandles. SPHERE_CENTER and ELLIPSE_MINOR stay at the
    // origin, and mAngle stays 0, until updateBounds or continueCreate runs.
    super(pad);
    mHandles = new Handle[HANDLE_COUNT];
    mHandles[DIAM_A] = new Handle(pad, p1);
    mHandles[DIAM_B] = new Handle(pad, p2);
    mHandles[ELLIPSE] = new Handle(pad, p3);

    mToolTipText = toolTipText;
    mHandles[ELLIPSE].setDisplayStyle(Handle.PERISCOPE_STYLE);

    // The two derived handles are hidden, and only deriveHandles gives them a position.
    mHandles[SPHERE_CENTER] = new Handle(pad, 0.0, 0.0);
    mHandles[SPHERE_CENTER].setVisible(false);

    mHandles[ELLIPSE_MINOR] = new Handle(pad, 0.0, 0.0);
    mHandles[ELLIPSE_MINOR].setVisible(false);

    // Add figures to the handles.
    mFigureList.addFigure(new CircleFigure(CircleFigure.DIAMETER_HANDLES, DIAM_A, DIAM_B));
    EllipseFigure ellipseFig = new EllipseFigure(DIAM_A, DIAM_B, ELLIPSE_MINOR);
    ellipseFig.setStyle(Figure.GUIDE_LINE_STYLE);
    mFigureList.addFigure(ellipseFig);

    // Add the meter.
    mMeterFigure = new RotationMeterFigure(DIAM_A, DIAM_B, ELLIPSE, SPHERE_CENTER, mToolTipText);
    mFigureList.addFigure(mMeterFigure);
  }

  /**
   * Construct a circle rotation measure.
   *
   * @param pad The display list from which series info can be obtained.
   * @param p1  One end of the diameter.
   * @param p2  The other end of the diameter.
   * @param p3  The ellipse point.
   */
  public CircleRotationMeasure(DrawingModel pad, UPoint p1, UPoint p2, UPoint p3) {
    this(pad, p1, p2, p3, null);
  }

  /**
   * Construct a circle rotation measure.
   *
   * @param pad         The display list from which series info can be obtained.
   * @param p1          One end of the diameter.
   * @param p2          The other end of the diameter.
   * @param p3          The ellipse point.
   * @param toolTipText The note tip of this tool.
   */
  public CircleRotationMeasure(DrawingModel pad, UPoint p1, UPoint p2, UPoint p3, String toolTipText) {
    super(pad);
    mHandles = new Handle[HANDLE_COUNT];
    mHandles[DIAM_A] = new Handle(pad, p1);
    mHandles[DIAM_B] = new Handle(pad, p2);
    mHandles[ELLIPSE] = new Handle(pad, p3);
    mToolTipText = toolTipText;

    // Both derived handles must exist before deriveHandles runs below, because it writes their
    // positions.
    mHandles[SPHERE_CENTER] = new Handle(pad, 0.0, 0.0);
    mHandles[SPHERE_CENTER].setVisible(false);

    mHandles[ELLIPSE_MINOR] = new Handle(pad, 0.0, 0.0);
    mHandles[ELLIPSE_MINOR].setVisible(false);

    // Complete the construction.
    mAngle = deriveHandles();

    // Add figures to the handles.
    CircleFigure circ = new CircleFigure(CircleFigure.DIAMETER_HANDLES, DIAM_A, DIAM_B);
    circ.setStyle(Figure.DASHED_STYLE);
    mFigureList.addFigure(circ);

    EllipseFigure ellipseFig = new EllipseFigure(DIAM_A, DIAM_B, ELLIPSE_MINOR);
    ellipseFig.setStyle(Figure.GUIDE_LINE_STYLE);
    mFigureList.addFigure(ellipseFig);

    // Add the meter.
    mMeterFigure = new RotationMeterFigure(DIAM_A, DIAM_B, ELLIPSE, SPHERE_CENTER, mToolTipText);
    mFigureList.addFigure(mMeterFigure);
  }

  /**
   * Default constructor for construction during deserialization.
   */
  public CircleRotationMeasure() {
    // Establish default properties.
    setProperties(new ToolProperties());
  }

  /**
   * Get the measure associated with this tool.
   *
   * @return The measure.
   */
  @Override
  public double getMeasure() {
    return mAngle;
  }

  /**
   * Adds an ActionListener to this tool's containing figure.
   *
   * @param listener Listener that will be notified of events involving the contained figures.
   */
  public void addActionListener(ActionListener listener) {
    // A null listener falls back to this tool itself.
    if (listener == null) {
      listener = this;
    }
    // mMeterFigure is set only by the point constructors and restoreToAction. The default
    // constructor leaves it null, so one of those must run before this call.
    mMeterFigure.addActionListener(listener);
  }

  /**
   * Dispose of this tool.
   */
  @Override
  public void dispose() {
    // The meter is disposed and its reference dropped before the superclass cleanup. mView is
    // looked up again lazily in updateFromProperties.
    DisposeUtils.dispose(new MTLDisposable[]{mMeterFigure});

    mMeterFigure = null;
    mView = null;

    super.dispose();
  }

  /**
   * Determines whether this annotation has any ActionListeners attached to it.
   *
   * @return True if this annotation has an ActionListener.
   */
  public boolean hasActionListener() {
    return mMeterFigure.hasActionListener();
  }

  // ************* MeterActionListener implementation **************

  /**
   * Get the measure type
   */
  public Displayable.MeasureType getMeasureType() {
    return Displayable.MeasureType.ANGLE_MEASURE_TYPE;
  }

  /**
   * Get the bounds of this object in the space of the display.
   *
   * @return The bounds.
   */
  @Override
  public Boundary getActiveDisplayBounds() {
    // This goes through updateBounds, which also recomputes mAngle and the derived handle
    // positions.
    return updateBounds();
  }

  // ************* Serializable Overrides **************

  /**
   * Save the class fields.
   *
   * @param save The ObjectArchiveStream with which the object should save itself.
   * @throws IOException            Thrown if anything goes wrong saving the file
   * @throws ClassNotFoundException Usually trown by our friend the Java runtime.
   */
  @Override
  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save);
    // The tooltip is written after the superclass data under class ID 10801.
    // restoreObjectArchiveData matches the same ID, so the two must change together.
    save.writeSimpleObject(mToolTipText, CIRCLE_ROTATION_MEASURE_TEXT_ARC);
  }

  /**
   * Restore the class fields.
   *
   * @param restore The ObjectRestoreStream from which the object is restored.
   * @throws IOException            Throw anything goes wrong restoring the object
   * @throws ClassNotFoundException If the Java runtime can't find the appropriate classes
   */
  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
    // Every class ID other than 10801 is handed to the superclass.
    switch (restore.getClassID()) {
      case CIRCLE_ROTATION_MEASURE_TEXT_ARC:
        mToolTipText = restore.readString();
        break;
      default:
        super.restoreObjectArchiveData(restore);
    }
  }

  /**
   * Types are restored in atomic groups, one class per group. Each group has a specified integer type. Each type can optionally have a group. This method should
   * return the group type that ends with this class type, if any.
   *
   * @return The integer key of this objects group.
   */
  @Override
  protected int getArchiveKey() {
    return TOOL_CIRCLE_ROTATION_MM_ARC;
  }

  // *************** Other Methods *****************

  /**
   * Do whatever is necessary to report after restoring the object during a paste operation.
   *
   * @param view The DranoRa at which the creation of this object ends.
   */
  @Override
  public void restoreToAction(Object view) {
    // Add the figures we don't serialize.
    mFigureList.addFigure(new CircleFigure(CircleFigure.DIAMETER_HANDLES, DIAM_A, DIAM_B));

    // Only the tooltip is archived, so the figures are rebuilt here. The meter picks up
    // mToolTipText as restored from the archive.
    EllipseFigure ellipseFig = new EllipseFigure(DIAM_A, DIAM_B, ELLIPSE_MINOR);
    ellipseFig.setStyle(Figure.GUIDE_LINE_STYLE);
    mFigureList.addFigure(ellipseFig);

    // Add the meter.
    mMeterFigure = new RotationMeterFigure(DIAM_A, DIAM_B, ELLIPSE, SPHERE_CENTER, mToolTipText);
    mFigureList.addFigure(mMeterFigure);
    super.restoreToAction(view);
  }

  /**
   * Since this tool is immediately pasted on the current series, no need to create an incremental reconstruction.
   *
   * @return Null.
   */
  @Override
  protected IncrementalCreationManager createCreationManager() {
    return null;
  }

  /**
   * Overrides method in DisplayListItem to changes the style of the meter as appropriate.
   *
   * @param propertiesBean Properties bean of this object.
   * @param warg           Argument supplied with update call.
   */
  @Override
  public void updateFromProperties(Observable propertiesBean, Object warg) {
    super.updateFromProperties(propertiesBean, warg);

    // Make the measures visible or not?
    boolean showmeters = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_METERS);
    // setChanged is called only when the visibility actually flips, so repeated updates with the
    // same value leave the tool unchanged.
    if (mMeterFigure.getMeasuresVisible() != showmeters) {
      mMeterFigure.setMeasuresVisible(showmeters);
      setChanged();
    }

    String label = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);

    if (label != null) {

      // Update the text?
      if (mMeterFigure.getText() != null) {
        // The label is applied only when the meter already has text and the annotation differs
        // from it.
        if (!mMeterFigure.getAnnotation().equals(label)) {

          // The view is looked up once from the current series and then cached. dispose clears it.
          if (mView == null) {
            mView = DisplayListItem.findTemplatingViewFor(this, Series.getCurrentSeries().getViewList());
          }

          mMeterFigure.setAnnotation(label, mView);
          setChanged();
        }
      }
    }
  }

  /**
   * Obtains tooltip for this tool.
   *
   * @return Tooltop text.
   */
  @Override
  public String getTooltip() {
    // The tooltip comes from the LABEL property, not from mToolTipText.
    return StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
  }

  /**
   * Get the enclosing boundary of this tool in display space.
   *
   * @return The calculated boundary rectangle.
   */
  @Override
  protected Boundary updateBounds() {

    // Put the boundary box in the display space.
    Boundary bounds = new Boundary();

    // Get the measure.
    mAngle = deriveHandles();

    // Get the circle size.
    double diam = Geometry.distance(mHandles[DIAM_A].getUserPoint(), mHandles[DIAM_B].getUserPoint());
    UPoint uCtr = Geometry.midPoint(mHandles[DIAM_A].getUserPoint(), mHandles[DIAM_B].getUserPoint());
    DDimension circSize = getDrawingModel().getScaling().dTransform(diam, diam);
    DPoint ctr = getDrawingModel().getScaling().transform(uCtr);
    // The box is centred on the diameter midpoint. For example, a 100×100 size at centre (200,150)
    // gives origin (150,100).
    DPoint orig = new DPoint(ctr.x - circSize.width / 2.0, ctr.y - circSize.height / 2.0);
    Rectangle2D circRect = new Rectangle2D.Double(orig.x, orig.y, circSize.width, circSize.height);

    // Get the figure bounds.
    Ellipse2D.Double circleBounds = new Ellipse2D.Double(circRect.getX() - 4.0, circRect.getY() - 4.0, circRect.getWidth() + 1.0 + (double) 2 * 4,
        circRect.getHeight() + 1.0 + (double) 2 * 4);
    // The circle box is padded by 4 on each side plus 1 extra. A width of 100 becomes 109,
    // starting 4 to the left.
    bounds.addShape(circleBounds);
    // The label and the ELLIPSE handle's hot region are added separately. The ELLIPSE point can be
    // dragged outside the circle, where deriveHandles returns 0.
    bounds.addShape(mMeterFigure.getLabelBounds());

    // Add the outer loop handle
    bounds.addShape(mHandles[2].getHotRegion());

    return bounds;
  }

  /****** Event Methods *****/

  /**
   * Start the interactive creation.
   *
   * @param shiftDown True if the shift key is down in relation to this creation.
   * @param hitX      The first click X
   * @param hitY      The first click Y
   */
  @Override
  public void startCreate(boolean shiftDown, int hitX, int hitY) {

    // We are now selected.
    setSelection(true);
    // State 3 is the state in which continueCreate repositions the floating handle.
    mDragState = 3;

    mDragHandleIndex = DIAM_A;
    mCreationAnchor = DIAM_B;
    mCreationFloater = ELLIPSE;

    // All three control handles start at the click point, and dragging then pulls DIAM_A away from
    // DIAM_B.
    mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);
    mHandles[mCreationAnchor].setDisplayPoint(hitX, hitY);
    mHandles[mCreationFloater].setDisplayPoint(hitX, hitY);

    // Complete the measure.
    mAngle = deriveHandles();
  }

  /**
   * Continue the interactive creation.
   *
   * @param shiftDown True if the shift key is down in relation to this creation.
   * @param hitX      The first click X
   * @param hitY      The first click Y
   */
  @Override
  public void continueCreate(boolean shiftDown, int hitX, int hitY) {

    // Track the mouse.
    mHandles[mDragHandleIndex].setDisplayPoint(hitX, hitY);

    // During creation, the ELLIPSE handle is kept on the circle at 90 degrees to the diameter.
    if (mDragState == 3) {

      // Update the measure handle.
      UPoint anchor = mHandles[mCreationAnchor].getUserPoint();
      UPoint drag = mHandles[mDragHandleIndex].getUserPoint();
      UPoint ctr = Geometry.midPoint(anchor, drag);
      double ang = Geometry.angle(anchor, drag);
      double rad = Geometry.distance(anchor, drag) / 2.0;
      // For example, anchor (0,0) and drag (10,0) give centre (5,0) and radius 5. The floater then
      // sits 5 units from (5,0), perpendicular to the diameter.
      UPoint third = Geometry.getPolarPoint(ctr, ang + (Math.PI / 2.0), rad);
      mHandles[mCreationFloater].setUserPoint(third);

      mAngle = deriveHandles();
    }
  }

  /**
   * Derive the dependent handles based on the control points and the angle.
   *
   * @return angle (degrees), measured as angle drawn by implied sphere rotation
   */
  private double deriveHandles() {
    // The method returns 0 whenever a check below fails. ELLIPSE_MINOR then keeps its last
    // position, and SPHERE_CENTER does too unless the first check passed.
    double angle = 0.0;

    // Make sure handles are at hand.
    UPoint diamA = mHandles[DIAM_A].getUserPoint();
    UPoint diamB = mHandles[DIAM_B].getUserPoint();
    UPoint ellipseHi = mHandles[ELLIPSE].getUserPoint();

    // Derive the base line.
    ULine diamLine = new ULine(diamA, diamB);

    // Derive the ellipse base and rotator lines
    try {
      // ellipseBase is the foot of the perpendicular from the ELLIPSE point to the diameter line.
      UPoint ellipseBase = diamLine.closestPoint(ellipseHi);
      ULine rotatorLine = new ULine(ellipseBase, ellipseHi);

      // Derive the radius of the circle defined by the baseline.
      double radius = diamLine.getLength() / 2.0;

      // Derive the circleHeight required to straddle the ellipseBase.
      double offset = Geometry.distance(ellipseBase, Geometry.midPoint(diamA, diamB));
      // An offset beyond the radius puts the foot outside the circle, so there is no circle height
      // there.
      if (offset <= radius) {
        // This is Pythagoras. With radius 5 and offset 3, circleHeight is 4.
        double circleHeight = Math.sqrt(radius * radius - offset * offset);

        // Derive the circle height point.
        UPoint circleHi = rotatorLine.extend(ellipseBase, circleHeight);
        // SPHERE_CENTER is placed on the rotator line, circleHeight from the base, which puts it
        // on the circle directly above the foot.
        mHandles[SPHERE_CENTER].setUserPoint(circleHi);

        // Derive the height of the ellipse required to support the ellipseHi point.
        double ellipseHeight = Geometry.distance(ellipseBase, ellipseHi);
        // Keeping the ratio at or below 1 keeps acos in its domain, so the angle is 0 to 90
        // degrees.
        if (ellipseHeight <= circleHeight) {
          // For example, ellipseHeight 2 and circleHeight 4 give acos(0.5), which is 60 degrees.
          double angRad = Math.acos(ellipseHeight / circleHeight);
          // This equals radius * ellipseHeight / circleHeight. With radius 5 at 60 degrees it
          // gives 2.5.
          double minorAxisHeight = radius * Math.cos(angRad);

      // Establish the minor height line
          UPoint ctr = Geometry.midPoint(diamA, diamB);
      mHandles[ELLIPSE_MINOR].setUserPoint(Geometry.getPolarPoint(ctr, Geometry.angle(diamA, diamB) + (Math.PI / 2.0), minorAxisHeight));

          angle = Math.toDegrees(angRad);
        }
      }
    } catch (IdenticalPointsException ex) {
      //If the points were the same we won't error just don't update the meters
    }
    // The result is in degrees, or 0 when the points cannot be measured.
    return angle;
  }

}
