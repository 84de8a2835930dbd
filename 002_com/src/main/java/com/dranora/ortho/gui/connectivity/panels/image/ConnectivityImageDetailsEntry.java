/*
 * One table row for an image in the details view. It returns the icon, UID and X and Y sizes by
 * column index, using the column constants declared on ConnectivityImageDetailsPanel. Rows are
 * read-only.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.swing.table.MTLTableRowEntry;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

public class ConnectivityImageDetailsEntry extends ConnectivityImageViewEntry implements MTLTableRowEntry {

	private static final int ICONSIZE = 26;
	
	public ConnectivityImageDetailsEntry(ConnectivityImage connectivityImage) {
		super(connectivityImage, ICONSIZE);
	}
	
	/**
	 * Two rows match only when both are details entries and their images are equal by equals.
	 * Entries of any other type never match.
	 */
	public boolean equalsEntry(MTLTableRowEntry entry) {
		if(entry instanceof ConnectivityImageDetailsEntry) {
			return getConnectivityImage().equals(((ConnectivityImageDetailsEntry)entry).getConnectivityImage());
		}
		return false;
	}

	@Override
	public Object getValueAtColumn(int columnIndex) {
		Object data = null;
		switch((columnIndex)) {
			case ConnectivityImageDetailsPanel.IMAGE:
				// The icon is refreshed at the fixed 26 pixel size each time the image column is
				// read, and then its label is returned.
				updateImage(ICONSIZE);
				data = getImageLabel();
				break;

			case ConnectivityImageDetailsPanel.IMAGE_UID:
				data = getConnectivityImage().getImageUID();
				break;

			case ConnectivityImageDetailsPanel.IMAGE_X:
				data = getConnectivityImage().getXSize();
				
				break;
			
			case ConnectivityImageDetailsPanel.IMAGE_Y:
				data = getConnectivityImage().getYSize();
				break;
		}
	
		// A column index outside the four constants gives null.
		return data;
	}
	
	@Override
	public boolean isColumnEditable(int column) {
		return false;
	}
	
	@Override
	public void setValueAtColumn(int column, Object object) {
	}
}
