package com.dranora.license.lease;

import com.dranora.env.SystemMonitor;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.license.LicenseConstants;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The LeaseTracker is responsible for periodically checking the products lease in
 * order to determine if the product can continue executing or if it is due to expire soon
 *
 */
public class LeaseTracker implements SystemMonitor.SystemMonitorListener, LicenseConstants
{
    private static final OVResourceBundle mResBundle;

    static
    {
        mResBundle = OVResourceBundle.getBundle("com.dranora.license.lease.ResBundle");
    }

    /**
     * All durations here are counted in minutes.
     */
    private static int LEASE_PERIOD = Calendar.MINUTE;
    /**
     * The notification is due this many minutes before the lease ends.
     */
    private static int NOTIFICATION_DURARION = 1;
    private int mCheckDuration = -1;
    private int mLeaseDuration = -1;

    private Calendar mCheckingTime;
    private Calendar mNotifyTime;

    private Thread mTimer;

    /**
     * If the timer is to expire before the checking process, the checkLease() method will run automatically
     * If the checking process is to run first then the lease will be checked after the timer expires
     *
     * @param checkTimeInMinutes How many minutes should we wait before checking the lease status
     */

    public LeaseTracker(int checkTimeInMinutes)
    {
        this(-1, checkTimeInMinutes);
    }

    /**
     * If the timer is to expire before the checking process, the checkLease() method will run automatically
     * If the checking process is to run first then the lease will be checked after the timer expires
     *
     * @param leaseDuration      How long from now before we no longer have a lease
     * @param leaseCheckInterval How many minutes should we wait before checking the lease status
     */
    public LeaseTracker(int leaseDuration, int leaseCheckInterval)
    {
        // The timer is set one minute short of the lease. For example, leaseDuration 30 and
        // interval 5 give a notify time 29 minutes ahead. It is only kept when it is positive and
        // longer than the check interval. The one-argument constructor passes -1, which becomes
        // -2, so no timer is started.
        leaseDuration -= NOTIFICATION_DURARION;

        mCheckDuration = leaseCheckInterval;
        if (
                (mCheckDuration < leaseDuration) &&
                        (leaseDuration > 0)
                )
        {
            mLeaseDuration = leaseDuration;
        }

        resetTimer();
    }


    /**
     * Checks the lease whenever the system reports one of the relevant changes.
     */
    public final void systemChanged(int msgID)
    {
        // Only message IDs 100 and 101 trigger a check; falling into default just breaks.
        switch (msgID)
        {
            case 101:
            case 100:
            {
                checkLease(false);
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Asks the manager to renew the lease rather than only check it, then applies the same dialog
     * handling.
     */
    public static final boolean updateLease()
    {
        return (checkLease(true));
    }

    public static final boolean checkLease()
    {
        return (checkLease(false));
    }

    /**
     * Will Schedule the next check for the Lease
     */
    public final void resetTimer()
    {
        if (mCheckDuration > 0)
        {
            mCheckingTime = new GregorianCalendar();

            mCheckingTime.add(LEASE_PERIOD, mCheckDuration);
        }

        if (mLeaseDuration > 0)
        {
            mNotifyTime = new GregorianCalendar();

            mNotifyTime.add(LEASE_PERIOD, mLeaseDuration);

            // Interrupting the old thread ends its wait, so only one timer is left pending.
            if (mTimer != null)
            {
                mTimer.interrupt();
                mTimer = null;
            }

            TimerThread tt = new TimerThread();
            tt.setNotifyTime(mNotifyTime);
            mTimer = new Thread(tt, "LeaseTimer");
            // Daemon, so a pending timer does not keep the JVM alive.
            mTimer.setDaemon(true);
            mTimer.start();
        }
    }

    /**
     * @return if enough time has passed that we need to check the lease
     */
    public final boolean isCheckingTimeUp()
    {
        // A check interval of 0 means every call is due; a negative one means never.
        boolean checkTime = (mCheckDuration == 0);

        if (mCheckDuration > 0)
        {
            Calendar now = new GregorianCalendar();

            if (now.after(mCheckingTime))
            {
                checkTime = true;
            }
        }

        return checkTime;
    }

    public final boolean isNotificationTimeUp()
    {
        // Same rule for the notify time: 0 is always due, negative never.
        boolean notifyTime = (mLeaseDuration == 0);

        if (mLeaseDuration > 0)
        {
            Calendar now = new GregorianCalendar();

            if (now.after(mNotifyTime))
            {
                notifyTime = true;
            }
        }

        return notifyTime;
    }

    public final String toString()
    {
        String s = "[NOW:" + new GregorianCalendar().getTime();

        if (mCheckingTime != null)
        {
            s += ",C:" + mCheckingTime.getTime();
        }

        if (mNotifyTime != null)
        {
            s += ",N:" + mNotifyTime.getTime();
        }

        s += "]";

        return s;
    }

    private static final boolean checkLease( boolean tryUpdate )
    {
        boolean valid = true;
        int status = 111;

        boolean check = false;
        int licType = 0;

        // With the license system off, no check is made and the lease counts as valid.
        if (OVFeatureManager.useLicenseSystem())
        {
            // Repeats until a status settles. 103, 113 and a lease close to expiry show a message
            // and retry as an update.
            while (!check)
            {
                if (tryUpdate)
                {
                    status = LicenseManager.getManager().updateLease();
                }
                else
                {
                    status = LicenseManager.getManager().checkLease();
                }

                switch (status)
                {
                    case 103:
                    {
                        LicenseManager.getManager().getWarnings();

                        OVDialogFactory.showMessage(
                                mResBundle.getString("Lease_Lock_Message", new I18NString[]{
                                        I18NString.getI18NString(OVFeatureManager.getProductName()),
                                        I18NString.getI18NString(OVFeatureManager.getFlexLeaseDuration())
                                }), mResBundle.getString("Lease_Stale_Header"), OVDialogType.INFORMATION);


                        tryUpdate = true;

                        break;
                    }
                    case 111:
                    {
                        // The threshold is NOTIFICATION_DURARION * 60 + 2 seconds, so 62 seconds
                        // with the current value. Below that, the user is warned and the lease
                        // renewed.
                        int se = LicenseManager.getManager().getSecondsToExpire();

                        // -99999 means the remaining time is unknown
                        if ((se != -99999) &&
                                (se < ((NOTIFICATION_DURARION * 60) + 2)))
                        {
                            LicenseManager.getManager().getWarnings();
                            OVDialogFactory.showMessage(
                                    mResBundle.getString("Lease_MinLeft_Message", I18NString.getI18NString(OVFeatureManager.getProductName())),
                                    mResBundle.getString("Lease_Stale_Header"), OVDialogType.INFORMATION);

                            tryUpdate = true;
                        }
                        else
                        {
                            check = true;
                        }

                        break;
                    }
                    case 113:
                    {
                        LicenseManager.getManager().getWarnings();

                        OVDialogFactory.showMessage(
                                mResBundle.getString("Lease_Stale_Message", new I18NString[]{
                                        I18NString.getI18NString(OVFeatureManager.getProductName()),
                                        I18NString.getI18NString(OVFeatureManager.getFlexLeaseDuration())
                                }), mResBundle.getString("Lease_Stale_Header"), OVDialogType.INFORMATION);

                        tryUpdate = true;

                        break;
                    }
                    default:
                    {
                        // Any status not handled above ends the loop and reports the lease as
                        // invalid.
                        check = true;
                        valid = false;

                        licType = LicenseManager.getManager().getLicenseType();

                        // These four license types get the lease error message; all others get the
                        // license error message.
                        if (
                                (licType == 1103) ||
                                        (licType == 1204) ||
                                        (licType == 1102) ||
                                        (licType == 1203)
                                )
                        {
                            OVDialogFactory.showMessage(
                                    mResBundle.getString("Lease_Invalid_error", I18NString.getI18NString(OVFeatureManager.getProductName())),
                                    OVDialogType.ERROR);
                        }
                        else
                        {
                            OVDialogFactory.showMessage(
                                    mResBundle.getString("License_Invalid_error", I18NString.getI18NString(OVFeatureManager.getProductName())),
                                    OVDialogType.ERROR);
                        }

                        break;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Timer thread will wait in the background until the END time has expired, at which point it will
     * call into the checkLease() method to ensure that it is valid.
     */
    private static class TimerThread implements Runnable
    {
        private final Object mLock = new Object();

        private Calendar mEndTime;

        public TimerThread()
        {
        }

        /**
         * Must be set before the thread starts; run() compares against it on every poll.
         */
        public final void setNotifyTime(Calendar c)
        {
            mEndTime = c;
        }

        public void run()
        {
            GregorianCalendar now;
            boolean shutdown = false;

            try
            {
                // An interruptible one-second pause, so the first poll comes after one second.
                synchronized (mLock)
                {
                    mLock.wait(1000);
                }

                while (!shutdown)
                {
                    now = new GregorianCalendar();

                    // Polls once a second, runs checkLease() once when the end time passes, then
                    // the thread exits.
                    if (now.after(mEndTime))
                    {
                        checkLease();

                        shutdown = true;
                    }
                    else
                    {
                        synchronized (mLock)
                        {
                            mLock.wait(1000);
                        }
                    }
                }
            }
            catch (InterruptedException ie)
            {
                // An interrupt, as sent by resetTimer() when it replaces this timer, ends the
                // thread without a check.
                shutdown = true;
            }
        }

        public final void printDebugMessage()
        {
            String s = "[TIMER NOW:" + new GregorianCalendar().getTime();

            if (mEndTime != null)
            {
                s += ",END:" + mEndTime.getTime();
            }

            s += "]";

            DebugUtils.println(s);
        }
    }
}
