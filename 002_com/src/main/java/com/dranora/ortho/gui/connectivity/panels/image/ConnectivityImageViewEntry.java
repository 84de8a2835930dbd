/*
 * Abstract base for one image's entry in a view panel: it holds the image and a thumbnail
 * component that starts with the "XrayUnknown" icon. Subclasses call updateImage to match the
 * thumbnail to the image's load status. As a column entry it sorts by the image's ID name and
 * displays itself.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.common.MTLColumnEntry;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class ConnectivityImageViewEntry extends JPanel implements MTLDisposable, MTLColumnEntry {

    /**
     * Construct an image entry
     * @param connectivityImage
     * @param iconSize the size of the images to use in the base class
     */
    public ConnectivityImageViewEntry(ConnectivityImage connectivityImage, int iconSize) {
        mConnectivityImage = connectivityImage;
        // 8 is the busy-indicator factor, so the indicator is sized at one eighth of the thumbnail
        // width.
        mImage = new ConnectivityImageThumbnail(8, mImgBundle.getIcon("XrayUnknown", iconSize));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    public void dispose() {

        // Stops the load and unlocks the thumbnail, which stops its timer, before the image
        // reference is dropped; later calls that use the image fail.
        mConnectivityImage.stopLoadingThumbnail();
        mImage.setLoading(false);
        mConnectivityImage = null;

    }

    public ConnectivityImage getConnectivityImage() {
        return mConnectivityImage;
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);

        // setForeground can run from the JPanel constructor before mImage is assigned, hence the
        // null check.
        if (mImage != null) {
            mImage.setForeground(fg);
            mImage.setBorder(OVBorderFactory.createLineBorder(fg, 1));
        }
    }

    protected ConnectivityImageThumbnail getImageLabel() {
        return mImage;
    }

    protected void updateImage(int iconsize) {

        Icon icon = null;
        // A size of 0 or less sets a null icon and leaves the busy state unchanged.
        if (iconsize > 0) {

            switch (mConnectivityImage.getThumbnailStatus()) {

            // Finished thumbnails get an opaque black background behind the scaled thumbnail.
            case FINISHED:
                mImage.setLoading(false);
                mImage.setOpaque(true);
                mImage.setBackground(Color.BLACK);
                icon = mConnectivityImage.getThumbnail(iconsize);
                break;

            case CRASHED:
            case CANCELLED:
                mImage.setLoading(false);
                icon = mImgBundle.getIcon("XrayError", iconsize);
                break;

            // Each transfer state locks the indicator over a transparent placeholder icon.
            case ACTIVE:
            case SENDING:
            case SENT:
            case RECEIVING:
            case RECEIVED:
                mImage.setLoading(true);
                icon = mImgBundle.getIcon("XrayTransparent", iconsize);
                break;
            default:
                mImage.setLoading(false);
                icon = mImgBundle.getIcon("XrayUnknown", iconsize);
            }

        }
        mImage.setIcon(icon);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pellarix.swing.common.MTLColumnEntry#getCompareObject()
     */
    public Comparable getCompareObject() {
        // Entries sort by the image's ID name.
        return mConnectivityImage.getIDName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pellarix.swing.common.MTLColumnEntry#getDisplayObject()
     */
    public Object getDisplayObject() {
        // The entry itself is the rendered component.
        return this;
    }

    public String getTooltipText() {
        return mConnectivityImage.getTooltipText();
    }

    /**
     * One bundle is shared by all entries.
     */
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.panels.image.ResImages");

    private ConnectivityImage mConnectivityImage;

    private ConnectivityImageThumbnail mImage;

}
