/*
 * Icon-view tile for one image: the image label sits in the centre with the image's ID name as a
 * title below it. When the tile is sized, the image is rescaled to fit the height left above the
 * title.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.swing.common.MTLColumnEntry;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

public class ConnectivityImageIconsEntry extends ConnectivityImageViewEntry implements MTLColumnEntry {

	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.panels.image.ResImages");

	private static final int ICONSIZE = 26;

	private ConnectivityImageTitle mTitle;
	
	public ConnectivityImageIconsEntry(ConnectivityImage connectivityImage) {
		super(connectivityImage, ICONSIZE);

		setOpaque(false);
		setLayout(new BorderLayout());
		setBorder(OVBorderFactory.createEmptyBorder(5));
		
		// Add the image label...
		add(getImageLabel(), BorderLayout.CENTER);
		
		// Create the title.
		mTitle = new ConnectivityImageTitle(getConnectivityImage().getIDName());
		add(mTitle, BorderLayout.SOUTH);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// mTitle is still null while the superclass constructor runs, so a foreground set during
		// construction reaches only this component.
		if(mTitle != null) {
			mTitle.setForeground(fg);
		}
	}

	@Override
	public void setSize(Dimension dim) {
		super.setSize(dim);
		// The image gets the height left after the title's preferred height. For example, a tile
		// 100 high with a 20 pixel title draws the image at 80.
		updateImage(getHeight() - mTitle.getPreferredSize().height);
	}
}
