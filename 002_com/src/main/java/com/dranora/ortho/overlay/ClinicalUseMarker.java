package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.ortho.figure.ClinicalUseFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Clinical use marker is a tool that represents a clinical warning.
 */
public class ClinicalUseMarker extends AbstractTool {

  /**
   * This marker has a single hidden handle, whose position comes only from updatePosition.
   */
  public static final int POINT_1 = 0;

  public static final int HANDLE_COUNT = POINT_1 + 1;

  /**
   * Edge of the image at which this marker is placed.
   */
  protected CompassDirection mEdge;

  /**
   * Transient figure created uniquely for this annotation.
   */
  protected transient Figure mFigure;

  /**
   * Construct a clinical use marker.
   *
   * @param pad The display list from which series info can be obtained.
   * @param edge Displayed edge of this marker
   */
  public ClinicalUseMarker(DrawingModel pad, CompassDirection edge) {
    super(pad);
    mEdge = edge;
    mHandles = new Handle[HANDLE_COUNT];
    // The handle position is recomputed from the visible area on every draw.
    mHandles[POINT_1] = new Handle(pad);
    mHandles[POINT_1].setVisible(false);

    // Construct the figure.
    mFigure = new ClinicalUseFigure(POINT_1, edge, this);
    mFigureList.addFigure(mFigure);
  }

  /**
   * Default constructor for construction during deserialization.
   */
  public ClinicalUseMarker() {
    // SOUTH is used until the archive restores the edge. The figure is only created in
    // restoreToAction.
    mEdge = CompassDirection.SOUTH;
  }

  /**
   * Draw the tool on the specified pad.
   *
   * @param pad      The VectorPad upon which this tool is drawn upon.
   * @param g        The Graphics context of pad.
   * @param selected True if this DisplayListItem is a selected tool.
   */
  @Override
  public void draw(VectorPad pad, Graphics g, boolean selected) {
    // Repositioning before each draw keeps the marker on the current visible area as it scrolls or
    // resizes.
    updatePosition();
    super.draw(pad, g, selected);
  }

  /**
   * Updates figure position.
   */
  public void updatePosition() {

    Rectangle displayedSize = getDrawingModel().getVisibleArea();

    double left = displayedSize.x;
    double right = left + displayedSize.getWidth();
    double x = left + (displayedSize.getWidth() / 2.);

    double top = displayedSize.y;
    double bottom = top + displayedSize.getHeight();
    double y = top + (displayedSize.getHeight() / 2.);

    // The handle moves to the centre of its edge. For example, a
    // visible area (0,0,800,600) gives (400,0) for NORTH and (400,600) for SOUTH.
    if (mEdge == CompassDirection.NORTH) {
      mHandles[POINT_1].setDisplayPoint(x, top);
    } else if (mEdge == CompassDirection.SOUTH) {
      mHandles[POINT_1].setDisplayPoint(x, bottom);
    } else if (mEdge == CompassDirection.EAST) {
      mHandles[POINT_1].setDisplayPoint(right, y);
    } else if (mEdge == CompassDirection.WEST) {
      mHandles[POINT_1].setDisplayPoint(left, y);
    }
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
    // The edge is always saved in its string form under class ID -200188.
    save.writeSimpleObject(mEdge.getArchiveString(), -200188);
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
    switch (restore.getClassID()) {
      // Both the string form (-200188) and the integer form (10971) are read back, but saving
      // writes only the string form.
      case -200188:
        mEdge = CompassDirection.getCompassDirection(restore.readString());
        break;
      case CLINICAL_USE_MARKER_EDGE:
        mEdge = CompassDirection.restoreCompassDirection(restore.readInt());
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
    return TOOL_CLINICAL_MARKER_ARC;
  }

  /**
   * Do whatever is necessary to report after restoring the object during a paste operation.
   *
   * @param view The DranoRa at which the creation of this object ends.
   */
  @Override
  public void restoreToAction(Object view) {
    // The figure is built after the superclass restore, using the mEdge just read from the
    // archive.
    super.restoreToAction(view);
    mFigure = new ClinicalUseFigure(POINT_1, mEdge, this);
    mFigureList.addFigure(mFigure);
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
   * Get the boundary around the marker handle in display space.
   */
  @Override
  protected Boundary updateBounds() {

    DPoint p1 = mHandles[POINT_1].getDisplayPoint();

    // This is a 9×9 box starting 4 before the handle. A handle at (400,600) covers x 396 to 405
    // and y 596 to 605.
    int size = 9;
    Rectangle2D.Double rect = new Rectangle2D.Double(p1.x - 4.0, p1.y - 4., size, size);
    return new Boundary(rect);
  }
}
