package com.dranora.ortho.preferences;

import com.dranora.gui.OVDialogEditControl;

import java.util.Arrays;

/**
 * Controller for editing the administrator's preferences: the admin panel password, the patient
 * details encryption key, the e-mail and web PACS servers, commit inhibition and the default
 * marker size and oversizes.
 * <p>
 * The values are read from OVPreferences when the controller is made, edited here, and written
 * back only by save(); cancel() drops the edits.
 */
public class EditAdminPrefsControl extends OVDialogEditControl {

    /** Admin panel password; "" when none is used. */
    private String mAdminPanelPwd;

    /** Key for encrypting patient details; the user default key when no own key is set. */
    private byte[] mUserEncryptionKey;

    private String mSmtpServer;

    private String mToAddress;

    private String mCcAddress;

    private String mFromAddress;

    private String mWebPACSServer;

    /** Whether committing examinations is inhibited on this workstation. */
    private boolean mInhibitCommit;

    private double mDefaultMarkerSize;

    private double mDefaultHipAPOversize;

    private double mDefaultHipMLOversize;

    private double mDefaultKneeOversize;

    private double mDefaultShoulderOversize;

    private double mDefaultUnspecifiedOversize;

    /**
     * Loads the stored preferences for editing.
     */
    public EditAdminPrefsControl() {
        getPreferences();
    }

    public boolean usesAdminPanelPwd() {
        return mAdminPanelPwd.length() > 0;
    }

    /** @return the admin panel password, "" when none is used */
    public String getAdminPanelPwd() {
        return mAdminPanelPwd;
    }

    /** @param pwd the new password; null or "" means no password */
    public void setAdminPanelPwd(final String pwd) {
        mAdminPanelPwd = (pwd == null) ? "" : pwd;
    }

    public final boolean usesDefaultEncryption() {
        return Arrays.equals(mUserEncryptionKey, OVPreferences.getUserDefaultEncryptionKey());
    }

    public final byte[] getUserEncryptionKey() {
        return mUserEncryptionKey;
    }

    /** @param key the new key; "" goes back to the user default key */
    public final void setUserEncryptionKey(final String key) {
        mUserEncryptionKey = key.equals("") ? OVPreferences.getUserDefaultEncryptionKey() : key.getBytes();
    }

    public final String getSmtpServer() {
        return mSmtpServer;
    }

    public final void setSmtpServer(final String server) {
        mSmtpServer = server;
    }

    public final String getToAddress() {
        return mToAddress;
    }

    public final void setToAddress(final String addr) {
        mToAddress = addr;
    }

    public final String getCcAddress() {
        return mCcAddress;
    }

    public final void setCcAddress(final String addr) {
        mCcAddress = addr;
    }

    public final String getFromAddress() {
        return mFromAddress;
    }

    public final void setFromAddress(final String addr) {
        mFromAddress = addr;
    }

    public final String getWebPACSServer() {
        return mWebPACSServer;
    }

    public final void setWebPACSServer(final String address) {
        mWebPACSServer = address;
    }

    public final boolean getInhibitCommit() {
        return mInhibitCommit;
    }

    public final void setInhibitCommit(final boolean inhibit) {
        mInhibitCommit = inhibit;
    }

    public final double getDefaultMarkerSize() {
        return mDefaultMarkerSize;
    }

    public final void setDefaultMarkerSize(final double size) {
        mDefaultMarkerSize = size;
    }

    public final double getDefaultHipAPOversize() {
        return mDefaultHipAPOversize;
    }

    public final void setDefaultHipAPOversize(final double over) {
        mDefaultHipAPOversize = over;
    }

    public final double getDefaultHipMLOversize() {
        return mDefaultHipMLOversize;
    }

    public final void setDefaultHipMLOversize(final double over) {
        mDefaultHipMLOversize = over;
    }

    public final double getDefaultKneeOversize() {
        return mDefaultKneeOversize;
    }

    public final void setDefaultKneeOversize(final double over) {
        mDefaultKneeOversize = over;
    }

    public final double getDefaultShoulderOversize() {
        return mDefaultShoulderOversize;
    }

    public final void setDefaultShoulderOversize(final double over) {
        mDefaultShoulderOversize = over;
    }

    public final double getDefaultUnspecifiedOversize() {
        return mDefaultUnspecifiedOversize;
    }

    public final void setDefaultUnspecifiedOversize(final double over) {
        mDefaultUnspecifiedOversize = over;
    }

    /**
     * Writes the edited values to the preferences and exports them.
     *
     * @return true if a changed value only takes effect after a restart
     */
    public final boolean save() {
        return putPreferences(true);
    }

    /**
     * Drops the edits: the stored values are read again.
     *
     * @return true
     */
    @Override
    public boolean cancel() {
        getPreferences();
        return true;
    }

    @Override
    protected void getPreferences() {
        final String pwd = OVPreferences.getAdminPanelPwd();
        mAdminPanelPwd = (pwd == null) ? "" : pwd;
        mUserEncryptionKey = OVPreferences.getUserEncryptionKey();
        mSmtpServer = OVPreferences.getSmtpServer();
        mToAddress = OVPreferences.getToAddress();
        mCcAddress = OVPreferences.getCcAddress();
        mFromAddress = OVPreferences.getFromAddress();
        mWebPACSServer = OVPreferences.getWebPACSAddress();
        mInhibitCommit = OVPreferences.getInhibitCommit();
        mDefaultMarkerSize = OVPreferences.getDefaultMarkerSize();
        mDefaultHipAPOversize = OVPreferences.getDefaultHipAPOversize();
        mDefaultHipMLOversize = OVPreferences.getDefaultHipMLOversize();
        mDefaultKneeOversize = OVPreferences.getDefaultKneeOversize();
        mDefaultShoulderOversize = OVPreferences.getDefaultShoulderOversize();
        mDefaultUnspecifiedOversize = OVPreferences.getDefaultUnspecifiedOversize();
    }

    /**
     * Writes the edited values to the preferences.
     *
     * @param export whether to export the preferences afterwards
     * @return true if a changed value only takes effect after a restart; checked before anything
     *         is written, as checkRestart compares the edits with the stored values
     */
    @Override
    protected boolean putPreferences(final boolean export) {
        final boolean restartNeeded = checkRestart();

        OVPreferences.setAdminPanelPwd(mAdminPanelPwd);
        OVPreferences.setUserEncryptionKey(mUserEncryptionKey);
        OVPreferences.setSmtpServer(mSmtpServer);
        OVPreferences.setToAddress(mToAddress);
        OVPreferences.setCcAddress(mCcAddress);
        OVPreferences.setFromAddress(mFromAddress);
        OVPreferences.setWebPACSAddress(mWebPACSServer);
        OVPreferences.setInhibitCommit(mInhibitCommit);
        OVPreferences.setDefaultMarkerSize(mDefaultMarkerSize);
        OVPreferences.setDefaultHipAPOversize(mDefaultHipAPOversize);
        OVPreferences.setDefaultHipMLOversize(mDefaultHipMLOversize);
        OVPreferences.setDefaultKneeOversize(mDefaultKneeOversize);
        OVPreferences.setDefaultShoulderOversize(mDefaultShoulderOversize);
        OVPreferences.setDefaultUnspecifiedOversize(mDefaultUnspecifiedOversize);

        if (export) {
            OVPreferences.exportPrefs();
        }

        return restartNeeded;
    }

    /**
     * None of the administrator's values needs a restart.
     */
    @Override
    public boolean checkRestart() {
        return false;
    }
}
