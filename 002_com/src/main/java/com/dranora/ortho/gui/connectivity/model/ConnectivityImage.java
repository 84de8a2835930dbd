/*
 * Wraps one image record for the connectivity views, reading its DICOM size and UID tags and
 * forwarding thumbnail work to a slice manager built for the same image. Identity and description
 * come straight from the image record, and the tooltip is the image UID. Every thumbnail call
 * (load, stop, status, fetch and clearing the updater) delegates to the slice manager.
 */
package com.dranora.ortho.gui.connectivity.model;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.patientdao.ImageDAO;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.panels.results.tree.ConnectivityTag;

import javax.swing.Icon;

/**
 * Wraps an image of a series and manages the loading of its thumbnail.
 * 
 */
public class ConnectivityImage implements MTLIdentifier {
    private ImageDAO mImage ;
    /**
     * Created in the constructor from the same image, so it exists for the whole life of this
     * object.
     */
    private ConnectivityImageSliceManager mSliceManager;
    
    public ConnectivityImage(ImageDAO image) {
        mImage = image;
        mSliceManager = new ConnectivityImageSliceManager(image);
    }
    
    public void clearUpdater() {
        mSliceManager.clearUpdater();
    }
    
    public String getIDName() {
       return mImage.getIDName();
    }
    
    public String getIDDescription() {
        return mImage.getIDDescription();
    }
    

    public ImageDAO getImageDAO() {
        return mImage;
    }
    
    public String getTooltipText() {
        return getImageUID();
    }
    
    /**
     * Returns the column count, or 0 when the tag is absent; for example, a stored value of 512,
     * whether Integer or String, becomes 512, while a non-numeric string makes parseInt throw.
     */
    public int getXSize() {
        int xSize = 0;
        Object o = mImage.getData(new ConnectivityTag(ICTagDicom.IMAGE_COLUMNS).getICTag());
        if (o != null) {
            // Using an integer parse method will handle both a String and an Integer
            xSize = Integer.parseInt(o.toString());
        }
        return xSize;
    }
    
    /**
     * Works like getXSize but reads the row count tag.
     */
    public int getYSize() {
        int xSize = 0;
        Object o = mImage.getData(new ConnectivityTag(ICTagDicom.IMAGE_ROWS).getICTag());
        if (o != null) {
            // Using an integer parse method will handle both a String and an Integer
            xSize = Integer.parseInt(o.toString());
        }
        return xSize;
    }
    
    /**
     * Returns an empty string rather than null when the UID tag is missing.
     */
    public String getImageUID() {
        String imageUID = "";
        Object o = mImage.getData(new ConnectivityTag(ICTagDicom.IMAGE_UID).getICTag());
        if (o != null) {
            imageUID = o.toString();
        }
        return imageUID;
    }
   

    
    public MTLStatus getThumbnailStatus() {
        return mSliceManager.getStatus();
    }
        
    public void loadThumbnail(ConnectivityPanel parentPanel) {
        mSliceManager.load(parentPanel);
    }
    
    public void stopLoadingThumbnail() {
        mSliceManager.stop();
    }
    
    public Icon getThumbnail(int size) {
        return mSliceManager.getThumbnail(size);
    }

}
