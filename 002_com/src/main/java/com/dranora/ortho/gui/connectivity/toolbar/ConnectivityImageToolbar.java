/*
 * Builds the image toolbar from three grouped bars (open, retrieve and view controls), wiring each
 * button to an action taken from the supplied action set. The four open and retrieve buttons start
 * disabled. Only setAllButtonsEnabled and setSelectedButtonsEnabled turn them on, and both force
 * them off whenever RemoteServices.hasInBasket() returns false. The view-mode and thumbnail
 * buttons have no enable logic. Callers keep their icon, text and selection in step through
 * notifyViewModeChanged and notifyThumbnailLoadChanged after the state changes elsewhere.
 * becommingVisible reapplies the preferences given to the constructor.
 */
package com.dranora.ortho.gui.connectivity.toolbar;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.toolbar.MTLToolbar;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.action.image.ConnectivityImageActionSet;
import com.dranora.ortho.gui.connectivity.panels.image.ConnectivityImageViewMode;
import com.dranora.ortho.gui.connectivity.preferences.ConnectivityConnectionPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class ConnectivityImageToolbar extends ConnectivityToolbar {
	/**
	 * Static members
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResImages");
	/**
	 * Key passed to the base toolbar system; it tells this toolbar apart from the RESULTS toolbar
	 * that shares the same base class.
	 */
	private static final String TOOLBAR_KEY = "IMAGES";
	/**
	 * Icons are loaded once, when the class loads, at the base ICON_SIZE of 24;
	 * notifyViewModeChanged swaps the three mode icons onto a single button.
	 */
	private static final Icon ICON_MODE_DETAILS = mImgBundle.getIcon("DetailsMode_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_MODE_ICONS = mImgBundle.getIcon("IconsMode_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_MODE_LIST = mImgBundle.getIcon("ListMode_ToolbarImage", ICON_SIZE);
	/**
	 * This on/off pair is handed to the thumbnail toggle button together.
	 */
	private static final Icon ICON_THUMBNAIL_LOAD_ON = mImgBundle.getIcon("Y_ThumbnailLoad_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_THUMBNAIL_LOAD_OFF = mImgBundle.getIcon("N_ThumbnailLoad_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_OPEN_SELECTED = mImgBundle.getIcon("OpenSelected_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_OPEN_ALL = mImgBundle.getIcon("OpenAll_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_RETRIEVE_SELECTED = mImgBundle.getIcon("RetrieveSelected_ToolbarImage", ICON_SIZE);
	private static final Icon ICON_RETRIEVE_ALL = mImgBundle.getIcon("RetrieveAll_ToolbarImage", ICON_SIZE);
	
	/**
	 * Attributes
	 */
	private MTLIconButton mOpenSelectedButton;
	private MTLIconButton mOpenAllButton;
	private MTLIconButton mRetreiveSelectedButton;
	private MTLIconButton mRetreiveAllButton;
	private MTLIconButton mLoadThumbnailButton;
	private MTLIconButton mViewModeButton;
	
	
	
	public ConnectivityImageToolbar(
		ConnectivityImageActionSet connectivityActionSet, 
		ConnectivityConnectionPreferences preferences) 
	{
		// Java requires this call first; the base sets height, colours, the label provider and the
		// preferences before any bar is added.
		super(TOOLBAR_KEY, preferences);
	
		// Open Bar
		MTLToolbar openToolbar = createToolBar("OPENBAR", mResBundle.getString("ToolbarImage_OpenBar"), true);
		mOpenSelectedButton = openToolbar.createButton(ICON_OPEN_SELECTED, mResBundle.getString("ToolbarImage_OpenSelected"), false);
		mOpenSelectedButton.setToolTipText(mResBundle.getString("ToolbarImage_OpenSelected_Tooltip"));
		mOpenSelectedButton.addActionListener(connectivityActionSet.getOpenSelectedAction());
		// Starts disabled; only setSelectedButtonsEnabled turns it on, and only when the basket
		// check passes.
		mOpenSelectedButton.setEnabled(false);
		mOpenAllButton = openToolbar.createButton(ICON_OPEN_ALL, mResBundle.getString("ToolbarImage_OpenAll"), true);
		mOpenAllButton.setToolTipText(mResBundle.getString("ToolbarImage_OpenAll_Tooltip"));
		mOpenAllButton.addActionListener(connectivityActionSet.getOpenAllAction());
		// Starts disabled like the selected button; setAllButtonsEnabled controls this button and
		// mRetreiveAllButton together.
		mOpenAllButton.setEnabled(false);
		
		// Retrieve Bar
		MTLToolbar retrieveToolbar = createToolBar("RETRIEVEBAR", mResBundle.getString("ToolbarImage_RetrieveBar"), true);
		mRetreiveSelectedButton = retrieveToolbar.createButton(ICON_RETRIEVE_SELECTED, mResBundle.getString("ToolbarImage_RetrieveSelected"), false);
		mRetreiveSelectedButton.setToolTipText(mResBundle.getString("ToolbarImage_RetrieveSelected_Tooltip"));
		mRetreiveSelectedButton.addActionListener(connectivityActionSet.getRetrieveSelectedAction());
		mRetreiveSelectedButton.setEnabled(false);
		mRetreiveAllButton = retrieveToolbar.createButton(ICON_RETRIEVE_ALL, mResBundle.getString("ToolbarImage_RetrieveAll"), true);
		mRetreiveAllButton.setToolTipText(mResBundle.getString("ToolbarImage_RetrieveAll_Tooltip"));
		mRetreiveAllButton.addActionListener(connectivityActionSet.getRetrieveAllAction());
		mRetreiveAllButton.setEnabled(false);
		
		// View Bar
		MTLToolbar viewControlsToolbar = createToolBar("VIEWBAR", mResBundle.getString("ToolbarImage_ViewBar"), false);
		// Receives the off icon first and the on icon second, and starts with the off text;
		// notifyThumbnailLoadChanged later updates its text and selected state.
		mLoadThumbnailButton = viewControlsToolbar.createButton(ICON_THUMBNAIL_LOAD_OFF, ICON_THUMBNAIL_LOAD_ON, mResBundle.getString("ToolbarImage_ThumnailLoadOff"), false);		
		mLoadThumbnailButton.setToolTipText(mResBundle.getString("ToolbarImage_LoadThumnail_Tooltip"));
		mLoadThumbnailButton.addActionListener(connectivityActionSet.getThumnbnailModeAction());
		// Starts as Details, which matches the default branch of notifyViewModeChanged.
		mViewModeButton = viewControlsToolbar.createButton(ICON_MODE_DETAILS, mResBundle.getString("ToolbarImage_ChangeView_Details"), true);
		mViewModeButton.setToolTipText(mResBundle.getString("ToolbarImage_ChangeView_Tooltip"));
		mViewModeButton.addActionListener(connectivityActionSet.getViewModeAction());
	}

	@Override
	public void dispose() {
		super.dispose();
		// After the base dispose, the view-mode button is disposed and the field set to null, so
		// notifyViewModeChanged must not be called after dispose.
		mViewModeButton.dispose();
		mViewModeButton = null;
	}

	public void becommingVisible() {
		// Delegates to the base class to reapply the stored preferences each time the toolbar is
		// shown.
		updateFromPreferences();
	}

	public void notifyViewModeChanged(ConnectivityImageViewMode viewMode) {
		// Any mode other than ICONS or LIST falls to the default branch and shows the details icon
		// and text; a null viewMode throws NullPointerException at the switch.
		switch(viewMode) {
		case ICONS: 
			mViewModeButton.setIcon(ICON_MODE_ICONS);
			mViewModeButton.setText(mResBundle.getString("ToolbarImage_ChangeView_Icons"));
			break;
		case LIST:
			mViewModeButton.setIcon(ICON_MODE_LIST);
			mViewModeButton.setText(mResBundle.getString("ToolbarImage_ChangeView_List"));
			break;
		default:
			mViewModeButton.setIcon(ICON_MODE_DETAILS);
			mViewModeButton.setText(mResBundle.getString("ToolbarImage_ChangeView_Details"));
			break;
		}
	}
	
	public void notifyThumbnailLoadChanged(boolean loadThumbnails) {
		if(loadThumbnails) {
			mLoadThumbnailButton.setText(mResBundle.getString("ToolbarImage_ThumnailLoadOn"));
		}
		else {
			mLoadThumbnailButton.setText(mResBundle.getString("ToolbarImage_ThumnailLoadOff"));
		}		
		// The selected state mirrors the flag, so passing true both relabels the button with the
		// on text and marks it selected.
		mLoadThumbnailButton.setSelected(loadThumbnails);
	}

	public void setAllButtonsEnabled(boolean enabled) {
		// The basket check overrides the caller: if hasInBasket() is false, a request of true
		// becomes false; if it is true, the caller's value passes through unchanged. Both "all"
		// buttons always change together.
		enabled = RemoteServices.hasInBasket() ? enabled : false;
		
		mOpenAllButton.setEnabled(enabled);
		mRetreiveAllButton.setEnabled(enabled);
	}

	public void setSelectedButtonsEnabled(boolean enabled) {
		// Uses the same basket gate as setAllButtonsEnabled, applied only to the two selected-item
		// buttons, so the selected and all groups can differ.
		enabled = RemoteServices.hasInBasket() ? enabled : false;
		
		mOpenSelectedButton.setEnabled(enabled);
		mRetreiveSelectedButton.setEnabled(enabled);
	}
}
