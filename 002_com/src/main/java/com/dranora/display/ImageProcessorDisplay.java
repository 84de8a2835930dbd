/*
 * Renders an ImageProcessor's output as a Swing icon fitted to a surface component. The
 * processor's image is rebuilt at the icon size and drawn tile by tile. The shadow outlines of the
 * drawing model's visible top-layer regions are then shaded over it, and each such region is
 * redrawn inside its clip outline with its own transform, opacity and edge enhancement. The
 * display observes the processor and rebuilds when notified; painting also rebuilds when forced or
 * when the cached icon size has changed. getIconWidth and getIconHeight cache the fitted size, and
 * refresh caches the tile grid and colour model, which the transforms and tile drawing then read.
 * A drawing model must be set before painting, since painting queries its regions.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.DrawingModel;
import com.dranora.image.ImageProcessor;
import com.dranora.image.LookUpTable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.region.Region;
import com.dranora.region.version1.ImageRegion;
import com.dranora.util.DebugUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBuffer;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.media.jai.PlanarImage;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Icon that draws the image of an ImageProcessor, tile by tile, onto a surface,
 * together with the shadows and sub regions of the drawing model.
 */
public class ImageProcessorDisplay implements Icon, Observer, MTLDisposable
{
    /**
     * Origin for the raster wrapped around each tile, because a BufferedImage only accepts a
     * raster whose minimum x and y are zero.
     */
    private static final Point ORIG = new Point();

    /**
     * Source of the display image; it is observed until dispose detaches it.
     */
    private ImageProcessor mImageProcessor;
    /**
     * Sample and colour models cached by prepareToDraw, shared by every tile drawn from the
     * current display image.
     */
    private SampleModel mSampleModel;
    private ColorModel mColorModel;

    /**
     * Icon origin on the surface, set by setImageOrigin; the transforms translate by it.
     */
    private int mIconLeft;
    private int mIconTop;
    /**
     * Fitted icon size cached by the last getIconWidth or getIconHeight call; paintImage compares
     * it with mPrevIconSize.
     */
    private int mIconWidth;
    private int mIconHeight;
    /**
     * Tile grid of mDisplayImage, cached by prepareToDraw; drawImage clamps its tile range to
     * these bounds.
     */
    private int mMinTileX;
    private int mMaxTileX;
    private int mMinTileY;
    private int mMaxTileY;
    private int mTileWidth;
    private int mTileHeight;
    private int mTileGridXOffset;
    private int mTileGridYOffset;
    /**
     * Image last produced by refresh, sized to the icon; stays null until the first refresh.
     */
    private RenderedImage mDisplayImage;
    private JComponent mSurface;
    /**
     * Icon size at the last refresh, used by paintImage to detect a resize.
     */
    private Dimension mPrevIconSize;
    /**
     * Set by forceRefresh and cleared by paintImage once it has rebuilt the image.
     */
    private boolean mForceRefresh;
    /**
     * Reused by the size getters so that reading the surface bounds allocates nothing.
     */
    private Rectangle mTmpRect = new Rectangle();
    private transient DrawingModel mModel;

    // Colour used to shade the shadow areas of regions
    private static final float BLANKING_TRANSPARENCY = 0.4f;
    /**
     * Dark blue at 40% alpha, so the image stays partly visible under a shadow.
     */
    private static final Color BLANKING_COLOUR = new Color(0.0f, 0.0f, 0.2f, BLANKING_TRANSPARENCY);

    /**
     * Registers as an observer, so the processor's notifications reach update until dispose
     * removes it.
     */
    public ImageProcessorDisplay(ImageProcessor processor, JComponent surface)
    {
        mImageProcessor = processor;
        mSurface = surface;
        mImageProcessor.addObserver(this);
    }

    /**
     * Rebuilds the display image at once, but only when the notification carries an ImageProcessor
     * or LookUpTable; other arguments are ignored.
     */
    public void update(Observable obs, Object arg)
    {
        if (arg instanceof ImageProcessor || arg instanceof LookUpTable)
        {
            refresh();
        }
    }

    public void setDrawingModel(DrawingModel model)
    {
        mModel = model;
    }

    /**
     * Asks the processor for an image of the current fitted icon size; the size getters also
     * refresh the cached mIconWidth and mIconHeight. prepareToDraw then caches the tile layout
     * that drawImage needs.
     */
    public void refresh()
    {
        mDisplayImage = mImageProcessor.getBufferedImage(getIconWidth(), getIconHeight());
        prepareToDraw(mDisplayImage);
    }

    /**
     * Only marks the image stale; the rebuild happens at the next paintImage.
     */
    public void forceRefresh()
    {
        mForceRefresh = true;
    }

    /**
     * Fits the image's aspect ratio into the surface bounds. Example: a 800x400 surface (aspect 2)
     * with a square image (aspect 1) takes the else branch, giving 800*1/2+0.5, i.e. 400. The
     * insets are subtracted only when no processor is set.
     */
    public int getIconWidth()
    {
        mSurface.getBounds(mTmpRect);
        Insets ins = mSurface.getInsets();

        int width = mTmpRect.width - ins.left - ins.right;
        if (mImageProcessor != null)
        {
            double surfaceAspect = (double)mTmpRect.width / mTmpRect.height;
            DDimension displaySize = mImageProcessor.getCappedDisplaySize();
            double imageAspect = displaySize.getWidth() / displaySize.getHeight();

            // A surface narrower than the image uses its full width, and getIconHeight shrinks the
            // height instead.
            if (surfaceAspect < imageAspect)
            {
                width = mTmpRect.width;
            }
            else
            {
                width = (int)(mTmpRect.width * imageAspect / surfaceAspect + 0.5);
            }
        }

        mIconWidth = width;
        return mIconWidth;
    }

    /**
     * Mirror of getIconWidth. Continuing the 800x400 surface and square image example,
     * surfaceAspect >= imageAspect, so the height is the full 400 and the icon is 400x400.
     */
    public int getIconHeight()
    {
        mSurface.getBounds(mTmpRect);
        Insets ins = mSurface.getInsets();

        int height = mTmpRect.height - ins.top - ins.bottom;
        if (mImageProcessor != null)
        {
            double surfaceAspect = (double)mTmpRect.width / mTmpRect.height;
            DDimension displaySize = mImageProcessor.getCappedDisplaySize();
            double imageAspect = displaySize.getWidth() / displaySize.getHeight();

            if (surfaceAspect >= imageAspect)
            {
                height = mTmpRect.height;
            }
            else
            {
                height = (int)(mTmpRect.height * surfaceAspect / imageAspect + 0.5);
            }
        }

        mIconHeight = height;

        return mIconHeight;
    }

    public int getTop()
    {
        return mIconTop;
    }

    public int getLeft()
    {
        return mIconLeft;
    }

    /**
     * Returns 1.0 for a null region. Otherwise the region must be in the model's list, matched by
     * identity rather than equals, or an IllegalStateException is thrown, including when the list
     * is null or empty.
     */
    public float getImageOpacity(Region region)
    {
        float opacity = 1.0f;
        if (region != null)
        {
            boolean foundRegion = false;

            List<Region> subRegions = mModel.getRegions();
            if ( subRegions != null && !subRegions.isEmpty() )
            {
                for(Region rgn : subRegions )
                {
                    if ( region == rgn )
                    {
                        foundRegion = true;
                        opacity = rgn.getOpacity();

                        break;
                    }
                }

                if ( !foundRegion )
                {
                    throw new IllegalStateException("Attempt to use a region which has not been "
                                                    + "registered.");
                }
            }
            else
            {
                throw new IllegalStateException("Attempt to find a region when none are "
                                                + "registered.");
            }
        }

        return ( opacity );
    }

    /**
     * Same lookup rules as getImageOpacity: 0.0 for a null region and an exception for an
     * unregistered one.
     */
    public float getImageEdgeEnhancement(Region region)
    {
        float enhancement = 0.0f;
        if (region != null)
        {
            boolean foundRegion = false;

            List<Region> subRegions = mModel.getRegions();
            if (subRegions != null && !subRegions.isEmpty())
            {
                for (Region rgn : subRegions)
                {
                    if (region == rgn)
                    {
                        foundRegion = true;
                        enhancement = rgn.getEdgeEnhancementLevel();

                        break;
                    }
                }

                if (!foundRegion)
                {
                    throw new IllegalStateException("Attempt to use a region which has not been "
                                                    + "registered.");
                }
            }
            else
            {
                throw new IllegalStateException("Attempt to find a region when none are "
                                                + "registered.");
            }
        }

        return ( enhancement );
    }

    /**
     * Depends on refresh and the size getters having run, since it reads mDisplayImage and the
     * cached icon size. With a null region the result is a pure scale from display-image pixels to
     * icon pixels, with no origin offset.
     */
    public AffineTransform getDisplayToImageTransform(Region region)
    {
        double xScale = (double)mIconWidth / mDisplayImage.getWidth();
        double yScale = (double)mIconHeight / mDisplayImage.getHeight();

        AffineTransform transform = null;
        if ( region != null )
        {
            boolean foundRegion = false;

            List<Region> subRegions = mModel.getRegions();
            if ( subRegions != null && !subRegions.isEmpty() )
            {
                for(Region rgn : subRegions )
                {
                    if ( region == rgn )
                    {
                        foundRegion = true;

                        // The region's transform is applied first, then the scale, then the shift
                        // to the icon origin.
                        transform = AffineTransform.getTranslateInstance(mIconLeft, mIconTop);
                        transform.scale(xScale,yScale);
                        AffineTransform rgnX = rgn.getRegionTransform();
                        transform.concatenate(rgnX);

                        break;
                    }
                }

                if ( !foundRegion )
                {
                    throw new IllegalStateException("Attempt to use a region which has not been "
                                                    + "registered.");
                }
            }
            else
            {
                throw new IllegalStateException("Attempt to find a region when none are "
                                                + "registered.");
            }
        }
        else
        {
            transform = AffineTransform.getScaleInstance( xScale, yScale );
        }

        return ( transform );
    }

    /**
     * Like getDisplayToImageTransform, but it adds the given offsets to the origin. For a region
     * it applies the region transform in a normalised frame with the origin at the bottom left,
     * where 1.0 equals the larger image dimension. For a 400x300 image, s is 400 and pixel (x, y)
     * maps to (x/400, (300-y)/400) before the region transform, then maps back.
     */
    protected AffineTransform makeToImageTransform(Region region,
                                                   int offSetX , int offSetY)
    {
        // Compute the transform from display to image co-ordinates
        double xScale = (double)mIconWidth / mDisplayImage.getWidth();
        double yScale = (double)mIconHeight / mDisplayImage.getHeight();

        AffineTransform transform = null;
        if ( region != null )
        {
            boolean foundRegion = false;

            List<Region> subRegions = mModel.getRegions();
            if ( subRegions != null && !subRegions.isEmpty() )
            {
                for(Region rgn : subRegions )
                {
                    if ( region == rgn )
                    {
                        foundRegion = true;
                        // The larger side keeps the normalised frame uniform, so the region
                        // transform is not distorted by the image's aspect ratio.
                        double scale = Math.max(
                                                mDisplayImage.getWidth(),
                                                mDisplayImage.getHeight()
                                               );

                        transform = AffineTransform.getTranslateInstance(mIconLeft + offSetX,
                                                                         mIconTop + offSetY);

                        // Conventional image co-ordinates (origin bottom left)
                        transform.translate(0, mDisplayImage.getHeight());
                        // These steps read from the bottom up: the last translate and scale move
                        // pixels into the normalised frame, and these undo it after the region
                        // transform.
                        transform.scale( scale, -scale );
                        transform.concatenate(rgn.getRegionTransform());
                        transform.scale( 1.0/scale, -1.0/scale );
                        transform.translate(0, -mDisplayImage.getHeight());

                        break;
                    }
                }

                if ( !foundRegion )
                {
                    throw new IllegalStateException("Attempt to use a region which has not been "
                                                    + "registered.");
                }
            }
            else
            {
                throw new IllegalStateException("Attempt to find a region when none are "
                                                + "registered.");
            }
        }
        else
        {
            transform = AffineTransform.getTranslateInstance(mIconLeft + offSetX,
                                                             mIconTop + offSetY);
            transform.scale(xScale,yScale);
        }

        return ( transform );
    }

    /**
     * The same as the offset overload with both offsets set to zero.
     */
    protected AffineTransform makeToImageTransform(Region region)
    {
        // Compute the transform from display to image co-ordinates
        double xScale = (double)mIconWidth / mDisplayImage.getWidth();
        double yScale = (double)mIconHeight / mDisplayImage.getHeight();

        AffineTransform transform = null;
        if ( region != null )
        {
            boolean foundRegion = false;

            List<Region> subRegions = mModel.getRegions();
            if ( subRegions != null && !subRegions.isEmpty() )
            {
                for(Region rgn : subRegions )
                {
                    if ( region == rgn )
                    {
                        foundRegion = true;
                        double scale = Math.max(
                                                mDisplayImage.getWidth(),
                                                mDisplayImage.getHeight()
                                               );

                        transform = AffineTransform.getTranslateInstance(mIconLeft,
                                                                         mIconTop);

                        // Conventional image co-ordinates (origin bottom left)
                        transform.translate(0, mDisplayImage.getHeight());
                        transform.scale( scale, -scale );
                        transform.concatenate(rgn.getRegionTransform());
                        transform.scale( 1.0/scale, -1.0/scale );
                        transform.translate(0, -mDisplayImage.getHeight());

                        break;
                    }
                }

                if ( !foundRegion )
                {
                    throw new IllegalStateException("Attempt to use a region which has not been "
                                                    + "registered.");
                }
            }
            else
            {
                throw new IllegalStateException("Attempt to find a region when none are "
                                                + "registered.");
            }
        }
        else
        {
            transform = AffineTransform.getTranslateInstance(mIconLeft,
                                                             mIconTop);
            transform.scale(xScale,yScale);
        }

        return ( transform );
    }

    /**
     * @param destComponent The component we are writing to; its size is used when there is no clip.
     * @param destGraphics The graphics context to write to.
     * @param transX The x coordinate of the debug boundary.
     * @param transY The y coordinate of the debug boundary.
     */
    public void paintIcon(Component destComponent, Graphics destGraphics, int transX, int transY)
    {
        // The transX and transY arguments only place the debug boundary; the image itself is
        // positioned by mIconLeft and mIconTop.
        Graphics2D g2 = ( Graphics2D)destGraphics;
        Rectangle clipBounds = g2.getClipBounds();

        // Set surface clip to something sensible (well large at least)
        if ( clipBounds == null )
        {
            // Without a clip, the whole component is treated as the area to repaint.
            clipBounds = new Rectangle(0, 0, destComponent.getWidth(), destComponent.getHeight());
        }

        paintImage(clipBounds, g2, transX, transY);
    }

    /**
     * Renders into a 16-bit grey offscreen image the size of the capped display size, truncated to
     * whole pixels. It returns null if either side is zero or negative.
     */
    public Image getImage()
    {
        Image img = null; // Stays null when the display size is empty.

        DDimension displaySize = mImageProcessor.getCappedDisplaySize();
        int w = (int)displaySize.getWidth();
        int h = (int)displaySize.getHeight();

        if ( (w > 0) && (h > 0) )
        {
            img = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_GRAY);

            Rectangle clip = new Rectangle( 0, 0, w, h );
            Graphics2D g2d = ((BufferedImage)img).createGraphics();

            // The display image is rebuilt at the surface-fitted icon size, not at w by h. The
            // clip only limits which tiles are drawn.
            refresh(); // Rebuild the display image at the current size.

            paintImage(clip, g2d, 0, 0);

            g2d.dispose();
        }

        return img;
    }

    /**
     * Rebuilds the image when there is none, when a rebuild was forced, or when the cached icon
     * size differs from the one at the last rebuild. The cached size changes only through calls to
     * getIconWidth and getIconHeight.
     */
    protected void paintImage(Rectangle clipBounds, Graphics2D g2, int transX, int transY)
    {
        // Check that image is valid and refresh as appropriate
        if ( mPrevIconSize == null )
        {
            // The first call records the current size, so only a missing image or a forced refresh
            // triggers this rebuild.
            mPrevIconSize = new Dimension(mIconWidth, mIconHeight);
        }

        if ( mDisplayImage == null || mForceRefresh )
        {
            refresh();
            mPrevIconSize.width  = mIconWidth;
            mPrevIconSize.height = mIconHeight;
            mForceRefresh = false;
        }
        else if ( mPrevIconSize.width != mIconWidth || mPrevIconSize.height != mIconHeight )
        {
            // The recorded size follows the rebuild, so the next paint with an unchanged size
            // skips refresh.
            refresh();
            mPrevIconSize.width  = mIconWidth;
            mPrevIconSize.height = mIconHeight;
        }

        // A rebuild can leave the image null if the processor returns none; then only the debug
        // boundary may be drawn.
        if ( mDisplayImage != null )
        {
            // Draw transformed image
            drawImage(clipBounds, g2);
        }

        // Optionally draw boundaries of image
        if ( DebugUtils.isSignatureActive( DranoRaDebugControl.SHOW_BOUNDARIES ) )
        {
            // The colour is saved and restored so later painting keeps the caller's colour.
            Color sv = g2.getColor();
            g2.setColor(Color.PINK);
            g2.drawRect(transX, transY, mIconWidth-1, mIconHeight-1);
            g2.setColor(sv);
        }
    }

    /**
     * Draws each visible region on the model's top layer, clipped to its outline and placed with
     * the region's own transform. The outline is shifted by the surface's position so that it
     * lands in this surface's coordinates.
     */
    public void drawSubRegions(Rectangle clipBounds, Graphics g, int offSetX , int offSetY)
    {
        List<Region> subRegions = mModel.getRegions();

        for( Region curr : subRegions )
        {
            // Image regions are tested with isRegionOnLayer and other regions with isOnLayer; a
            // region that is not visible is never tested.
            boolean displayRegion = curr.isVisible();

            if ( displayRegion )
            {
                if ( curr instanceof ImageRegion )
                {
                    displayRegion = ( ( ImageRegion ) curr ).
                            isRegionOnLayer( mModel.getTopLayer() );
                }
                else
                {
                    displayRegion = curr.isOnLayer( mModel.getTopLayer() );
                }
            }

            if ( displayRegion )
            {
                Graphics2D g2 = (Graphics2D) g;

                // Clip the image
                int x = mSurface.getX();
                int y = mSurface.getY();

                // Moves the outline from the parent's coordinates into the surface's own.
                OVTransform toImagePanel = new OVTransform(OVTransform.getTranslateInstance(-x, -y));

                // Get the outline of the sub region.
                Shape outline = curr.getClipOutline();

                if ( outline != null )
                {
                    // Transform the clip outline.
                    outline = toImagePanel.createTransformedShape(outline);

                    // Bounds used to pick tiles, widened by the offsets so the tile range covers
                    // the offset drawing.
                    Rectangle subImageArea = outline.getBounds();
                    subImageArea.width += offSetX;
                    subImageArea.height += offSetY;

                    // Intersects with the current clip, so a region never paints outside the area
                    // being repainted.
                    g2.clip(outline);

                    // Compute the transform from display to image co-ordinates
                    AffineTransform toImg = makeToImageTransform(curr, offSetX- x, offSetY - y);

                    // Any failure here leaves the clip narrowed to this outline, since it is reset
                    // only afterwards.
                    drawImage(subImageArea, g2, toImg, curr);

                    // Set the clip area back
                    g2.setClip(clipBounds);
                }
            }
        }
    }

    /**
     * Order matters here: the base image goes first, the shadows darken it, and the regions are
     * drawn last, so they cover any shadow they overlap.
     */
    private void drawImage(Rectangle clipBounds, Graphics2D g2D)
    {
        // The null region gives a plain icon scale with full opacity and no edge enhancement.
        drawImage(clipBounds, g2D, getDisplayToImageTransform(null), null);
        drawShadows(g2D);
        drawSubRegions( clipBounds, g2D,0, 0 );
    }

    /**
     * Walks the same visible, top-layer test as drawSubRegions; regions with no shadow outline are
     * skipped.
     */
    private void drawShadows(Graphics2D g2D)
    {
        // Shadows are filled in the blanking colour; the graphics colour is restored
        // afterwards.
        List<Region> subRegions = mModel.getRegions();
        if ( subRegions != null && !subRegions.isEmpty() )
        {
            for(Region curr : subRegions)
            {
                boolean displayRegion = curr.isVisible();

                if ( displayRegion )
                {
                    if ( curr instanceof ImageRegion )
                    {
                        displayRegion = ((ImageRegion)curr).
                                            isRegionOnLayer(mModel.getTopLayer());
                    }
                    else
                    {
                        displayRegion = curr.isOnLayer(mModel.getTopLayer());
                    }
                }

                if ( displayRegion )
                {
                    // Draw any shadow area in blanking colour.
                    Shape shadow =  curr.getShadowOutline();

                    if ( shadow != null )
                    {
                        Color saved = g2D.getColor();
                        g2D.setColor(BLANKING_COLOUR);

                        // Filled in whatever coordinates the shadow outline holds, with no display
                        // transform applied.
                        g2D.fill( shadow );

                        g2D.setColor(saved);
                    }
                }
            }
        }
    }

    /**
     * Draws only the tiles that intersect clipBounds, found by taking the integer translation of
     * xform off the clip and converting to tile indices. For example, with 256-pixel tiles, grid
     * offset 0 and no translation, a clip from x=300 of width 200 spans pixels 300..499, both in
     * tile 1.
     */
    private void drawImage( Rectangle clipBounds,
                            Graphics2D g2D,
                            AffineTransform xform,
                            Region region)
    {
        // A null region draws fully opaque and without edge enhancement.
        float opacity = 1.0f;
        float edgeEnhancement = 0.0f ;
        if ( region != null )
        {
            opacity = region.getOpacity();
            edgeEnhancement = region.getEdgeEnhancementLevel();
        }

        //Figure out the tiles that we need to draw.
        int transX = (int)xform.getTranslateX();
        int leftTile = PlanarImage.XToTileX(clipBounds.x - transX, mTileGridXOffset, mTileWidth);

        // Clamping keeps the indices inside the image's tile grid when the clip extends past the
        // image.
        leftTile = Math.max(leftTile, mMinTileX);
        leftTile = Math.min(leftTile, mMaxTileX);
        int rightTile = PlanarImage.XToTileX(clipBounds.x + clipBounds.width - 1 - transX,
                                             mTileGridXOffset, mTileWidth);
        rightTile = Math.max(rightTile, mMinTileX);
        rightTile = Math.min(rightTile, mMaxTileX);
        int transY = (int)xform.getTranslateY();
        int topTile = PlanarImage.YToTileY(clipBounds.y - transY, mTileGridYOffset, mTileHeight);
        topTile = Math.max(topTile, mMinTileY);
        topTile = Math.min(topTile, mMaxTileY);
        int bottomTile = PlanarImage.YToTileY(clipBounds.y + clipBounds.height - 1 - transY,
                                              mTileGridYOffset, mTileHeight);
        bottomTile = Math.max(bottomTile, mMinTileY);
        bottomTile = Math.min(bottomTile, mMaxTileY);

        // For the null-region transform, which is a scale by exactly these factors, imgXform below
        // works out to the identity.
        double xScale = (double)mIconWidth / mDisplayImage.getWidth();
        double yScale = (double)mIconHeight / mDisplayImage.getHeight();

        for(int j = topTile; j <= bottomTile; j++)
        {
            for(int i = leftTile; i <= rightTile; i++)
            {
                PlanarImage.tileXToX(i, mTileGridXOffset, mTileWidth);
                PlanarImage.tileYToY(j, mTileGridYOffset, mTileHeight);
                // The tile's data buffer is wrapped at the origin with the cached sample model, so
                // it can back a BufferedImage with the cached colour model.
                Raster tile = mDisplayImage.getTile(i, j);
                DataBuffer dataBuffer = tile.getDataBuffer();
                WritableRaster wr = Raster.createWritableRaster(mSampleModel, dataBuffer, ORIG);
                // The result is the inverse icon scale applied after xform.
                AffineTransform imgXform = AffineTransform.getTranslateInstance(0, 0);
                imgXform.scale(1.0 / xScale, 1.0 / yScale);
                imgXform.concatenate(xform);

                // An opacity of 1.0 or more draws without changing the composite.
                if (opacity >= 1.0f) // Nasty code repetition here
                {

                    if (edgeEnhancement <= 0.5)
                    {
                        // An edge enhancement of 0.5 or less draws the tile as is.
                        BufferedImage img = new BufferedImage(mColorModel, wr, false, null);
                        g2D.drawImage(img, imgXform, null);
                    }
                    else
                    {
                        BufferedImage img = new BufferedImage(mColorModel, wr, false, null);
                        g2D.drawImage(img, imgXform, null);

                        // The kernel sums to 8*-3 + 24.5 = 0.5, so flat areas come out at half
                        // their value while edges are boosted. The filtered copy is drawn over the
                        // plain tile, and ConvolveOp's default zero-fill leaves the tile's
                        // one-pixel border at zero.
                        float surround = -3.0f;
                        float centre   = (-surround * 8.0f) + 0.5f;

                        Kernel edgeKernel = new Kernel(3, 3, new float[]
                                {
                                    surround, surround, surround,
                                    surround, centre,   surround,
                                    surround, surround, surround
                                }
                        );

                        ConvolveOp findEdges = new ConvolveOp(edgeKernel);

                        g2D.drawImage(findEdges.filter(img, null),imgXform, null);
                    }
                }
                else
                {
                    BufferedImage img = new BufferedImage(mColorModel, wr, false, null);

                    if (edgeEnhancement <= 0.5)
                    {
                        // Negative opacity is clamped to zero, which draws nothing visible.
                        float alpha = ( opacity<0.0f) ? 0.0f : opacity;

                        // The caller's composite is restored after the draw, so later painting is
                        // not made translucent.
                        Composite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
                        Composite savedComp = g2D.getComposite();

                        g2D.setComposite(comp);
                        g2D.drawImage(img, imgXform, null);
                        g2D.setComposite(savedComp);
                    }
                    else
                    {
                        float surround = -3.0f;
                        // The centre here is 24.8, so the kernel sums to 0.8 and flat areas keep
                        // 80% of their value. Only the filtered tile is drawn, with no plain copy
                        // underneath.
                        float centre   = (-surround * 8.0f) + 0.8f;

                        Kernel edgeKernel = new Kernel(3, 3, new float[]
                                {
                                    surround, surround, surround,
                                    surround, centre,   surround,
                                    surround, surround, surround
                                }
                        );

                        ConvolveOp findEdges = new ConvolveOp(edgeKernel);
                        float alpha = ( opacity<0.0f) ? 0.0f : opacity;
                        Composite savedComp = g2D.getComposite();
                        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                        g2D.drawImage(findEdges.filter(img, null),imgXform, null);
                        g2D.setComposite(savedComp);
                    }
                }
            }
        }
    }

    /**
     * Caches everything drawImage needs from a newly built image. It throws
     * IllegalArgumentException if neither the image nor its sample model yields a colour model.
     */
    private void prepareToDraw(RenderedImage img)
    {
        mSampleModel = img.getSampleModel();

        mColorModel = img.getColorModel();

        if(mColorModel == null)
        {
            mColorModel =
                    PlanarImage.createColorModel(img.getSampleModel());
        }

        if(mColorModel == null)
        {
            throw new IllegalArgumentException("Can't make a compatible color model");
        }

        mMinTileX = img.getMinTileX();
        // The last tile index is inclusive; for example, a minimum of 0 with 3 tiles gives 0..2.
        mMaxTileX = img.getMinTileX() + img.getNumXTiles() - 1;

        mMinTileY = img.getMinTileY();
        mMaxTileY = img.getMinTileY() + img.getNumYTiles() - 1;

        mTileWidth = img.getTileWidth();
        mTileHeight = img.getTileHeight();

        mTileGridXOffset = img.getTileGridXOffset();
        mTileGridYOffset = img.getTileGridYOffset();
    }

    /**
     * Detaches from the processor so that notifications stop reaching this display, and drops
     * every reference. The instance can't be painted or sized after this.
     */
    public void dispose()
    {
        if (mImageProcessor != null)
        {
            mImageProcessor.deleteObserver(this);
            mImageProcessor = null;
        }
        mSampleModel = null;
        mColorModel = null;
        mDisplayImage = null;
        mSurface = null;
        mPrevIconSize = null;
        mTmpRect = null;
        mModel = null;
    }

    /**
     * The coordinates are truncated to whole pixels; for example, 10.9 becomes 10.
     */
    public void setImageOrigin(DPoint imageOrigin)
    {
        mIconLeft = (int)imageOrigin.getX();
        mIconTop = (int)imageOrigin.getY();
    }
}
