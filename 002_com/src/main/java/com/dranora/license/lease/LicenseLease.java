package com.dranora.license.lease;

import com.dranora.license.LicenseConstants;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.Crypt;
import com.dranora.util.DebugUtils;
import com.dranora.util.WorkstationInformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Base class for license leasing.
 */

public abstract class LicenseLease implements LicenseConstants {
  /**
   * The list of separators to allow backwards compatibility between the current and old separator
   * characters.
   */
  private static final String SEPARATOR_CHAR_V3 = System.getProperty("LicenseLease.Separator");
  private static final String SEPARATOR_CHAR_V2 = "],[";
  private static final String SEPARATOR_CHAR_V1 = ",";

  private static final String SEPARATOR_LIST[] = {
    SEPARATOR_CHAR_V3, SEPARATOR_CHAR_V2, SEPARATOR_CHAR_V1
  };

  // The separator character used to seperate lease parameters
  private static final String SEPARATOR_CHAR =
      ((SEPARATOR_CHAR_V3 != null) ? SEPARATOR_CHAR_V3 : SEPARATOR_CHAR_V2);

  // The extension used to for lease files
  protected static final String EXTENTION = ".lease";

  // The time each lease exists for.
  private int mLeaseTime = 0;
  private int mLeasePeriod = 0;

  // The folder Leases are stored in.
  private RemoteResource mLeaseFolder = null;

  // Local data cache for the lease information owned by this Lease Instance
  private LeaseDetails mCurrentLease = null;

  private int mStatus = 111;

  /* =====================================================================================
   *  InterfaceMethods These methods must be implemented by all types of Leases
   *  ===================================================================================== */
  /**
   * Abstract interface to write a Lease. Must be implemented in all child classes
   * 
   * @param leaseDetails The details to be set up for the lease
   * @return LicenseConstants status code indicating the success of the operation.
   */
  protected abstract int writeLease(LeaseDetails leaseDetails);

  /**
   * Abstract interface to read all the lease instances of in the current lease directory search
   * tree. Must be implemented in all child classes
   * 
   * @return ArrayList of all the lease instances.
   */
  protected abstract ArrayList getLeases();

  /* =====================================================================================
   * Public methods
   * ===================================================================================== */
  /**
   * Constructor for LicenseLease
   * 
   * @param leaseFolder The folder the lease is stored within. If file is passed in its parent is
   *        read form it.
   * @param leaseTime The duration of each lease.
   * @param leasePeriod The calendar period for which the leases are valid.
   */
  public LicenseLease(RemoteResource leaseFolder, int leaseTime, int leasePeriod) {
    mStatus = 111;
    if (leaseFolder != null) {
      if (!leaseFolder.isFolder()) {
        leaseFolder = leaseFolder.getParent();
      }
      mLeaseFolder = leaseFolder;

      if (mLeaseFolder.isFolder()
          && mLeaseFolder.canWriteInFolder())
       {
        mLeaseTime = leaseTime;
        mLeasePeriod = leasePeriod;

        // Ensure that the lock is created in the folder user for updating licenses
        mLeaseFolder.prepareLock("Leases", 3, 13);
      }
      else
      {
        mStatus = 102;
      }
    }
  }

  /**
   * Used to remove a lease from the system. If a time is set up then extend the lieast for the
   * time.
   * 
   * @param persistentTime The duration of each lease.
   * @param persistentPeriod The calendar period for which the leases are valid.
   * @return LicenseConstants status code indicating the success of the operation.
   */
  public int removeLease(int persistentTime, int persistentPeriod) {
    if (mStatus != 102 && mLeaseFolder != null) {
      if (!mLeaseFolder.lockWaitFor()) {
        // Indicate that the lock cannot be obtained.
        mStatus = 103;
        DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Locked Error (Remove)");
      } else {
        // Lock must be released.
        try {
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Allocated (Remove)");

          ArrayList leaseList = getLeases();
          for (int i = 0; i < leaseList.size(); i++) {
            LeaseResource lease = (LeaseResource) leaseList.get(i);

            if (lease.equals(mCurrentLease)) {
              boolean updateLease = (persistentTime != 0);
              if (!updateLease) {
                DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Remove\t\t[F:" + lease + "]");
                updateLease = !lease.getFile().delete();
              }

              if (updateLease) {
                LeaseDetails leaseDetails = new LeaseDetails(persistentTime, persistentPeriod);
                
                DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Persist\t[F:" + lease + ","
                    + leaseDetails + "]");
                mStatus = writeLeaseDetails(leaseDetails, lease.getFile());
              } else {
                mCurrentLease = null;
                mStatus = 111;
              }
              break;
            }
          }
        } finally {
          // unlock.
          mLeaseFolder.unlock();
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Unlocked (Remove)");
        }
      }
    }
    return mStatus;
  }

  /**
   * Used to check the lease of the current workstation. The tree is enumerated to check that the
   * lease exists. If the lease is not in current tree then WS has no lease so Error is returned.
   * 
   * @return LicenseConstants status code indicating the success of the operation.
   */
  public int checkLease() {
    if (mStatus != 102 && mLeaseFolder != null) {
      if (!mLeaseFolder.lockWaitFor()) {
        // Indicate that the lock cannot be obtained.
        mStatus = 103;
        DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Locked Error (Check)");
      } else {
        // Lock must be released.
        try {
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Allocated (Check)");
          mStatus = 112;

          ArrayList heartbeatList = getLeases();
          for (int i = 0; i < heartbeatList.size(); i++) {
            LeaseResource lease = (LeaseResource) heartbeatList.get(i);

            if (lease.equals(mCurrentLease)) {
              // Have found lease so return is OK.
              mStatus = 111;

              // check to see if the lease is expired. If it is then return Expired error.
              Calendar now = new GregorianCalendar();
              if (now.after(lease.getLeaseDetails().getEndTime())) {
                mStatus = 113;
              }
              break;
            }
          }
        } finally {
          // unlock.
          mLeaseFolder.unlock();
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Unlocked (Check)");
        }
      }
    }
    return mStatus;
  }

  /**
   * Used to extend the lease held by this instance without resetting it. The tree is enumerated
   * to check that the lease exists.
   * 
   * @return LicenseConstants status code indicating the success of the operation.
   */
  public int updateLease() {
    return updateLease(false);
  }

  /**
   * Used to extend the lease held by this instance. The tree is enumerated to find the lease and
   * its details are rewritten. When resetLease is set the cached lease is cleared first and, if no
   * existing lease could be updated, a new lease is written for the workstation.
   * 
   * @param resetLease Indicates whether the cached lease is cleared and a new lease created if
   *        needed.
   * @return LicenseConstants status code indicating the success of the operation.
   */
  protected int updateLease(boolean resetLease) {
    if (mStatus != 102 && mLeaseFolder != null) {
      if (!mLeaseFolder.lockWaitFor()) {
        // Indicate that the lock cannot be obtained.
        mStatus = 103;

        DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Locked Error (Update)");
      } else {
        // Lock must be released.
        try {
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Allocated (Update)");
          mStatus = 112;
          // If the resetLease is indicated then clear all data cached for the current lease so we
          // can rebuild it.
          if (resetLease) {
            mCurrentLease = null;
          }

          ArrayList heartbeatList = getLeases();
          for (int i = 0; i < heartbeatList.size(); i++) {
            LeaseResource lease = (LeaseResource) heartbeatList.get(i);

            if (lease.equals(mCurrentLease)) {
              LeaseDetails leaseDetails =
                  new LeaseDetails(lease.getLeaseDetails().getStartTime(), mLeaseTime,
                      mLeasePeriod);

              DebugUtils.println(DranoRaDebugControl.LICENCE, 
              "LicenseLease Update\t\t[F:" + lease + SEPARATOR_CHAR + leaseDetails + "]");
              mStatus = writeLeaseDetails(leaseDetails, lease.getFile());

              if (mStatus == 111) {
                mCurrentLease = leaseDetails;
                break;
              }
            }
          }

          // When resetting and no existing lease could be updated, create a new one.
          if (resetLease && mStatus != 111) {
            LeaseDetails leaseDetails = new LeaseDetails(mLeaseTime, mLeasePeriod);
            if (writeLease(leaseDetails) == 111) {
              mCurrentLease = leaseDetails;
              mStatus = 111;
            }
          }
        } finally {
          // unlock.
          mLeaseFolder.unlock();
          DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Unlocked (Update)");
        }
      }
    }
    return mStatus;
  }

  /**
   * Used to determine the seconds the lease expires. Negative values mean it has expired, positive
   * mean it has not.
   * 
   * @return Integer indicating the number of seconds the lease expires. Negative values mean it has
   *         expired, positive mean it has not.
   */
  public int getSecondsToExpire() {

    // Set to out of range value so code outside not messed with when value is not set.
    int expireTime = -99999;
    if (mCurrentLease != null) {
      Calendar now = new GregorianCalendar();
      long time =
          (mCurrentLease.getEndTime().getTimeInMillis() / 1000)
              - (now.getTimeInMillis() / 1000);
      expireTime = (int) time;
    }
    return expireTime;
  }

  /* =====================================================================================
   * Protected methods available for use by implementation
   * ===================================================================================== */
  /**
   * Method to allow children to query the folder of the lease.
   */
  protected RemoteResource getLeaseFolder() {
    return this.mLeaseFolder;
  }

  /**
   * Method to allow children to query the current lease held by this instance.
   */
  protected LeaseDetails getCurrentLease() {
    return mCurrentLease;
  }

  /**
   * Used to store the <lease> details in the <RemoteResource> file. If the file is missing or its
   * output stream cannot be opened, a failure status is returned. If the write file cannot be
   * closed then a warning is logged.
   * 
   * @param leaseDetails The information to be written out to the lease file. This is an encrypted
   *        string of separator delimited values.
   * @param writeFile The Remote Resource File to write the data to.
   * @return Integer LicenseConstants status code indicating the success of the operation.
   */
  protected int writeLeaseDetails(LeaseDetails leaseDetails, RemoteResource writeFile) {
    int written = 102;
    BufferedWriter writer = null;
    if (writeFile != null) {
      try {
        writer = new BufferedWriter(new OutputStreamWriter(writeFile.getOutputStream()));
        writer.write(leaseDetails.getEncryptedString());
      } catch (IOException ex) {
        Log.getErrorLog().println("LicenseLease.writeLeaseDetails() Caught IOexception writing writer file",
            ex);
      } finally {
        if (writer != null) {
          try {
            writer.close();
            written = 111;
          } catch (IOException ex) {
            Log.getErrorLog()
                .println(
                    "LicenseLease.writeLeaseDetails() Caught exception closing writer file", ex);
          }
        }
      }
    }
    return written;
  }

  /**
   * Method to read the Lease details from a file. If the file is missing or cannot be read, the
   * details are decoded from an empty lease string.
   * 
   * @param readFile The file to be read in.
   * @return LeaseDetails instance read in from the file.
   */
  protected static LeaseDetails readLeaseDetails(RemoteResource readFile) {
    StringBuffer leaseString = new StringBuffer();
    if (readFile != null && readFile.exists()) {
      BufferedReader in = null;
      InputStream stream = null;
      try {
        stream = readFile.getInputStream();
        if (stream != null) {
          in = new BufferedReader(new InputStreamReader(stream, "8859_1"));
          String line = "";

          while ((line = in.readLine()) != null) {
            if (line.length() > 0) {
              leaseString.append(line.trim());
            }
          }
        }
      } catch (Exception ex) {
        ;
      } finally {
        try {
          if (in != null) {
            in.close();
          }

          if (stream != null) {
            stream.close();
          }
        } catch (IOException ex1) {
          ;
        }
      }
    }

    return (new LeaseDetails(leaseString.toString()));
  }

  /* =====================================================================================
   * Protected Class implementations of subclasses to make changes to information stored in
   * lease much easier to manage
   * ===================================================================================== */
  /**
   * Protected class representing a lease file and the details read from it.
   */
  protected static abstract class LeaseResource {
    private RemoteResource mFile = null;
    private LeaseDetails mLeaseDetails = null;

    public LeaseResource(RemoteResource file) {
      mFile = file;
      mLeaseDetails = readLeaseDetails(file);
    }

    public String toString() {
      return getFile().getName();
    }

    public RemoteResource getFile() {
      return mFile;
    }

    public LeaseDetails getLeaseDetails() {
      return mLeaseDetails;
    }

    public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof LeaseResource) {
        LeaseResource lease = (LeaseResource) obj;
        equal = getLeaseDetails().equals(lease.getLeaseDetails());
      } else if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        equal = getLeaseDetails().equals(lease);
      } else {
        equal = getLeaseDetails().toString().equals(obj);
      }
      return equal;
    }

  }

  /**
   * Simple class to wrap up the lease details into an object for use internally. Can decode all
   * the separator formats listed at the top of the class.
   */
  protected static class LeaseDetails {
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mUsername;
    private String mWorkstation;

    public LeaseDetails(int duration, int period) {
      this(new GregorianCalendar(), duration, period);
    }

    public LeaseDetails(Calendar startTime, int duration, int period) {
      mStartTime = startTime;
      mEndTime = new GregorianCalendar();
      mEndTime.add(period, duration);
      mUsername = getCurrentUser();
      mWorkstation = getCurrentWorkstation();
    }

    public LeaseDetails(String encryptedString) {
      Crypt crypt = new Crypt(getAlpha(), getBeta());
      String lease = crypt.decryptString(encryptedString);
      String endtime = "";
      String starttime = "";
      String username = "";
      String workstation = "";

      // check for old style items in lease and decode.
      boolean leaseFound = false;
      for (int separatorCounter = 0;
          !leaseFound && (separatorCounter < SEPARATOR_LIST.length);
          separatorCounter++) {
        String separatorCharacter = SEPARATOR_LIST[separatorCounter];
        if (separatorCharacter == null) {
          continue;
        }

        int position = lease.indexOf(separatorCharacter);
        if (position != -1) {
          leaseFound = true;

          int seperatorLength = separatorCharacter.length();
          endtime = lease.substring(0, position);

          lease = lease.substring(position + seperatorLength, lease.length());
          position = lease.indexOf(separatorCharacter);

          if (position != -1) {
            starttime = lease.substring(0, position);

            lease = lease.substring(position + seperatorLength, lease.length());
            position = lease.indexOf(separatorCharacter);

            if (position != -1) {
              username = lease.substring(0, position);
              workstation = lease.substring(position + seperatorLength, lease.length());
            }
          }
        }
      }

      // If No separator found (ie old Heartbeat file) assume endtime.
      if (!leaseFound) {
        endtime = lease;
        starttime = lease;
      }

      mEndTime = new GregorianCalendar();
      try {
        mEndTime.setTimeInMillis(new Long(endtime).longValue());
      } 
      catch (NumberFormatException ex) {
        // Create Lease that expired one year ago. (at least want it to be some time in the past)
        mEndTime.add(java.util.Calendar.YEAR, -1);
      }

      mStartTime = new GregorianCalendar();
      try {
        mStartTime.setTimeInMillis(new Long(starttime).longValue());
      } catch (NumberFormatException ex) {
        ;
      }
      mWorkstation = workstation;
      mUsername = username;
    }

    public String getWorkstation() {
      return mWorkstation;
    }

    public String getUsername() {
      return mUsername;
    }

    public Calendar getStartTime() {
      return mStartTime;
    }

    public Calendar getEndTime() {
      return mEndTime;
    }

    public boolean equals(Object obj) {
      boolean valid = false;
      if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        valid = toString().equals(lease.toString());
      } else {
        valid = toString().equals(obj);
      }

      return valid;
    }

    public boolean starttimeEquals(Object obj) {
      boolean valid = false;
      if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        valid = getStartTime().equals(lease.getStartTime());
      } else {
        valid = getStartTime().equals(obj);
      }

      return valid;
    }

    public boolean endtimeEquals(Object obj) {
      boolean valid = false;
      if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        valid = getEndTime().equals(lease.getEndTime());
      } else {
        valid = getEndTime().equals(obj);
      }

      return valid;
    }

    public boolean userEquals(Object obj) {
      boolean valid = false;
      if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        valid = getUsername().equals(lease.getUsername());
      } else {
        valid = getUsername().equals(obj);
      }

      return valid;
    }

    public boolean workstationEquals(Object obj) {
      boolean valid = false;
      if (obj instanceof LeaseDetails) {
        LeaseDetails lease = (LeaseDetails) obj;
        valid = getWorkstation().equals(lease.getWorkstation());
      } else {
        valid = getWorkstation().equals(obj);
      }

      return valid;
    }

    public String toString() {
      return "E:" + getEndTime().getTime() + SEPARATOR_CHAR + "S:" + getStartTime().getTime()
          + SEPARATOR_CHAR + "U:" + getUsername() + SEPARATOR_CHAR + "W:" + getWorkstation();
    }

    public String getEncryptedString() {
      String encrypted =
          getEndTime().getTimeInMillis() + SEPARATOR_CHAR
              + getStartTime().getTimeInMillis() + SEPARATOR_CHAR
              + getUsername() + SEPARATOR_CHAR
              + getWorkstation();

      Crypt crypt = new Crypt(getAlpha(), getBeta());
      return crypt.encryptString(encrypted);
    }

    private static final byte[] getAlpha() {
      long key = 4807593760492192L;
      byte[] bytes = new byte[8];
      for (int i = 1; i < 8; i++) {
        bytes[i] = (byte) (key & 0xff);
        key >>= 8;
      }
      return bytes;
    }

    private static final byte[] getBeta() {
      long key = 6938162094L;
      byte[] bytes = new byte[8];
      for (int i = 1; i < 8; i++) {
        bytes[i] = (byte) (key & 0xff);
        key >>= 8;
      }
      return bytes;
    }

  }

  public static String getCurrentUser() {
    String currentUser = Environment.getCurrentUserName();
    return currentUser;
  }

  public static String getCurrentWorkstation() {
    String hostname = WorkstationInformation.getHostname();
    return hostname;
  }

}
