/*
 * Holds one expiry warning: a code, an expiration date, the name and description of what expires,
 * flags and a deferral period in days. All values are fixed at construction.
 */
package com.dranora.ortho.preferences.user;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WarningRecord {

    private int mExpirationCode;
    private Date mExpirationDate;
    private String mExpiringObjName;
    private String mExpirationInfo;
    private int mFlags;
    private int mDeferredPeriod;

    public WarningRecord(int expCode, Date expDate, String expObName, String expInfo, int flags,
            int defPeriod) {
        mExpirationCode = expCode;
        mExpirationDate = expDate;
        mExpiringObjName = expObName;
        mExpirationInfo = expInfo;
        mFlags = flags;
        mDeferredPeriod = defPeriod;
    }

    public int getCode() {
        return mExpirationCode;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public String getExpiringName() {
        return mExpiringObjName;
    }

    public String getInformation() {
        return mExpirationInfo;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getDeferredPeriod() {
        return mDeferredPeriod;
    }
    
    /**
     * Adds the deferral period in days to the expiration date and lets the calendar roll over
     * months and years; a period of 3 gives a date three days after expiry, and a negative period
     * gives an earlier one.
     */
    public Date getNotificationDate() {
        GregorianCalendar deferredDate = new GregorianCalendar();
        // Get expiration date
        deferredDate.setTime(getExpirationDate());
        // Add days for display of warning
        deferredDate.add(Calendar.DAY_OF_MONTH, mDeferredPeriod);
        return deferredDate.getTime();
    }
}
