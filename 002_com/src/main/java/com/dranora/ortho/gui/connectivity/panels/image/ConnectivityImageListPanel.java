/*
 * Shows images as ConnectivityImageListEntry rows in a vertically wrapping MTLListSystem with
 * multiple selection. Clearing disposes every entry before the list is emptied, and dispose does
 * the same. Selection is set and read as ConnectivityImage objects by mapping them to list
 * indexes, the same way as in the icon view.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.swing.list.MTLListOrientation;
import com.pellarix.swing.list.MTLListSystem;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;

public class ConnectivityImageListPanel extends MTLListSystem implements ConnectivityImageViewPanel {

	public ConnectivityImageListPanel() {
		super(MTLListOrientation.VERTICAL_WRAP);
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
	public void addImage(final ConnectivityImage connectivityImage) {
		// Only list entries are added, which the casts in clear and the selection methods rely on.
		ConnectivityImageListEntry label = new ConnectivityImageListEntry(connectivityImage);
		addListEntry(label);
	}

	public void clear() {
		// Dispose of the underlying entry components before clearing...
		for(int i = 0; i < getEntryCount(); i++) {
			ConnectivityImageListEntry entryAt = (ConnectivityImageListEntry) getEntryAt(i);
			entryAt.dispose();
		}
		super.clear();
	}
	
	/**
	 * Returns the selected entries' images in selection order, or an empty list when nothing is
	 * selected.
	 */
	public Collection<ConnectivityImage> getSelectedEntries() {
		Collection<ConnectivityImage> connectivityImages = new ArrayList<ConnectivityImage>();
		Object[] selectedTableEntries = getSelectedValues();
		for(int i = 0; i < selectedTableEntries.length; i++) {
			connectivityImages.add(((ConnectivityImageListEntry)selectedTableEntries[i]).getConnectivityImage());		
		}
		return connectivityImages;
	}

	/**
	 * Images are matched to entries by reference, and only the first matching index is kept.
	 * Unmatched images are left out. For example, images {C, A} over entries A, B, C give the
	 * indexes [2, 0].
	 */
	public void setSelectedEntries(Collection<ConnectivityImage> entries) {
		Collection<Integer> rowIntegers = new ArrayList<Integer>();
		for(ConnectivityImage connectivityImage : entries) {
			for(int i = 0; i < getEntryCount(); i++) {
				ConnectivityImageListEntry entryAt = (ConnectivityImageListEntry) getEntryAt(i);
				if(entryAt.getConnectivityImage() == connectivityImage) {
					rowIntegers.add(i);
					break;
				}
			}
		}
		
		int count = 0;
		int rows[] = new int[rowIntegers.size()];
		for(Integer integer : rowIntegers) {
			rows[count] = integer;
			count++;
		}
		setSelectedRows(rows);
	}

}
