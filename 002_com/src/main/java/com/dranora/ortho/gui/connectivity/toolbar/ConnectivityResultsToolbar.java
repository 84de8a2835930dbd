/*
 * Builds the results toolbar with two bars, each holding one selection button (open and retrieve),
 * wired to actions from the supplied results action set. Both buttons start disabled. They are
 * turned on separately through setOpenButtonEnabled and setRetreiveButtonsEnabled, and each of
 * those is gated by RemoteServices.hasInBasket(). becommingVisible reapplies the stored
 * preferences through the base class.
 */
package com.dranora.ortho.gui.connectivity.toolbar;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.toolbar.MTLToolbar;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.action.results.ConnectivityResultsActionSet;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityConnectionPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class ConnectivityResultsToolbar extends ConnectivityToolbar {
	/**
	 * Static members
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResImages");
	/**
	 * Key for the base toolbar system, distinct from the IMAGES key of the image toolbar.
	 */
	private static final String TOOLBAR_KEY = "RESULTS";
	private static final Icon ICON_OPEN_SELECTED = mImgBundle.getIcon("OpenSelected_ToolbarResults", ICON_SIZE);
	private static final Icon ICON_RETRIEVE_SELECTED = mImgBundle.getIcon("RetrieveSelected_ToolbarResults", ICON_SIZE);
	
	
	
	/**
	 * Attributes
	 */
	private MTLIconButton mOpenSelectedButton;
	private MTLIconButton mRetreiveSelectedButton;
	


	public ConnectivityResultsToolbar(
		ConnectivityResultsActionSet connectivityActionSet, 
		ConnectivityConnectionPreferences preferences) 
	{
		// Runs first so the base height, colours, labels and preferences are in place before the
		// bars are created.
		super(TOOLBAR_KEY, preferences);
		
		// Open Bar
		MTLToolbar openToolbar = createToolBar("OPENBAR", mResBundle.getString("ToolbarResults_OpenBar"), true);
		mOpenSelectedButton = openToolbar.createButton(ICON_OPEN_SELECTED, mResBundle.getString("ToolbarResults_OpenSelected"), true);
		mOpenSelectedButton.setToolTipText(mResBundle.getString("ToolbarResults_OpenSelected_Tooltip"));
		mOpenSelectedButton.addActionListener(connectivityActionSet.getOpenSelectedAction());
		// Starts disabled; only setOpenButtonEnabled can turn it on.
		mOpenSelectedButton.setEnabled(false);
		
		// Retrieve Bar
		MTLToolbar retrieveToolbar = createToolBar("RETRIEVEBAR", mResBundle.getString("ToolbarResults_RetrieveBar"), true);
		mRetreiveSelectedButton = retrieveToolbar.createButton(ICON_RETRIEVE_SELECTED, mResBundle.getString("ToolbarResults_RetrieveSelected"), true);
		mRetreiveSelectedButton.setToolTipText(mResBundle.getString("ToolbarResults_RetrieveSelected_Tooltip"));
		mRetreiveSelectedButton.addActionListener(connectivityActionSet.getRetrieveSelectedAction());
		// Starts disabled; only setRetreiveButtonsEnabled can turn it on.
		mRetreiveSelectedButton.setEnabled(false);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	public void becommingVisible() {
		updateFromPreferences();
	}

	public void setOpenButtonEnabled(boolean enabled)
	{
		// When hasInBasket() is false, a request of true becomes false; otherwise the caller's
		// value is used as given.
		enabled = RemoteServices.hasInBasket() ? enabled : false;
		
		mOpenSelectedButton.setEnabled(enabled);
	}

	public void setRetreiveButtonsEnabled(boolean enabled)
	{
		// Uses the same basket gate as setOpenButtonEnabled but affects only the retrieve button,
		// so the two buttons can be in different states.
		enabled = RemoteServices.hasInBasket() ? enabled : false;
		
		mRetreiveSelectedButton.setEnabled(enabled);
	}
}
