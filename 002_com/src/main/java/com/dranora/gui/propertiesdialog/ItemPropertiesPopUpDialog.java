/*
 * Pop-up that hosts an ItemPropertiesPanel of fixed width and packs itself whenever a new
 * properties list is set, so its size follows the rows built.
 */
package com.dranora.gui.propertiesdialog;

import com.dranora.gui.OVPopupPanel;

public class ItemPropertiesPopUpDialog extends OVPopupPanel{    
    public static final int WIDTH     = 390;
    public static final int HEIGHT    = 300;
    
	private ItemPropertiesPanel mMainPanel;
	

	public ItemPropertiesPopUpDialog() {
		super();		
		mMainPanel = new ItemPropertiesPanel(this, WIDTH);
		setPanel(mMainPanel);
	}
	
	public ItemPropertiesList getPropertiesList(){
		return mMainPanel.getPropertiesList();
	}
	
	public void setPropertiesList(ItemPropertiesList list){
		mMainPanel.setPropertiesList(list);
		pack();
	}
	
    public void refreshProperties() {
    }
}
