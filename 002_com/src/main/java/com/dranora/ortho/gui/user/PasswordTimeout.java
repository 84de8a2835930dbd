package com.dranora.ortho.gui.user;

import com.dranora.env.SystemMonitor;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.api.CommonAPI;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;

import javax.swing.SwingUtilities;

/**
 * Controls password timeout.
 *
 */
public class PasswordTimeout implements SystemMonitor.SystemMonitorListener {

	private static PasswordTimeout mPasswordTimeout = null;

	private static final OVResourceBundle mResBundle = OVResourceBundle
	.getBundle("com.dranora.ortho.gui.user.ResBundle");

	private static final OVResourceBundle mResBundle2 = OVResourceBundle
	.getResourceBundle("com.dranora.ortho.gui.license.ResBundle");
	
	private SystemTimerThread mPasswordTimoutThread;
	
	/**
	 * Creates the PasswordTimeout with the specified timeout period.
	 * @param timeOutPeriod The timeout period in seconds.
	 */
	private PasswordTimeout(int timeOutPeriod) {
		// If passwords are enabled, and password timeout is enabled,
		// and the time out time is greater than 0, then setup timeout...
		if (OVFeatureManager.usePasswords() && 
				OVFeatureManager.getAllowPasswordTimeout() &&
				timeOutPeriod > 0) {
			mPasswordTimoutThread = new SystemTimerThread(System.currentTimeMillis(), timeOutPeriod);
			mPasswordTimoutThread.start();

			SystemMonitor.registerSystemListener(this);
		}
	}
	
	/**
	 * Creates the PasswordTimeout with the OVFeatureManager getPasswordTimeout time.
	 */
	private PasswordTimeout() {
		this(OVFeatureManager.getPasswordTimeout());
	}
	
	/**
	 * Get method to the singleton.
	 * @return PasswordTimeout singleton.
	 */
	public static PasswordTimeout getInstance() {
		if (mPasswordTimeout == null) {
			mPasswordTimeout = new PasswordTimeout();
		}
		
		return mPasswordTimeout;
	}
	
	/**
	 * This method is called whenever any system changes have occurred.
	 * @param systemEventType Integer that specifies which type of system event
	 * has occurred. See SystemMonitorListener for definitions.
	 */
	public void systemChanged(int systemEventType) {
		resetTimer();
	}
	
	/**
	 * Resets the timeout timer.
	 */
	public void resetTimer() {
		if (OVFeatureManager.usePasswords() && 
				OVFeatureManager.getAllowPasswordTimeout() &&
				mPasswordTimoutThread != null) {
			mPasswordTimoutThread.setCurrentTime(System.currentTimeMillis());
		}
		// If password timeout is disabled, do nothing.
	}
	
	/**
	 * A separate thread that sits and waits until the timer period expires
	 * then it displays the lock screen (shows a modal dialog box forcing password entry).
	 */
	private static class SystemTimerThread extends Thread {

		/**
		 * The time the timer was last started, in milliseconds.
		 */
		private volatile long mCurrentTime;

		/**
		 * The duration of the timer. 
		 */
		private final int mDuration;
		
		/**
		 * Flag used to determine if the lock screen is active. True if active,
		 * false otherwise.
		 */
		private volatile boolean mLockActive = false;
		
		/**
		 * Creates a SystemTimerThread with the specified current time and duration.
		 * @param currentTime The start time of the timer in milliseconds.
		 * @param duration The length of time the timer is configured for in seconds.
		 */
		public SystemTimerThread(long currentTime, int duration) {
			super("Password Timeout Thread");
			setDaemon(true);
			setCurrentTime(currentTime);
			mDuration = duration;
		}
		
		/**
		 * This method is called when the thread is started.
		 */
		public void run() {
			while(true) {
				if (mLockActive || mCurrentTime + mDuration * 1000 > System.currentTimeMillis()) {
					try {
						Thread.sleep(30000l);
					} catch(InterruptedException ie) {
						ie.printStackTrace();
					}
				} else {
					if (!mLockActive && mCurrentTime + mDuration * 1000 < System.currentTimeMillis()) {
						mLockActive = true;

						SwingUtilities.invokeLater(new LockScreen());
					}
				}
			}
		}
		
		/**
		 * Sets the current time for when the system became active.
		 * @param currentTime The time the system became active, in milliseconds.
		 */
		public void setCurrentTime(long currentTime) {
			mCurrentTime = currentTime;
			mLockActive = false;
		}
		
		/**
		 * Runnable for the timeout. Asks for the password of the current user
		 * and quits the application after too many failed or cancelled attempts.
		 */
		private class LockScreen implements Runnable {
			public void run() {
				CommonAPI api = Environment.getAPI();
				User currentUser = null;
				currentUser = OVPreferences.getUser(api.getCurrentUserName());
				
				if (currentUser.getPassword() == null) {
					setCurrentTime(System.currentTimeMillis());
				} else if (currentUser.getPassword().trim().length() == 0) {
					setCurrentTime(System.currentTimeMillis());
				} else {
					int count = 0;
					while (count < 3) {
						String enteredPassword = OVDialogFactory.showPassword(mResBundle.getString("Enter_password"));
						
						if (enteredPassword == null)  {
							if (showWarnDialog()) {
								Environment.quit();
							}
						} else if (currentUser.getPassword().equals(enteredPassword)) {
							setCurrentTime(System.currentTimeMillis());
							break;
						} else {
							if (count < 2) {
								OVDialogFactory.showMessage(mResBundle.getString("Enter_password_again"), OVDialogType.ERROR);
							}
							
							if (count == 1) {
								if (showWarnDialog()) {
									Environment.quit(false, true);
								}
							}
						}
						
						count++;
					}
					
					if (count == 3) {
						Environment.quit(false, true);
					}
					
				}
			}
			
			private boolean showWarnDialog() {
				return OVDialogFactory.showConfirmationYesNo(mResBundle2.getString("ExitNow"), mResBundle2.getString("Warning"), OVDialogType.WARNING);
			}
			
		}
		
		
	}
}
