package com.dranora.ortho.env.security;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;

/**
 * Holds the registration name, number and permitted user count, read from the registration stream
 * supplied by RemoteServices and read again whenever a value is still unset.
 */
public class RegSettings
{
	private static final Integer PREFS_VERSION_1 = new Integer(1);

	private static final String REG_PREF_FILE = new File(PathSettings.getHomeDirectory(), "Reg.prf").toString();

	private transient String mRegistrationName;
	private transient String mRegistrationNumber;
	private transient int mUserCount;

	/**
	 * Construct a settings object from the stored registration details
	 */
	public RegSettings()
	{
		readRegistrationDetails();
	}//end RegSettings()


	/**
	 * Construct a clone of this stettings object
	 */
	public RegSettings(RegSettings settings)
	{
		mRegistrationName = settings.mRegistrationName;
		mRegistrationNumber = settings.mRegistrationNumber;
		mUserCount = settings.mUserCount;
	}//end RegSettings()

	/**
	 * Construct a settings object from the given name and code
	 */
	 public RegSettings(String name, String code)
	 {
	 	mRegistrationName = name;
	 	mRegistrationNumber = code;
	 	// A user count of 0 counts as unread, so the first getPermittedUserCount call re-reads the
	 	// stored details, replacing this name and code as well.
	 	mUserCount = 0;
	 }//end RegSettings()

	/**
	 * A string representation of the contents
	 */
	@Override
	public String toString()
	{
		return mRegistrationName + ", " + mRegistrationNumber + ", " + mUserCount;
	}//end toString()

	public String getRegistrationName()
	{
		if (mRegistrationName == null) {
			readRegistrationDetails();
		}
		return mRegistrationName;
	}//end getRegistrationName()

	public String getRegistrationNumber()
	{
		if (mRegistrationNumber == null) {
			readRegistrationDetails();
		}
		return mRegistrationNumber;
	}//end getRegistrationNumber()

	//
	// Returns the number of users permitted by the registration.
	//   0 is returned if the stored user count is negative; otherwise the
	//   stored count is returned, raised to at least the default user count.
	public int getPermittedUserCount()
	{
		// Zero means unread. If the stored count is also 0, the stream is read again on every
		// call.
		if (mUserCount == 0) {
			readRegistrationDetails();
		}//end if

		if (mUserCount < 0) {
			return 0;
		}//end if
		else {
			// Raises low counts to the default. For example, a stored 2 with a default of 5 gives
			// 5, and a stored 8 gives 8.
			int minUserCount = OVFeatureManager.getDefaultUserCount();
			if (mUserCount < minUserCount) {
				return minUserCount;
			}//end if
			return mUserCount;
		}//end else
	}//end getPermittedUserCount()

	private void readRegistrationDetails()
	{
        // Cleared first, so a read that fails before anything is read leaves null and 0 rather
        // than earlier values. A read that fails partway leaves whatever was already read.
        mRegistrationName = null;
        mRegistrationNumber = null;
        mUserCount = 0;

        // A missing registration file is ignored and leaves the cleared values. Every other
        // failure is logged.
        try {
			ObjectInputStream in = RemoteServices.inRegistration();
            if (in != null) {
                try {
                    Object firstObject = in.readObject();
                    int version = -1;
                    // Unversioned format: the name, then the number, with no count, which is taken
                    // as one user.
                    if (firstObject instanceof String) {
                        mRegistrationName = (String)firstObject;
                        mRegistrationNumber = (String)in.readObject();
                        mUserCount = 1;
                    }
                    else if (firstObject instanceof Integer) {
                        // Version 1 adds the user count as a primitive int after the two strings.
                        // Any other version throws, and the outer catch logs it.
                        version = ((Integer)firstObject).intValue();
                        switch (version)
                        {
                            case 1:
                                mRegistrationName = (String)in.readObject();
                                mRegistrationNumber = (String)in.readObject();
                                mUserCount = in.readInt();
                                break;
                            default:
                                throw new IllegalStateException("Unknown version in registration file = " + version);
                        }//end switch()
                    }
                    else {
                        throw new IllegalStateException("Registration file is in an usupported format.");
                    }
                }//end try
                catch (ClassNotFoundException e) {
                    Log.reportException("RegSetting: Can't find class", e);
                }//end catch
                catch (InvalidClassException e) {
                    Log.reportException("RegSetting:" + e.classname + " failed to read. Building from scratch", e);
                }//end catch
                finally {
                    // Closed whatever the outcome of the read.
                    if (in != null) {
                        try {in.close();} catch (IOException e) {}
                    }
                }//end finally
            }//end if
        }//end try
        catch (FileNotFoundException e) {
        }//end catch
        catch (Exception e) {
            Log.reportException("registration file found but can't read it", e);
        }
	}//end readRegistrationDetails()
}//end RegSettings
