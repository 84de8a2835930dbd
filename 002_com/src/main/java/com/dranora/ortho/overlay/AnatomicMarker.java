/*
 * Draws one text label at the middle of one edge of the drawing model's visible area, naming the
 * anatomical direction that edge faces. getMarkerSet picks a MarkerSet, a direction for each of
 * north, east, south and west, from the X-ray view, image laterality and species, and getMarker
 * turns the entry for the marker's edge into a resource string. setContent or restoreToAction set
 * the label text, and updatePosition moves the single hidden handle to the chosen edge on every
 * draw. The archive methods write four tagged strings; restore reads these and two older
 * integer-coded forms.
 */
package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AnatomicLabelFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;

public class AnatomicMarker extends AbstractTool {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.overlay.ResBundle");

    public static final int POINT_1 = 0;

    /**
     * One handle only, so every handle array access in this class uses index 0.
     */
    public static final int HANDLE_COUNT = POINT_1 + 1;

    /**
     * Direction names used by MarkerSet and getMarker; their order does not match the integer
     * codes below, which are a separate encoding.
     */
    enum Marker { ANTERIOR, LEFT, RIGHT, POSTERIOR, CRANIAL, CAUDAL, UNKNOWN }
    /**
     * Integer content codes found in older archives, matched against mOldRestoredContents in
     * restoreToAction; 0 means no old content was restored.
     */
    private static final int UNKNOWN = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int ANTERIOR = 3;
    private static final int POSTERIOR = 4;
    private static final int HEAD = 5;
    private static final int FOOT = 6;
    /**
     * Looked up once when the class is initialised; getMarker returns one of these six or the
     * empty string.
     */
    private static final String CR_MARKER = mResBundle.getString("marker_cr");
    private static final String CA_MARKER = mResBundle.getString("marker_ca");
    private static final String R_MARKER = mResBundle.getString("marker_r");
    private static final String L_MARKER = mResBundle.getString("marker_l");
    private static final String A_MARKER = mResBundle.getString("marker_a");
    private static final String P_MARKER = mResBundle.getString("marker_p");
    /** Old anatomic marker contents. Only used to read an old file version. */
    protected int mOldRestoredContents = UNKNOWN;

    /**
     * Chooses both where updatePosition places the handle and which MarkerSet entry getMarker
     * reads; a value other than the four compass points makes getMarkerAt throw.
     */
    protected CompassDirection mDisplayEdge;
    /**
     * Transient, so it is not archived; restoreToAction builds a new figure after a restore.
     */
    protected transient AnatomicLabelFigure mFigure;

    /**
     * NOT_SET until setContent or a restore assigns it; restoreToAction tests this field to tell
     * new-format data from old.
     */
    private XrayView mXrayView = XrayView.NOT_SET;
    private ImageLaterality mImageLaterality = ImageLaterality.NOT_SET;
    private Species mSpecies = Species.NOT_SET;

    /**
     * Constructor. Also sets the drawing model of the object.
     * @param model Model.
     * @param displayEdge the display edge at which the marker is shown
     */
    public AnatomicMarker(DrawingModel model, CompassDirection displayEdge) {
        // The handle starts at a default point and is hidden; its real position comes from
        // updatePosition, which reads the visible area.
        super(model);
        mDisplayEdge = displayEdge;
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(model, new UPoint());
        mHandles[POINT_1].setVisible(false);
        mFigure = new AnatomicLabelFigure(0);
        mFigureList.addFigure(mFigure);
    }

    /**
     * Creates the object if no arguments are given. Sets the species to HUMAN.
     */
    public AnatomicMarker() {
        // Creates no figure; restoreToAction supplies it after the archived fields are read.
        mSpecies = Species.HUMAN;
    }

    /**
     * Saves the data fields of this class.
     * @param s Archive output stream.
     * @throws java.io.IOException On write error.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream s) throws IOException, ClassNotFoundException {
        // The superclass data go first; each value below is tagged with the class ID that
        // restoreObjectArchiveData switches on, so the tags here and there must stay equal.
        super.saveObjectArchiveData(s);
        s.writeSimpleObject(mImageLaterality.getArchiveString(), -200050);
        s.writeSimpleObject(mXrayView.getArchiveString(), 5000);
        s.writeSimpleObject(mDisplayEdge.getArchiveString(), -200188);
        s.writeSimpleObject(mSpecies.getArchiveString(), -200190);
    }

    /**
     * Restores the class fields of this class from an object archive.
     * @param restore A stream to read from, must implement the "RestoreStream" interface
     *      which provides the restore methods.
     * @throws IOException On read error.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws
            OptionalDataException, ClassNotFoundException, IOException {
        // Each call restores one tagged item, and any ID not listed falls through to the
        // superclass; two different tags both set mDisplayEdge, one from a string and one from an
        // integer.
        switch (restore.getClassID()) {
            case -200190:
                mSpecies = Species.getSpecies(restore.readString());
                break;

            // Older integer content code, used only by the fallback branch of restoreToAction when
            // no view was restored.
            case BODYSIDE_OVERLAY_CONTENT_ARC:
                mOldRestoredContents = restore.readInt();
                break;

            case -200188:
                mDisplayEdge = CompassDirection.getCompassDirection(restore.readString());
                break;

            case -200050:
                mImageLaterality = ImageLaterality.getImageLaterality(restore.readString());
                break;

            case 5000:
                mXrayView = XrayView.getXrayView(restore.readString());
                break;

            // Older integer-coded edge, read through a separate CompassDirection factory.
            case BODYSIDE_OVERLAY_EDGE_ARC:
                mDisplayEdge = CompassDirection.restoreCompassDirection(restore.readInt());
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;

        }
    }

    @Override
    public void restoreToAction(Object view) {
        // Each of the three branches below replaces the figure, sets its text, positions the
        // handle and adds the figure to the list, differing only in how the text is found.
        super.restoreToAction(view);
        // A restored view means new-format data, so the text is recomputed from the four restored
        // fields rather than stored.
        if (mXrayView != XrayView.NOT_SET) {
            mFigure = new AnatomicLabelFigure(0);
            mFigure.setText(getMarker(mSpecies, mImageLaterality, mDisplayEdge, mXrayView));
            updatePosition();
            mFigureList.addFigure(mFigure);
        } else if (mOldRestoredContents != UNKNOWN) {
            mFigure = new AnatomicLabelFigure(0);
            String markerText = "";
            // Maps the old code to a fixed symbol string; for example code 5 yields the head
            // symbol, and a code matching no case leaves the text empty.
            switch (mOldRestoredContents) {
                case AnatomicMarker.ANTERIOR:
                    markerText = mResBundle.getString("anatomic_anterior_symbol");
                    break;

                case AnatomicMarker.LEFT:
                    markerText = mResBundle.getString("anatomic_left_symbol");
                    break;

                case AnatomicMarker.RIGHT:
                    markerText = mResBundle.getString("anatomic_right_symbol");
                    break;

                case AnatomicMarker.POSTERIOR:
                    markerText = mResBundle.getString("anatomic_posterior_symbol");
                    break;

                case AnatomicMarker.HEAD:
                    markerText = mResBundle.getString("anatomic_head_symbol");
                    break;

                case AnatomicMarker.FOOT:
                    markerText = mResBundle.getString("anatomic_foot_symbol");
                    break;

            }
            mFigure.setText(markerText);
            updatePosition();
            mFigureList.addFigure(mFigure);
        } else {
            // No view saved yet: an empty label, filled in later by setContent.
            mFigure = new AnatomicLabelFigure(0);
            mFigure.setText("");
            updatePosition();
            mFigureList.addFigure(mFigure);
        }
    }

    /**
     * Updates the position before drawing.
     * @param panel  panel to draw on
     * @param g   graphics object to draw with
     * @param selected   passed on to the super method
     */
    @Override
    public void draw(VectorPad panel, Graphics g, boolean selected) {
        // Recomputed on each draw so the label stays on its edge when the visible area moves or
        // resizes.
        updatePosition();
        super.draw(panel, g, selected);
    }

    /**
     * Updates the display list item.
     * @param species same as member
     * @param imageLaterality same as member
     * @param xrayView same as member
     */
    public void setContent(Species species, ImageLaterality imageLaterality, XrayView xrayView) {
        // Needs mFigure to exist, which holds after the two-argument constructor or
        // restoreToAction, but not after the no-argument constructor alone.
        mImageLaterality = imageLaterality;
        mXrayView = xrayView;
        mSpecies = species;
        mFigure.setText(getMarker(mSpecies, mImageLaterality, mDisplayEdge, mXrayView));

        updatePosition();
    }

    public void updatePosition() {
        // Example: visible area x=100, y=50, width 400, height 200 gives left 100, right 500,
        // middleX 300, top 50, bottom 250, middleY 150; WEST puts the handle at (100,150), EAST at
        // (495,150), NORTH at (300,50), SOUTH at (300,250).
        Rectangle displayedSize = getDrawingModel().getVisibleArea();
        double left = displayedSize.getX();
        double right = left + displayedSize.getWidth();
        double middleX = left + displayedSize.getWidth() / 2.0;

        double top = displayedSize.getY();
        double bottom = top + displayedSize.getHeight();
        double middleY = top + displayedSize.getHeight() / 2.0;

        // An edge that is none of the four leaves the handle where it was.
        if (mDisplayEdge == CompassDirection.WEST) {
            mHandles[0].setDisplayPoint(left, middleY);
        } else if (mDisplayEdge == CompassDirection.EAST) {
            mHandles[0].setDisplayPoint(right - 5.0, middleY);
        } else if (mDisplayEdge == CompassDirection.NORTH) {
            mHandles[0].setDisplayPoint(middleX, top);
        } else if (mDisplayEdge == CompassDirection.SOUTH) {
            mHandles[0].setDisplayPoint(middleX, bottom);
        }
    }


	/**
	 * This tool is not created through the regular tool creation mechanisms.
	 * @return null
	 */
	@Override
	protected IncrementalCreationManager createCreationManager() {
		return null;
	}

    /**
     * Gets the bounds of this object: a small square around the marker handle.
     * @return The new bounds of this object.
     */
    @Override
    protected Boundary updateBounds() {
        // size / 2 is integer division giving 4, so for a handle at (300,50) the square spans x
        // 296 to 305 and y 46 to 55.
        DPoint p1 = mHandles[POINT_1].getDisplayPoint();

        int size = 9; // assuming 9x9 pixels rectangle at most
        Rectangle2D.Double rect = new Rectangle2D.Double(p1.x - size / 2, p1.y - size / 2, size, size);

        return new Boundary(rect);
    }

    /**
    * @see AbstractTool#getArchiveKey
    * @return the archive key of this tool
    */
    @Override
    protected int getArchiveKey() {
        return TOOL_ATOMIC_MARKER_ARC;
    }

	/**
	 * Calculates and returns the marker at the given edge
	 * @param species not null
	 * @param imageLaterality
	 * @param edge not null
     * @param xrayView
     * @return the marker or the empty string
	 */
    public static String getMarker(Species species, ImageLaterality imageLaterality, CompassDirection edge, XrayView xrayView) {
		// Three lookups: view, laterality and species choose the set, the edge chooses a Marker,
		// and the Marker chooses a string; for example AP view at NORTH gives CRANIAL, so
		// CR_MARKER.
		MarkerSet ms = getMarkerSet(xrayView, imageLaterality, species);
		String markerAtEdge;
		// getMarkerAt throws IllegalStateException for an edge outside the four compass points,
		// including null, so that precondition reaches callers.
		switch (ms.getMarkerAt(edge)) {
            case ANTERIOR:
				markerAtEdge = A_MARKER;
				break;
            case POSTERIOR:
                markerAtEdge = P_MARKER;
                break;
            case LEFT:
                markerAtEdge = L_MARKER;
                break;
            case RIGHT:
                markerAtEdge = R_MARKER;
                break;
            case CAUDAL:
                markerAtEdge = CA_MARKER;
                break;
            case CRANIAL:
                markerAtEdge = CR_MARKER;
                break;
            // Reached for Marker.UNKNOWN, which is what the UNKNOWN set returns at every edge.
            default:
                markerAtEdge = "";
                break;
		}
		return markerAtEdge;
	}

	/**
	 * Constants give their markers in constructor order north, east, south, west.
	 */
	private enum MarkerSet {
		VIEW_FROM_ANTERIOR(Marker.CRANIAL, Marker.LEFT, Marker.CAUDAL, Marker.RIGHT),
		VIEW_FROM_POSTERIOR(Marker.CRANIAL, Marker.RIGHT, Marker.CAUDAL, Marker.LEFT),
		VIEW_FROM_RIGHT_HUMAN(Marker.CRANIAL, Marker.ANTERIOR, Marker.CAUDAL, Marker.POSTERIOR),
		VIEW_FROM_LEFT_HUMAN(Marker.CRANIAL, Marker.POSTERIOR, Marker.CAUDAL, Marker.ANTERIOR),
		/**
		 * The animal lateral sets put POSTERIOR at north and ANTERIOR at south, whereas the human
		 * lateral sets put CRANIAL at north and CAUDAL at south.
		 */
		VIEW_FROM_RIGHT_ANIMAL(Marker.POSTERIOR, Marker.CRANIAL, Marker.ANTERIOR, Marker.CAUDAL),
		VIEW_FROM_LEFT_ANIMAL(Marker.POSTERIOR, Marker.CAUDAL, Marker.ANTERIOR, Marker.CRANIAL),
		VIEW_FROM_CRANIAL_ANTEROIR_SOUTH(Marker.POSTERIOR, Marker.LEFT, Marker.ANTERIOR, Marker.RIGHT),
		VIEW_FROM_CAUDAL_ANTEROIR_SOUTH(Marker.POSTERIOR, Marker.RIGHT, Marker.ANTERIOR, Marker.LEFT),

		/**
		 * All four edges unknown, so getMarker returns the empty string at any edge.
		 */
		UNKNOWN(Marker.UNKNOWN, Marker.UNKNOWN, Marker.UNKNOWN, Marker.UNKNOWN);



		private final Marker mNorthMarker;
		private final Marker mEastMarker;
		private final Marker mSouthMarker;
		private final Marker mWestMarker;

		MarkerSet(Marker north, Marker east, Marker south, Marker west) {
			mNorthMarker = north;
			mEastMarker = east;
			mSouthMarker = south;
			mWestMarker = west;
		}

		/**
		 * Compares by identity against the four compass constants in turn; anything else, null
		 * included, throws.
		 */
		public Marker getMarkerAt(CompassDirection cd) {
			if (cd == CompassDirection.NORTH) {
				return mNorthMarker;
			}
			if (cd == CompassDirection.EAST) {
				return mEastMarker;
			}
			if (cd == CompassDirection.SOUTH) {
				return mSouthMarker;
			}
			if (cd == CompassDirection.WEST) {
				return mWestMarker;
			}
			throw new IllegalStateException("Unknown CompassDirection: " + cd);
		}
	}

	/**
	 * AP, PA, CACR and CRCA ignore laterality and species; LL and RL depend on species only; LM
	 * and ML also need a RIGHT or LEFT laterality, and any other view or laterality yields
	 * UNKNOWN.
	 */
	private static MarkerSet getMarkerSet(XrayView xrayView, ImageLaterality imageLaterality, Species species) {
		final MarkerSet markerSet;
        if (xrayView == XrayView.AP) {
			markerSet = MarkerSet.VIEW_FROM_ANTERIOR;
        } else if (xrayView == XrayView.PA) {
			markerSet = MarkerSet.VIEW_FROM_POSTERIOR;
        } else if (xrayView == XrayView.LL) {
            // Only HUMAN is tested, so every other species, NOT_SET included, gets the animal set.
            if (species == Species.HUMAN) {
                markerSet = MarkerSet.VIEW_FROM_LEFT_HUMAN;
            } else {
                markerSet = MarkerSet.VIEW_FROM_LEFT_ANIMAL;
            }
        } else if (xrayView == XrayView.RL) {
            if (species == Species.HUMAN) {
                markerSet = MarkerSet.VIEW_FROM_RIGHT_HUMAN;
            } else {
                markerSet = MarkerSet.VIEW_FROM_RIGHT_ANIMAL;
            }
        } else if (xrayView == XrayView.CACR) {
            markerSet = MarkerSet.VIEW_FROM_CAUDAL_ANTEROIR_SOUTH;
        } else if (xrayView == XrayView.CRCA) {
            markerSet = MarkerSet.VIEW_FROM_CRANIAL_ANTEROIR_SOUTH;
        } else if (xrayView == XrayView.LM) {
			if (imageLaterality == ImageLaterality.RIGHT) {
				if (species == Species.HUMAN) {
					markerSet = MarkerSet.VIEW_FROM_RIGHT_HUMAN;
				} else {
					markerSet = MarkerSet.VIEW_FROM_RIGHT_ANIMAL;
				}
			} else if (imageLaterality == ImageLaterality.LEFT) {
				if (species == Species.HUMAN) {
					markerSet = MarkerSet.VIEW_FROM_LEFT_HUMAN;
				} else {
					markerSet = MarkerSet.VIEW_FROM_LEFT_ANIMAL;
				}
			} else {
				markerSet = MarkerSet.UNKNOWN;
			}
        } else if (xrayView == XrayView.ML) {
            // ML mirrors LM: a RIGHT image maps to the left-view sets and a LEFT image to the
            // right-view sets.
            if (imageLaterality == ImageLaterality.RIGHT) {
                if (species == Species.HUMAN) {
                    markerSet = MarkerSet.VIEW_FROM_LEFT_HUMAN;
                } else {
                    markerSet = MarkerSet.VIEW_FROM_LEFT_ANIMAL;
                }
            } else if (imageLaterality == ImageLaterality.LEFT) {
                if (species == Species.HUMAN) {
                    markerSet = MarkerSet.VIEW_FROM_RIGHT_HUMAN;
                } else {
                    markerSet = MarkerSet.VIEW_FROM_RIGHT_ANIMAL;
                }
            } else {
                markerSet = MarkerSet.UNKNOWN;
            }
        } else {
			// Covers NOT_SET and every view not tested above.
			markerSet = MarkerSet.UNKNOWN;
		}
		return markerSet;
	}
}
