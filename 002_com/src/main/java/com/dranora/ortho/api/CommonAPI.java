package com.dranora.ortho.api;

import com.dranora.env.OVAutoObservable;
import com.dranora.license.LicenseManager;
import com.dranora.license.lease.LeaseTracker;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Common host integration API: examination opening, window control and user handling.
 */

public class CommonAPI implements java.util.Observer {

	private ExaminationAPI mExamAPI = null;
	private UserAPI mUserAPI = null;
	private ActionSet mActions = null;
	private Observable mObs;

	/**
	 * Creates the API and registers for licence changes if the licence system is used.
	 */
	public CommonAPI() {
		// The observable is created before licence registration below, so update() can always
		// notify observers.
		mObs = new OVAutoObservable(getClass());
		mExamAPI = new ExaminationAPI();
		mUserAPI = new UserAPI();
		// Licence changes reach update() through this registration only when the licence system is
		// in use.
		if (OVFeatureManager.useLicenseSystem()) {
			LicenseManager.getManager().addObserver(this);
		}
	}


	/**
	 * Creates the action set. getActions() returns null until this has run.
	 */
	public boolean init() {
	  // Very simple for now
	  mActions = new ActionSet();
	  return true;
	}

	/**
	 * readyForData method signalled ready for data
	 */
	public void readyForData(List files) {
	  openExamination(files);
	}

	/**
	   Returns the actions object
	 */
	public ActionSet getActions() {
		return mActions;
	}


	/**
	   Sets the Series number for new images created
	 */
	public void setNewImageSeriesNumber( int serNum) {
	  mExamAPI.setNewImageSeriesNumber( serNum);
	}

	/**
	  Sets the series number of the report series (may be -1)
	*/
	public void setNewReportSeriesNumber( int serNum) {
	  mExamAPI.setNewReportSeriesNumber( serNum);
	}

	/**
	   Returns the Current Image Number
	*/
	public int getNewImageSeriesNumber() {
	  return mExamAPI.getNewImageSeriesNumber();
	}

	/**
	  Returns the Current Report Series Number
	*/
	public int getNewReportSeriesNumber() {
	  return mExamAPI.getNewReportSeriesNumber();
	}

	/**
	 * openExamination method
	 */
	public void openExamination(List files) {
	  mExamAPI.openExamination(files);
	}

	public void showWindow() {
		WindowAPI.showMainWindow();
	}

	public void hideWindow(boolean iconify) {
		WindowAPI.hideAllWindows(iconify);
	}

	/**
	 * Method getFullUserName.
	 * @return String
	 */
	public String getFullUserName() {
		return mUserAPI.getFullUserName(false);
	}

	public String getActualFullUserName() {
		return mUserAPI.getFullUserName(true);
	}

	public void setHostFullUserName( String userName) {
		mUserAPI.setHostFullUserName( userName);
	}

	public String getHostUserName() {
		return mUserAPI.getHostUserName();
	}

	public boolean setHostUserName( String userName, String scannerName) {
		return mUserAPI.setHostUserName( userName, scannerName);
	}

	public String getCurrentUserName() {
		return mUserAPI.getCurrentUserName();
	}

	public String getCurrentUserFileName() {
		return mUserAPI.getCurrentUserFileName();
	}

	public boolean isCurrentUser( String nameToCheck) {
		return mUserAPI.isCurrentUser( nameToCheck);
	}

	/**
	 * Old user, follow-me state and in-basket are captured before the switch. Preferences are
	 * flushed so the old user's changes are kept once the current user changes.
	 */
	public boolean setCurrentUserName( String userName, String deviceName) {
		boolean changed = true;
		boolean oldUserUsedFollowMe = false;

		// Retrieve old values
		String oldCurrentUserName = getCurrentUserName();
		User oldCurrentUser = null;
		RemoteResource oldInbasket = RemoteServices.getInBasket();
		// With no previous user name, oldCurrentUser stays null, and the test below treats that as
		// a user change.
		if ( oldCurrentUserName != null) {
			oldCurrentUser = OVPreferences.getUser( OVPreferences.getCurrentUser());
			oldUserUsedFollowMe = OVPreferences.getUsesFollowMe();
		}

		// flush out any preferences we may have changed so they are still kept
		OVPreferences.flushUserPrefs();

		changed = mUserAPI.setCurrentUserName( userName, deviceName);

		// if the user really has changed
		if ( changed) {
		  // If there is an in-basket
		  if ( RemoteServices.getInBasket() != null ) {
			// And either no old user, or the user has changed
			if ( ( oldCurrentUser == null) || ( oldCurrentUserName.equals( getCurrentUserName()) == false) ) {
				// oldCurrentUser is only set when oldCurrentUserName is non-null, so the equals
				// test above cannot see a null name. The old user's folders go to the old
				// in-basket before the new transfer folder is downloaded.
				if ( oldUserUsedFollowMe) {
					RemoteServices.uploadAllFolders( oldInbasket, oldCurrentUser, true);
				}
				RemoteServices.downloadTransferFolder( RemoteServices.getInBasket(), true);
			}
		  }
		  // Licence and lease are rechecked only when the user actually changed.
		  if ( OVFeatureManager.useLicenseSystem()) {
		  	LicenseManager.getManager().checkLicense();
		  	LeaseTracker.checkLease();
		  }
		}
		// Series are rescanned whether or not the user changed.
		InBasketEditor.scanForSeries();
		return changed;
	}

	/**
	 * Unlike setCurrentUserName, this keeps the previous follow-me setting, does no folder
	 * transfer, and rescans series only on change.
	 */
	public boolean changeCurrentUserName( String userName, String deviceName) {

		boolean changed = true;
		boolean oldUserUsedFollowMe = OVPreferences.getUsesFollowMe();

		changed = mUserAPI.changeCurrentUserName( userName, deviceName);

		if ( changed) {
			// keep the follow me setting of the previous user
			OVPreferences.setUsesFollowMe( oldUserUsedFollowMe);
			if ( OVFeatureManager.useLicenseSystem()) {
				LicenseManager.getManager().checkLicense();
			    LeaseTracker.checkLease();
			}
			InBasketEditor.scanForSeries();
		}

		return changed;
	}

	public boolean isMultiUser() {
		return mUserAPI.isMultiUser();
	}

	public boolean isPassedIn() {
		return mUserAPI.isPassedIn();
	}

	public boolean shouldCheckUsers() {
	  return mUserAPI.shouldCheckUsers();
	}

	public boolean isValidUser( String nameToFind) {
		return mUserAPI.isValidUser( nameToFind);
	}

	public String normaliseUser( String nameToFind) {
	  return mUserAPI.normaliseUser( nameToFind);
	}

	public void setIsUnregistered(boolean status) {
		mUserAPI.setIsUnregistered(status);
	}

	public boolean isUserUnregistered() {
		return mUserAPI.isUserUnregistered();
	}

	public void setUserPermissions(int permissions) {
		mUserAPI.setPermissions(permissions);
	}

	public int getUserPermissions() {
		return mUserAPI.getPermissions();
	}

	////////////////////////////////////////////////////////
	// Observer/Observable Implementation
	////////////////////////////////////////////////////////

	public void addObserver(Observer obs) {
		if( mObs != null) {
			mObs.addObserver(obs);
		}
	}

	public void deleteObserver(Observer obs) {
		if( mObs != null) {
			mObs.deleteObserver(obs);
		}
	}

	public void notifyObservers() {
		if( mObs != null) {
			mObs.notifyObservers();
		}
	}

	/**
	 * Updates the registration state from the licence manager and notifies observers.
	 * 
	 * @param observed the observed object
	 * @param o the notification argument
	 */
	public void update(Observable observed, Object o) {
		// Registration state is the inverse of being licensed. Observers are notified only after
		// it is updated.
		setIsUnregistered(!LicenseManager.getManager().isUserLicensed());
		notifyObservers();
	}
}
