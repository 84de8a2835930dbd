package com.dranora.ortho.env;

import com.dranora.ortho.env.security.UserAccounts;

/**
 * This packages up all the settings used to manage user accounts
 * for the current site.
 * 
 * 
 */
public class UserAccountSettings extends SettingsSet
{
    /**
     * Transient, so the accounts are left out of this object's serialized form.
     */
    private transient UserAccounts mAccounts = new UserAccounts();
		
    public UserAccountSettings() {
        super(8);
    }
	
    public UserAccounts getAccounts() {
        if (mAccounts == null) {
            mAccounts = new UserAccounts();
        }
        return mAccounts;
    }

    /**
     * Delegates to the accounts object.
     */
    public String getUserName() {
        return getAccounts().getUserName();
    }
	
    /**
     * Overridden to provide a complete description for the accounts
     * and profiles.
     */
    @Override
    public String toString() {
        String rtn = "{UserAccountSettings: ";
        // Includes the dirty state so logged output shows unsaved changes.
        rtn += "Dirty="+isDirty()+", accounts="+mAccounts;
        rtn += "}";
        return rtn;
    }

}
