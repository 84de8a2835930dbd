/*
 * Tracks the thumbnail loading of one image through an MTLStatus and keeps a component refresher
 * running while a load is in progress. load starts only from NOT_STARTED or READY: it registers
 * with the panel's refresher, sets ACTIVE, and hands the first slice to a thumbnail loader
 * together with this manager. With no slices it drops the refresher and sets READY instead. The
 * refresher is released on a CRASHED status or once getThumbnail finds an image, and stop only
 * records STOPPING.
 */
package com.dranora.ortho.gui.connectivity.model;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.ImageSliceDAO;
import com.pellarix.swing.util.ComponentRefresher;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityImageThumbnailLoader;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;

import java.awt.Image;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Manages loading the image slice thumbnails. This mechanism allows slices to be loaded independent of
 * images.
 */
public class ConnectivityImageSliceManager {

    private ImageDAO mImage;
    private MTLStatus mStatus;
    /**
     * Null when no refresh is running; this manager is the key passed to both startRefresh and
     * stopRefresh.
     */
    private ComponentRefresher mUpdater;
    
    public ConnectivityImageSliceManager(ImageDAO image) {
        mImage = image;
        mStatus = MTLStatus.NOT_STARTED;
    }
    
    public void clearUpdater() {
        if (mUpdater != null) {
            mUpdater.stopRefresh(this);
            mUpdater = null;
        }
    }
    
    public String getIDName() {
        return mImage.getIDName();
    }
    
    public MTLStatus getStatus() {
        return mStatus;
    }
    
    public void setStatus(MTLStatus status) {
        mStatus = status;
        if (mStatus == MTLStatus.CRASHED) {
            clearUpdater();
        }
    }

    
    public void load(ConnectivityPanel parentImagePanel) {
        // Any other status, such as ACTIVE or STOPPING, makes the call do nothing, so repeated
        // calls don't start a second loader.
        if ((mStatus == MTLStatus.NOT_STARTED) || (mStatus == MTLStatus.READY)) {
            mUpdater = parentImagePanel.mConnectivityImagePanel.getComponentUpdater();
            mUpdater.startRefresh(this);
            mStatus = MTLStatus.ACTIVE;
            Iterator itr = mImage.getSlices().iterator();
            // Note, just load the first slice.
            if (itr.hasNext()) {
                ImageSliceDAO sliceDAO = (ImageSliceDAO) itr.next();
                ConnectivityImageThumbnailLoader loader = new ConnectivityImageThumbnailLoader(parentImagePanel);
                loader.loadThumbnails(sliceDAO, this);
            } else {
                clearUpdater();
                mStatus = MTLStatus.READY;
            }
        }
    }
    
    
    public void stop() {
        mStatus = MTLStatus.STOPPING;
    }
    
    public Icon getThumbnail(int size) {
        // Stays null when no slice has a thumbnail yet.
        Icon icon = null;
        for (Iterator it = mImage.getSlices().iterator(); it.hasNext();) {
            ImageSliceDAO sliceDAO = (ImageSliceDAO) it.next();
            Image img = sliceDAO.getThumbnail();
            if (img != null) {
                // Scales to a square of size by size pixels; for example, size 64 gives a 64 by 64
                // icon whatever the image's aspect ratio.
                icon = new ImageIcon(img.getScaledInstance(size, size, Image.SCALE_FAST));
                clearUpdater();
                break;
            }
        }
        return icon;
    }
}
