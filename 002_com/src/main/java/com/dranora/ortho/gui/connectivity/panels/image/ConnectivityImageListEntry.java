/*
 * List-view row for one image: a fixed 26 pixel image on the left and the image's ID name on the
 * right. Unlike the icon tile, resizing the row never changes the image size.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

public class ConnectivityImageListEntry extends ConnectivityImageViewEntry {

	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.panels.image.ResImages");

	private static final int ICONSIZE = 26;

	private ConnectivityImageTitle mTitle;
	
	public ConnectivityImageListEntry(ConnectivityImage connectivityImage) {
		super(connectivityImage, ICONSIZE);

		setOpaque(false);
		setLayout(new BorderLayout());
		setBorder(OVBorderFactory.createEmptyBorder(5));

		// Add the image label...
		add(getImageLabel(), BorderLayout.WEST);

		mTitle = new ConnectivityImageTitle(getConnectivityImage().getIDName());
		add(mTitle, BorderLayout.EAST);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// mTitle is null while the superclass constructor runs, so a foreground set then reaches
		// only this component.
		if(mTitle != null) {
			mTitle.setForeground(fg);
		}
	}

	@Override
	public void setSize(Dimension dim) {
		super.setSize(dim);
		// The image stays at the fixed icon size whatever dimension the row is given.
		updateImage(ICONSIZE);
	}
}
