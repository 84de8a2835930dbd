/*
 * Provides one lazily created Scheduler that the rest of the program shares through the static
 * mScheduler field. The first getInstance call decides what it will be: NO_SCHEDULER when the
 * transfer preference is off, or the SchedulerFactory instance once doLogin succeeds. doLogin
 * first tries the stored credentials of the current user, then keeps prompting until a login works
 * or the dialog is cancelled. After reset logs off and clears the cache, the next getInstance call
 * makes that decision again.
 */
package com.dranora.integrations.scheduler;

import com.pellarix.integrations.scheduler.Scheduler;
import com.pellarix.integrations.scheduler.SchedulerException;
import com.pellarix.integrations.scheduler.SchedulerFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.preferences.OVPreferences;

public class OVSchedulerFactory {

    /**
     * Null means no decision has been made yet, so the next getInstance call reads the preference
     * again and may prompt for a login.
     */
    static Scheduler mScheduler;
    private final static OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.integrations.scheduler.ResBundle");


    private OVSchedulerFactory() {

    }

    public static Scheduler getInstance() {
        if (mScheduler == null) {
            mScheduler = SchedulerFactory.NO_SCHEDULER;
            if (OVPreferences.isZimmerTransferEnabled()) {
                // This has to be assigned before doLogin runs, because doLogin logs in through
                // mScheduler.
                mScheduler = SchedulerFactory.getInstance();
                // do automatic login
                boolean success = doLogin();
                if (!success) {
                    OVDialogFactory.showMessage(MainFrame.getFrame(),
                            mResBundle.getString("Scheduler_login_cancelled"),
                            OVDialogType.INFORMATION);
                    mScheduler = null;
                }
                // This catches both a failed or cancelled login and a null from SchedulerFactory,
                // so after a failed attempt NO_SCHEDULER is cached instead of null.
                if (mScheduler == null) {
                    mScheduler = SchedulerFactory.NO_SCHEDULER;
                }
            }
        }
        return mScheduler;
    }

    public static void reset() {
        if (mScheduler != null) {
            // doLogoff is called even when the cached value is NO_SCHEDULER.
            mScheduler.doLogoff();
        }
        SchedulerFactory.reset();
        mScheduler = null;
    }


    private static boolean doLogin() {
        boolean loggedOn = false;
        // If the current environment user has no stored preferences entry, this returns false
        // without ever showing the password dialog.
        User currentUser = OVPreferences.getUser(Environment.getCurrentUserName());
        if (currentUser != null) {
            String userName = currentUser.getUserName();
            String password = currentUser.getPassword();
            boolean currentOVUser = true;
            // Example: stored credentials are rejected, and that first failure is not logged; the
            // user then types new ones, which are also rejected and are logged; the dialog appears
            // again until a login succeeds or the user cancels.
            while (!loggedOn) {

                // If the stored name or password is null, no login is tried and the dialog opens
                // straight away.
                if ((userName != null) && (password != null)) {
                    try {
                        mScheduler.doLogin(userName, password);
                        loggedOn = true;
                    } catch (SchedulerException ex) {
                        // if we can't login using the current credentials
                        // don't report the error the first time (OV user name and password)
                        if (!currentOVUser) {
                            Log.reportException("Login Failed for " + userName, ex);
                        }
                        currentOVUser = false;
                    }
                }

                if (!loggedOn) {
                    String[] returnpair = OVDialogFactory.showPasswordWithUsername(
                            MainFrame.getFrame(),
                            mResBundle.getString("Enter_Scheduler_password"),
                            Environment.getCurrentUserName());

                    if (returnpair != null) {
                        userName = returnpair[0];
                        password = returnpair[1];
                    } else {
                        return loggedOn;
                    }
                }
            }
        }
        return loggedOn;
    }
}
