/*
 * Shows images as a read-only table of icon, UID and X and Y size, one
 * ConnectivityImageDetailsEntry per image. Images are added one at a time. Selection is set and
 * read as ConnectivityImage objects and mapped to and from table rows. The column indexes are the
 * public constants below, which the entries use to choose each cell value. Filtering and the table
 * controls are turned off.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;

public class ConnectivityImageDetailsPanel extends MTLTableSystem implements ConnectivityImageViewPanel {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.panels.image.ResBundle");

	/**
	 * Column indexes shared with ConnectivityImageDetailsEntry.getValueAtColumn, so the two must
	 * change together.
	 */
	public static final int IMAGE = 0;
	public static final int IMAGE_UID = 1;
	public static final int IMAGE_X = 2;
	public static final int IMAGE_Y = 3;
	
	/**
 	 * Constructs the image details table (sub-class of MTLTableSystem).  
	 */
	public ConnectivityImageDetailsPanel() {
		super(3);
		
		// Setup the columns...
		setColumnDetails(IMAGE, "", 28, 28, 28, true, null);
		setColumnDetails(IMAGE_UID, mResBundle.getString("Table_UID"), 25, -1, -1, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(IMAGE_X, mResBundle.getString("Table_X"), 25, 200, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(IMAGE_Y, mResBundle.getString("Table_Y"), 25, 200, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		
		// Turn off filtering and the table controls.
		setFilterable(false);
		setControlsVisible(false);

		setRowHeight(25, 25, 30);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
	
	/**
	 * 
	 * @see com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewPanel#dispose()
	 */
	@Override
	public void dispose() {
		clear();
	}
	
	/**
	 * 
	 * @see com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewPanel#getComponent()
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * 
	 * @see com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewPanel#addImage(com.dranora.ortho.gui.connectivity.model.ConnectivityImage)
	 */
	@Override
	public synchronized void addImage(ConnectivityImage connectivityImage) {
		// Add the image to the table list...
		addTableEntry(new ConnectivityImageDetailsEntry(connectivityImage));
	}

	/**
	 * 
	 * @see com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewPanel#setSelectedEntries(java.util.Collection)
	 */
	@Override
	public synchronized void setSelectedEntries(Collection<ConnectivityImage> entries) {
		Collection<Integer> rowIntegers = new ArrayList<Integer>();
		for(ConnectivityImage connectivityImage : entries) {
			for(int i = 0; i < getEntryCount(); i++) {
				// Rows are read through the filtered view, so the indexes collected are view rows,
				// which is what setSelectedRows is given.
				ConnectivityImageDetailsEntry tableEntryAtRow = (ConnectivityImageDetailsEntry) getFilteredTableEntryAtRow(i);
				if(tableEntryAtRow.getConnectivityImage() == connectivityImage) {
					rowIntegers.add(i);
					break;
				}
			}
		}
		
		int count = 0;
		// Copies the boxed indexes into the int array that setSelectedRows expects, keeping the
		// order of the given collection.
		int rows[] = new int[rowIntegers.size()];
		for(Integer integer : rowIntegers) {
			rows[count] = integer;
			count++;
		}
		setSelectedRows(rows);
	}

	/**
	 * 
	 * @see com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewPanel#getSelectedEntries()
	 */
	@Override
	public synchronized Collection<ConnectivityImage> getSelectedEntries() {
		Collection<ConnectivityImage> connectivityImages = new ArrayList<ConnectivityImage>();
		MTLTableRowEntry[] selectedTableEntries = getSelectedTableEntries();
		for(int i = 0; i < selectedTableEntries.length; i++) {
			connectivityImages.add(((ConnectivityImageDetailsEntry)selectedTableEntries[i]).getConnectivityImage());		
		}
		return connectivityImages;
	}
}
