package com.dranora.ortho.gui;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.series.TemplatingView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The base class for all View panels.
 */ 
public class ViewPanel extends JPanel implements MTLDisposable {
	
	private TemplatingView mView = null;
	
	public ViewPanel(TemplatingView view) {
		mView = view;			
        setLayout(new BorderLayout());
        setPreferredSize(new HDimension(400, 400));
		
	}
	
	/** 
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	public void dispose() {
		mView = null;
		removeAll();
	} 
	
	public TemplatingView getView() {
		return mView;	
	}
	
	/** 
	 * Override in sub classes if a displayable title is required 
	 * with the component
	 */
	public String getTitle() {
		 return null;
	}
	    
}
