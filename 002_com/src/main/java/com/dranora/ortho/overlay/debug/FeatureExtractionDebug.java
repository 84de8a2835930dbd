/*
 * Overlays a feature extractor's results on the drawing: it shows the enhanced image, a red dot
 * for each point of every extracted feature chain, one handle per feature ID at that feature's
 * root, and a hit-test boundary made from each chain as a path. Each walk starts at the
 * extractor's root point for an ID and follows getNext until the chain ends or returns to the
 * root. Each point's feature pixel position is mapped through the extractor geometry's featPix2D.
 * The extractor must be set before buildHandlesList or updateBounds runs. dispose clears it, after
 * which draw adds nothing beyond the superclass drawing.
 */
package com.dranora.ortho.overlay.debug;

import com.pellarix.archive.ArchivableMetaData;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.image.featurefinder.ExtractedFeatureID;
import com.dranora.image.featurefinder.FPoint;
import com.dranora.image.featurefinder.FeatureExtractionGeometry;
import com.dranora.image.featurefinder.FeatureExtractor;
import com.dranora.image.featurefinder.FeaturePoint;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.DisplayableArchivableMetaData;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.RenderedImage;
import java.util.Collection;

/**
 * Renders features extracted by FeatureExtractor to the screen.
 */
public class FeatureExtractionDebug extends DisplayListItem {

    /**
     * Source of the image, feature chains and coordinate geometry; null after dispose and in
     * instances built with the no-argument constructor.
     */
    private transient FeatureExtractor mExtractor;
    /**
     * Cached hit-test boundary; it is null until updateBounds has run, and updateBounds replaces
     * it with a new Boundary each time.
     */
    private transient Boundary mBounds;

    public FeatureExtractionDebug(DrawingModel dm, FeatureExtractor extractor) {
        super(dm);
        mExtractor = extractor;
        // The extractor is stored before this call because buildHandlesList reads its feature IDs
        // and geometry.
        buildHandlesList();
        getDrawingModel().addItem(this);
    }

    public FeatureExtractionDebug() {

    }

    /**
     * The item is shown and unlocked with a blank display order; these entries are set before the
     * superclass initialisation runs.
     */
    protected void initialiseProperties() {
        ItemProperties prop = getProperties();
        if(prop != null) {
            prop.setEntry(ToolProperties.ENTRY_KEY_ORDER, DisplayOrder.BLANK, false);
            prop.setEntry(ToolProperties.ENTRY_KEY_LOCK, "false", false);
            prop.setEntry(ToolProperties.ENTRY_KEY_SHOW, "true", false);
        }
        super.initialiseProperties();
    }

    public void dispose() {
        DrawingModel dm = getDrawingModel();
        if(dm != null) {
            dm.removeDisplayable(this);
        }
        // With the extractor cleared, draw skips the image and feature dots.
        mExtractor = null;
    }
    
	/**
	 * Get the active display boundary for this item. An empty boundary is
	 * padded with a small spacer rectangle.
	 * @return a Boundary object
	 */
	public Boundary getActiveDisplayBounds() {
		Boundary bdry = super.getActiveDisplayBounds();

		Rectangle r = bdry.getBounds();
		// The spacer is added only when the bounds equal an empty Rectangle, so maxX and maxY are
		// always 0 and the spacer is always (0, 0, 10, 10).
		if (r != null &&
		    r.equals(new Rectangle())) {
			int maxX = (int) r.getMaxX();
			int maxY = (int) r.getMaxY();
			Rectangle spacer = new Rectangle(maxX, maxY, (maxX + 10), (maxY + 10));
			bdry.addShape(spacer);
		}

		return bdry;
	}

    public boolean hitMe(int x, int y) {
        Boundary feature = getBoundary();
        return feature.contains(x, y);
	}

	public final HelpContext getHelpContext() {
		return Help.NONE;
	}

    /**
     * Nudging has no effect; the item's position comes only from the extractor's data.
     */
    public void nudgeMe(int dX, int dY) {
    }

    /**
     * The boundary is all of the extracted features
     */
    public Boundary getBoundary() {
        return mBounds;
    }

    protected Boundary updateBounds() {
        // A new Boundary is built on every call, so features the extractor no longer reports drop
        // out.
        mBounds = new Boundary();
        FeatureExtractionGeometry geom = mExtractor.getGeometry();
        for(ExtractedFeatureID id : mExtractor.getExtractedFeatureIDs()) {
            FeaturePoint root = mExtractor.getFeatureRoot(id);
            if(root == null) {
                continue;
            }
            FeaturePoint feat = root;

            // render loop path of features (loop starting FPoint same as last FPoint of loop).
            // Adjust coordinates for proper scale representation
            GeneralPath featPath = new GeneralPath();

            // Collect FPoints into a path
            Point loc = feat.getPosition();
            DPoint dPixelLoc = geom.featPix2D(new FPoint(loc.x, loc.y));
            featPath.moveTo((float) dPixelLoc.getX(), (float) dPixelLoc.getY());
            // For a closed chain the root is reached again and added as the final lineTo, which
            // closes the path; for an open chain the loop ends when getNext returns null.
            while(feat.getNext() != null) {
                feat = feat.getNext();
                loc = feat.getPosition();
                dPixelLoc = geom.featPix2D(new FPoint(loc.x, loc.y));
                featPath.lineTo((float) dPixelLoc.getX(), (float) dPixelLoc.getY());
                if(root == feat) {
                    break;
                }
            }

            mBounds.addPath(featPath);
        }
        return mBounds;
    }

    public void reScale() {
        // Re-scale and save out scaled bounds
        if( (getDrawingModel().getDrawingPanelUBoundary().getWidth() > 0) &&
            (getDrawingModel().getDrawingPanelUBoundary().getHeight() > 0) ) {
            for(int i  = 0; i < mHandles.length; i++) {
                if(mHandles[i] == null) {
				    throw new DisplayListException(this, "Handle["+i+"] is null");
				}
                mHandles[i].reScale(getDrawingModel());
            }
            // The saved bounds are updated only after every handle has been rescaled.
            saveUpdatedBounds();
        }
    }

    public void draw(VectorPad panel, Graphics g, boolean selected) {
        super.draw(panel, g, selected);

        Graphics2D g2D = (Graphics2D) g;
        if(mExtractor != null) {
            // Draw the enhanced image
            RenderedImage riEnhanced = mExtractor.getEnhancedImage();
            if(riEnhanced != null) {
                AffineTransform atIdentity = new AffineTransform();
                // The identity transform draws the enhanced image at the origin without scaling,
                // beneath the feature dots.
                g2D.drawRenderedImage(riEnhanced, atIdentity);

                Color savedC = g2D.getColor();
                g2D.setColor(Color.red);

                FeatureExtractionGeometry geom = mExtractor.getGeometry();
                // Walk features and render them over image
                for(ExtractedFeatureID id : mExtractor.getExtractedFeatureIDs()) {
                    FeaturePoint root = mExtractor.getFeatureRoot(id);
                    if(root == null) {
                        continue;
                    }
                    FeaturePoint feat = root;
                    int numPoints = 0;

                    // render loop path of features (loop starting FPoint same as last FPoint of loop).
                    // Draw the path we were able to find through the image at this resolution.
                    // Adjust coordinates for proper scale representation
                    FPoint loc;
                    // The do-while draws the root first and stops when the chain ends or returns
                    // to the root, so a closed loop draws its root only once.
                    do {
                        Point locI = feat.getPosition();
                        loc = new FPoint(locI.x, locI.y);
                        drawDiagnosticPoint(g2D, loc, geom);

                        feat = feat.getNext();
                    } while(feat != null && root != feat);
                }
                // The caller's colour is restored only when the image branch set red.
                g2D.setColor(savedC);
            }
        }
    }

    /**
     * Draw a displayable point
     */
    protected void drawDiagnosticPoint(Graphics2D g2D, FPoint f, FeatureExtractionGeometry geom) {
        DPoint d = geom.featPix2D(f);
        // Adding 0.5 rounds to the nearest pixel, and subtracting 1 centres the 3x3 disc. For
        // example, d = (10.4, 20.6) gives a top-left corner of (9, 20) and a disc centred on (10,
        // 21).
        g2D.fillArc((int)(d.x + 0.5 - 1), (int)(d.y + 0.5 - 1), 3, 3, 0, 360);
    }

    protected void buildHandlesList() {
        // Add in a handle per extracted feature.
        Collection<ExtractedFeatureID> ids = mExtractor.getExtractedFeatureIDs();
        FeatureExtractionGeometry geom = mExtractor.getGeometry();
        // The array has one slot per feature ID, filled in the collection's iteration order.
        mHandles = new Handle[ids.size()];
        FPoint featPoint;
        FeaturePoint rootPoint;
        DPoint rootDPoint;
        int idCount = 0;
        for(ExtractedFeatureID id : ids) {
            // Get feature point
            rootPoint = null;
            rootDPoint = null;
            rootPoint = mExtractor.getFeatureRoot(id);
            if(rootPoint != null) {
                Point loc = rootPoint.getPosition();
                if(loc != null) {
                    featPoint = new FPoint(loc.x, loc.y);
                    rootDPoint = geom.featPix2D(featPoint);
                }
            }
            // A feature with no root or no position still gets a default handle, so every slot is
            // filled.
            if(rootDPoint != null) {
                mHandles[idCount] = new Handle(getDrawingModel(), rootDPoint);
            }
            else {
                mHandles[idCount] = new Handle(getDrawingModel());
            }
            mHandles[idCount].setVisible(true);
            idCount++;
        }
    }

    /**
     * This object is never archived.
     * @return a non-archivable attribute instance
     */
    public ArchivableMetaData getArchivableMetaData() {
        return DisplayableArchivableMetaData.NON_ARCHIVABLE;
    }
}
