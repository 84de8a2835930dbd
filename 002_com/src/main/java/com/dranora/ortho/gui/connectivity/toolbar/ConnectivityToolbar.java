/*
 * Provides the shared toolbar base: a fixed height, two shades of one application colour, and a
 * label provider for the text-mode choices, then stores the connection preferences that subclasses
 * reapply through updateFromPreferences.
 */
package com.dranora.ortho.gui.connectivity.toolbar;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.toolbar.MTLToolbarLabels;
import com.pellarix.swing.toolbar.MTLToolbarSystem;
import com.pellarix.swing.toolbar.MTLToolbarTextMode;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityConnectionPreferences;

/**
 * Provides general support for the Connectivity Toolbars
 */
@SuppressWarnings("serial")
public abstract class ConnectivityToolbar extends MTLToolbarSystem implements MTLDisposable {
	private static class ConnectivityToolbarLabels implements MTLToolbarLabels {
		public String getText(MTLToolbarTextMode mode) {
			String text = "";
			// Any mode other than ALL or ICONS maps to the ShowSelected text; a null mode throws
			// NullPointerException at the switch.
			switch(mode) {
			case ALL: 
				text = mResBundle.getString("ShowAll"); 
				break; 
			case ICONS:
				text = mResBundle.getString("ShowIcons"); 
				break; 
			default:
				text = mResBundle.getString("ShowSelected");
				break; 
			}
			return text;
		}
	}

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResBundle");

	protected final static int TOOLBAR_HEIGHT = 30;
	/**
	 * Icon size shared by subclasses when they load their toolbar icons.
	 */
	protected static final int ICON_SIZE = 24;

	public ConnectivityToolbar(String toolbarKey, ConnectivityConnectionPreferences preferences) {
		// Both colours come from the same base colour, passed to paler with 1 and 4 to give two
		// different shades.
		super(
			toolbarKey, TOOLBAR_HEIGHT, 
			OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 1), OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4), 
			new ConnectivityToolbarLabels()
		);
		
		// Stored after the base is built; subclasses reapply it through updateFromPreferences when
		// they become visible.
		setPreferences(preferences);
	}	
}
