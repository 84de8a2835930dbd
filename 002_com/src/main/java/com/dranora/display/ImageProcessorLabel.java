/*
 * A top-left aligned label that hosts an ImageProcessorDisplay as its icon and owns it: replacing
 * or clearing the icon disposes the display it held before. The drawing model is passed to each
 * display as it is set, so setDrawingModel must come before setIcon. Origin, image and transform
 * requests are forwarded to the current display; getImage, getImageOrigin and
 * getDisplayToImageTransform need one to be set.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.region.Region;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ImageProcessorLabel extends JLabel implements MTLDisposable
{
    private ImageProcessorDisplay mDisplay;
    private DrawingModel mModel;

    public ImageProcessorLabel()
    {
        setVerticalAlignment(SwingConstants.TOP);
        setHorizontalAlignment(SwingConstants.LEFT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setVerticalTextPosition(SwingConstants.TOP);
    }

    /**
     * A null model is rejected, so any display set later always receives a non-null model.
     */
    public void setDrawingModel(DrawingModel model)
    {
        if (model == null)
        {
            throw new IllegalStateException("Model cannot be null");
        }
        mModel = model;
    }

    /**
     * Every branch installs the icon and disposes the previously held display; only an
     * ImageProcessorDisplay is tracked, and any other icon leaves mDisplay null.
     */
    @Override
    public void setIcon(Icon icon)
    {
        if (icon instanceof ImageProcessorDisplay)
        {
            super.setIcon(icon);
            DisposeUtils.dispose(new MTLDisposable[]{mDisplay});
            mDisplay = (ImageProcessorDisplay)icon;
            // A display set before any model receives null here.
            mDisplay.setDrawingModel(mModel);
        }
        else if (icon == null)
        {
            super.setIcon(icon);
            DisposeUtils.dispose(new MTLDisposable[]{mDisplay});
            mDisplay = null;
        }
        else
        {
            super.setIcon(icon);
            DisposeUtils.dispose(new MTLDisposable[]{mDisplay});
            mDisplay = null;
        }
    }

    public Image getImage()
    {
        return mDisplay.getImage();
    }
    /**
     * Sizes the label to the given dimension at position 0,0; setImageOrigin may move it again.
     */
    public void rebuild(Dimension size)
    {
        setBounds(0, 0, size.width, size.height);
    }

    public DPoint getImageOrigin()
    {
        return new DPoint(mDisplay.getLeft(), mDisplay.getTop());
    }

    /**
     * Moves both the display's origin and the label to the truncated position; it does nothing
     * when no display is held.
     */
    public void setImageOrigin(DPoint imageOrigin)
    {
        if(mDisplay != null)
        {
            mDisplay.setImageOrigin(imageOrigin);
            setLocation(mDisplay.getLeft(), mDisplay.getTop());
        }
    }

    public void forceRefresh()
    {
        if (mDisplay != null)
        {
            mDisplay.forceRefresh();
        }
    }

    public AffineTransform getDisplayToImageTransform(Region region)
    {
        return mDisplay.getDisplayToImageTransform(region);
    }

    /**
     * Disposes the held display and then removes this label's child components.
     */
    public void dispose()
    {
        DisposeUtils.dispose(new MTLDisposable[]{mDisplay});
        DisposeUtils.removeAll(new Container[]{this});
    }

    public ImageProcessorDisplay getDisplay()
    {
        return mDisplay;
    }
}
