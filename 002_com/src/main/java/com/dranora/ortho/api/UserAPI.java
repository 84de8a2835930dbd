package com.dranora.ortho.api;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.FileManagement;

import java.util.Collection;
import java.util.Iterator;

/**
 *  Provide accessor methods to various user credentials
 */
public class UserAPI
{
    // Available permissions for users
    public static final int USER_PERMISSION_VIEW_ONLY                =   0;
    /**
     * Permission values are bit flags, so each one takes its own power of two and they combine
     * with OR.
     */
    public static final int USER_PERMISSION_SAVE_OVER                =   1;
    public static final int USER_PERMISSION_SAVE_NEW                 =   2;
    public static final int USER_PERMISSION_COMMIT_OVER              =   4;
    public static final int USER_PERMISSION_COMMIT_NEW               =   8;
    /**
     * SAVE is 1 | 2 = 3, COMMIT is 4 | 8 = 12 and ALL is 3 | 12 = 15; VIEW_ONLY (0) has no bits
     * set.
     */
    public static final int USER_PERMISSION_SAVE                     =  USER_PERMISSION_SAVE_OVER
                                                                     |  USER_PERMISSION_SAVE_NEW;
    public static final int USER_PERMISSION_COMMIT                   =  USER_PERMISSION_COMMIT_OVER
                                                                     |  USER_PERMISSION_COMMIT_NEW;
    public static final int USER_PERMISSION_ALL                      =  USER_PERMISSION_SAVE
                                                                     |  USER_PERMISSION_COMMIT;

    // User name if passed in from host app, else extracted from user registry
    private static String mHostUserName          = null;
    private static String mHostFullUserName      = null;
    private static int    mPermissions           = USER_PERMISSION_ALL;
    /**
     * Instance state, unlike the static fields above, so each UserAPI keeps its own value.
     */
    private        boolean mUnregisteredUser     = false;
    private        boolean mUserNamePassedIn        = false;

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.api.ResBundle");

    /**
     * Create the user API, resetting the shared user state to its defaults.
     */
    public UserAPI()
    {
        // Creating a new UserAPI discards any host user name, full name and permissions set
        // through an earlier instance.
        mHostUserName     = null;
        mHostFullUserName = null;
        mPermissions      = USER_PERMISSION_ALL;
        mUnregisteredUser = false;
        mUserNamePassedIn = false;
    }

    /**
     * Return the full user name.
     * @param realName true to return the real name even if the user is unregistered
     * @return User name, or the unregistered user text if not asking for the real name of an unregistered user
     */
    public String getFullUserName (boolean realName)
    {
        // Order of preference: the host full name, then the stored full name, then the current
        // user name, then the registration name.
        String name     = "";

        if (realName || !isUserUnregistered())
        {
            // If a name was passed in by client, use that
            name = mHostFullUserName;
            if (name == null)
            {
                name = getCurrentUserName();
                if ((name == null) || (name.length() == 0))
                {
                    // Used only when the persistent store has no current user.
                    name = OVPreferences.getRegistrationName();   // Still nothing in that case use default
                }
                else
                {
                    String fullName = OVPreferences.getCurrentUserFullName();
                    if (fullName != null && fullName.length() > 0)
                    {
                        name = fullName; // Pick-up full name - may have changed
                    }
                }
            }
        }
        else
        {
            // An unregistered user is shown by the bundle text unless realName asks for the real
            // name.
            name = mResBundle.getString("Unregistered_User");
        }
        return name;
    }

    /**
     * Get the current user name that may have been passed in by host application.
     * @return      Current user name as registered (or unregistered)
     */
    public String getHostUserName()
    {
        return mHostUserName;
    }

    /**
     * Return a single permissions word indicating what we can and cannot do
     * @return      Word consisting of various bit-mapped permission flags
     * @see         #setPermissions(int)
     */
    public int getPermissions ()
    {
        // Feature flags clear bits from the client word without changing the stored value; for
        // example 15 with commit not permitted gives 15 & ~12 = 3.
        int permissions = mPermissions;
        if (!OVFeatureManager.permitCommit())
        {
            permissions &= ~USER_PERMISSION_COMMIT;
        }
        if (!OVFeatureManager.permitSave())
        {
            permissions &= ~USER_PERMISSION_SAVE;
        }
        if ((mUnregisteredUser) && (OVFeatureManager.restrictUnregisteredUsers()))
        {
            permissions &= ~(USER_PERMISSION_COMMIT);
       }

        return permissions;
    }

    /**
     * Return whether the current user is unregistered.
     * @return true if current user credentials show user is unregistered, else false
     */
    public boolean isUserUnregistered()
    {
        return mUnregisteredUser;
    }

    /**
     * Set the current user name, generally passed in from host application.
     * @param name  User name with which to set current user
     * @param password User password to use for credential checking
     * @return true if user name is recognised/enabled else false
     */
    public boolean setHostUserName(String name, String password)
    {
        boolean hostNameOK = false;
        if ((name != null) && (name.length() != 0))
        {
            // Normalising first means the stored host name takes the casing from the permitted
            // list rather than the caller's.
            name = normaliseUser(name);
            hostNameOK = setCurrentUserName(name, password);
            // The passed-in flag and host name change only when the store accepts the name and
            // password; on failure the previous state is kept.
            if (hostNameOK)
            {
                mUserNamePassedIn = true;
                mHostUserName   = name;
                setIsUnregistered(false);   // Start from a known state
                setIsUnregistered(!isValidUser(mHostUserName));
            }
        }
        else
        {
            // With no name given, the user comes from the persistent store and counts as not
            // passed in.
            mUserNamePassedIn = false;
            setIsUnregistered(false);   // Start from a known state
            mHostUserName   = getCurrentUserName();

            // If the current user is not in ortho's own set of users, fall back to the registered user
            if ((mHostUserName.length() != 0) && (!findUser(mHostUserName)))
            {
                mHostUserName = OVPreferences.getRegistrationName();
                hostNameOK = setCurrentUserName(mHostUserName, password);
            }
            else
            {
                hostNameOK = true;
            }
        }
        return hostNameOK;
    }

    /**
     * set the alternative name to be used to describe the user
     * @param name  User name with which to describe the current user - can be presented in UI
     */
    public void setHostFullUserName(String name)
    {
        // While user checking is on, a host full name is ignored and the full name comes from
        // preferences.
        if (!OVFeatureManager.checkUsers())
        {
            mHostFullUserName = name;
        }
    }

    /**
     * Set whether the current user is a real one or not
     * @param unregistered      true if the current user is not registered, else false
     */
    public void setIsUnregistered (boolean unregistered)
    {
        mUnregisteredUser = unregistered;
    }

    /**
     * Set the available permissions for use by calling add-on
     * @param permissions Permissions flag word set by client telling us what we can do
     * @see #getPermissions()
     */
    public void setPermissions (int permissions)
    {
        mPermissions = permissions;
    }

    /**
     * Check whether the given name is the current user, or the registered user if there is no current user
     * @param name      User name to compare
     * @return true if the name matches, else false
     */
    public boolean isCurrentUser (String name)
    {
        if (name != null)
        {
            String currentName = getCurrentUserName();
            if (currentName.length() == 0)
            {
                // With no current user, the registration name stands in for it.
                return name.equals(OVPreferences.getRegistrationName());
            }
            return name.equals(getCurrentUserName());
        }
        return false;
    }

    /**
     * Returns current user name from persistent store
     * @return      User name from persistent store, else an empty string
     */
    public String getCurrentUserName ()
    {
        boolean multiUser = (OVPreferences.getPermittedUsers() > 0);
        String userName = OVPreferences.getCurrentUser();
        if (userName == null)
        {
           // Never returns null, so callers may call length() on the result directly.
           userName = "";
        }
        return (userName);
    }

    /**
     * Get the current user name and make suitable for file naming purposes
     * @return User name from persistent store made safe for file names
     */
    public String getCurrentUserFileName()
    {
        return (FileManagement.cleanString(getCurrentUserName()));
    }


    /**
     * Sets current user name to value with a certain password
     * @param name Name given to current user
     * @param password User password to check for authentication
     * @return true if user name is enabled else false
     */
    public boolean setCurrentUserName (String name, String password)
    {
        boolean setOK = false;
        if (OVPreferences.setCurrentUser(name, password))
        {
            // The host name is read back from the store so that it holds what the store accepted.
            mHostUserName = getCurrentUserName();
            setOK = true;
        }
        return (setOK);
    }

    /**
     * Check whether the current user may be changed to the given user.
     * @param name          User name to set as current
     * @param password      Password to check before authorizing permission to change Current User
     * @return true if attempt was successful
     */
    public boolean changeCurrentUserName (String name, String password)
    {
        boolean changedOK = false;
        // On success the stored current user is already the new one.
        if (OVPreferences.canChangeCurrentUser(name, password))
        {
            mHostUserName = getCurrentUserName();
            changedOK = true;
        }
        return (changedOK);
    }


    /**
     * Return if the current installation is in multi user mode
     * @return true if multi-user else false
     */
    public boolean isMultiUser ()
    {
        // A single permitted user is not multi-user; there must be more than one.
        boolean multiUser = (OVPreferences.getPermittedUsers() > 1);
        return (multiUser);
    }


    /**
     * Return whether the current user name has been passed in by the client, else it implies that
     * it was picked up from the last used user name item.
     * @return true if name was passed in by client else false
     */
    public boolean isPassedIn()
    {
        return mUserNamePassedIn;
    }

    /**
     * Return whether we need to check to see if current user is in the list of permitted users.
     * @return true if we should check for valid name else false
     */
    public boolean shouldCheckUsers()
    {
        boolean shouldCheck = false;
        if (OVFeatureManager.checkUsers())
        {
            // Unregistered users are never checked against the user list.
            shouldCheck = ! mUnregisteredUser;
        }
        return shouldCheck;
    }

    /**
     * Normalise the user name against the list of valid names so that the returned string
     * looks the same as the one in the permitted set.
     * In case the passed in host user name does not appear in the permitted set, return the original.
     *
     * @param  nameToFind to set before attempting to read from the list of single or multiple users
     * @return As passed in if no match else return matching name from user list
     */
    public String normaliseUser (String nameToFind)
    {
        String normalisedName = nameToFind;
        // A null name, or a run with checking off, returns the name unchanged.
        if (shouldCheckUsers() && (nameToFind != null))
        {
            Collection userNames = OVPreferences.getUserNames();
            if (userNames.size() > 0)
            {
                // We have at least one set we can iterate over
                int itemCount = 0;
                for (Iterator i = userNames.iterator(); i.hasNext(); )
                {
                    String name = (String) i.next();
                    // Matching ignores case and the first match wins; the whole list is scanned,
                    // with no permitted-user limit.
                    if (name.equalsIgnoreCase(nameToFind))
                    {
                        normalisedName = name;
                        break;
                    }
                }
            }
            else
            {
                // With no user list, only the registration name can match.
                if ((OVPreferences.getRegistrationName() != null)
                            && (OVPreferences.getRegistrationName().equalsIgnoreCase(nameToFind)))
                {
                    normalisedName = OVPreferences.getRegistrationName();
                }
            }
        }
        return normalisedName;
    }


    /**
     * Check whether the passed in name is in the list of valid user names, taking into account
     * whether users should be checked at all
     *
     * @param  nameToFind is passed in name with which to check for validity
     * @return true if name is true user else false
     */
    public boolean isValidUser (String nameToFind)
    {
        // With checking off, every name is valid, including null.
        if (!shouldCheckUsers())
        {
            return true;
        }
        else
        {
            return findUser(nameToFind);
        }
    }

    /**
     * Check whether the passed in name is in the list of valid user names
     *
     * @param  nameToFind is passed in name with which to check for validity
     * @return true if name is in the list of user else false
     */
    public boolean findUser (String nameToFind)
    {
        boolean nameFound = false;
        Collection userNames = OVPreferences.getUserNames();
        if (userNames.size() > 0)
        {
            int itemCount = 0;
            for (Iterator i = userNames.iterator(); i.hasNext(); )
            {
                String name = (String) i.next();
                // Comparison ignores case, so "Smith" matches "SMITH".
                if (name.equalsIgnoreCase(nameToFind))
                {
                    nameFound = true;
                    break;
                }
                itemCount++;
                // Only the first getPermittedUsers() names count; if that value is 0 or less, only
                // the first name is checked.
                if (itemCount >= OVPreferences.getPermittedUsers())
                {
                    break;  // Only want to read in as many as permitted
                }
            }
        }
        else
        {
            // An empty user list falls back to the registration name.
            if ((OVPreferences.getRegistrationName() != null)
                        && (OVPreferences.getRegistrationName().equalsIgnoreCase(nameToFind)))
            {
                nameFound = true;
            }
        }
        return nameFound;
    }

}
