package com.dranora.license.lease;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.util.ArrayList;

/**
 * Manages the user leases.
 */
public class UserLease extends LicenseLease {

  // Prefix of the user lease file names.
  private static final String LEASE_FILENAME = "User_";
  
  private RemoteResource mLeaseFile = null;

  /**
   * Creates the user lease for the given remote resource file.
   */
  public UserLease(RemoteResource heartbeatfile, int leaseTime, int leasePeriod) {
    super(heartbeatfile, leaseTime, leasePeriod);

    // Add the child lease file to parent read the existing data.
    mLeaseFile = getLeaseFolder().getChild(LEASE_FILENAME + LicenseLease.getCurrentUser() + ".lease", false);

    // Force creation of new leases or reading in existing.
    updateLease(true);
  }

  /**
   * Writes the lease for the current user to the user's lease file.
   * 
   * @param leaseDetails The details to be set up for the lease
   * @return LicenseConstants status code indicating the success of the operation.
   */
  protected final int writeLease(LeaseDetails leaseDetails) {
    DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Create\t  [F:" + mLeaseFile.getName() + ","
        + leaseDetails + "]");
    return writeLeaseDetails(leaseDetails, mLeaseFile);
  }

  /**
   * Abstract interface to get the lease from the logged on user. Can return just the User Lease
   * details as we are only looking for users that are logged on and these are inherent in the user
   * lease data.
   * 
   * @return ArrayList List of all the lease instances.
   */
  protected final ArrayList getLeases() {
    ArrayList leaseList = new ArrayList();
    leaseList.add(new UserLeaseResource(mLeaseFile));
    return leaseList;
  }

  /**
   * Extension of LeaseResource to enable us to check the existence of the lease by matching the
   * user and workstation.
   */
  static protected class UserLeaseResource extends LicenseLease.LeaseResource {
    public UserLeaseResource(RemoteResource file) {
      super(file);
    }

    public boolean equals(Object obj) {
      boolean equals = false;

      LeaseDetails leaseDetails = null;
      if (obj instanceof LeaseResource) {
        leaseDetails = ((LeaseResource) obj).getLeaseDetails();
      } else if (obj instanceof LeaseDetails) {
        leaseDetails = (LeaseDetails) obj;
      }

      // Check for same Details if exists.. otherwise current user and workstations.
      if (leaseDetails != null) {
        equals = getLeaseDetails().equals(leaseDetails);
      } else {
        // Check not time of lease.. (Might be working on different start times as having the name constant.
        // Check for the name of the user and user station to be the same.
        boolean userEquals = getLeaseDetails().userEquals(LicenseLease.getCurrentUser());
        boolean workEquals = getLeaseDetails().workstationEquals(LicenseLease.getCurrentWorkstation());
        equals = userEquals && workEquals;
      }

      return equals;
    }

  }

}
