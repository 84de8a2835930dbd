package com.dranora.license.lease;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ConcurrentLeases will track all concurrent leases for a product.
 * 
 * If a requested lease matches a current lease then the request will always be granted.
 * If a new lease is being requested, check to ensure that there are no more than the 
 * allowed number of leases granted for the current workstation/server. 
 * If there are no more than the allowed number, then obtain a lease.
 * We will look at all of the leases and if one has an end time that has 
 * passed, will reuse that resource.
 * If there are no stale leases, the lease exceeded status (112) is returned.
 * 
 * Lease IDs are unique and drawn from the numbered lease files.
 * Each user on a given workstation will receive a unique lease ID.
 * If the user on the workstation restarts the product the same lease ID will be used to renew the lease.
 * A lease with a current lease ID will always win 
 */
public class ConcurrentLease extends LicenseLease
{
	private static final String LEASE_FILENAME = "Concurrent_";
	
	protected int mNumberOfLeases = 0;

	public ConcurrentLease(RemoteResource leaseFolder, int maxLeases, int windowTime, int leaseTime)
	{
		super(leaseFolder, windowTime, leaseTime);
		
		// Set before updateLease(true) runs, because getLeases() builds one file per allowed lease
		// from this count.
		mNumberOfLeases = maxLeases;

		updateLease(true);
	}
	
	protected final int writeLease(LeaseDetails newlease)
	{
		// Stays 112 unless the caller's own lease is found or some lease has already ended.
		int status = 112;
		
		ArrayList leases = getLeases();
		LeaseResource l = null;

		LeaseDetails det = null;
		
		RemoteResource earliestfile = null;
		Calendar earliest = null;
		GregorianCalendar now = new GregorianCalendar();
		
		for (int i = 0; i < leases.size(); i++)
		{
			l = (LeaseResource) leases.get(i);
			
			// The caller's own lease wins at once: its file is rewritten even if it has not
			// expired.
			if (l.equals(getCurrentLease()))
			{
				earliestfile = l.getFile();
				earliest = l.getLeaseDetails().getEndTime();
				status = 111;

				break;
			}
			
			det = l.getLeaseDetails();
			
			if (earliest == null)
			{
				earliest = det.getEndTime();
				earliestfile = l.getFile();
			}
			else if (earliest.after(det.getEndTime()))
			{
				earliest = det.getEndTime();
				earliestfile = l.getFile();
			}
			
			// earliest only ever moves earlier, so once it has passed, status stays 111. The file
			// written is the one with the earliest end time over the whole scan. For example, end
			// times of 5 and 2 minutes ago write the file that ended 5 minutes ago.
			if (now.after(earliest))
			{
				status = 111;
			}
			
			DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Times\t\t[F:" + l + "@" + det + "]");
		}
			
		DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Times\t\t[EARLIEST:" + earliestfile.getName() + " at " + earliest.getTime() + "][NOW:" + now.getTime() + "]");

		if (status == 111)
		{
			DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseLease Create\t\t[F:" + earliestfile.getName() + "," + newlease + "]");

			status = writeLeaseDetails(newlease, earliestfile);
		}
		
		return status;
	}
	
	protected final ArrayList getLeases()
	{
		ArrayList l = new ArrayList();
		
		RemoteResource f = null;
		
		for (int i = 0; i < mNumberOfLeases; i++)
		{
			// Files are numbered from 1, e.g. a maximum of 3 gives Concurrent_1.lease to
			// Concurrent_3.lease.
			f = getLeaseFolder().getChild(LEASE_FILENAME + (i + 1) + ".lease", false);
			
			l.add(new ConcurrentLeaseResource(f));
		}
		
		return l;
	}
	
	protected static class ConcurrentLeaseResource extends LicenseLease.LeaseResource
	{
		public ConcurrentLeaseResource(RemoteResource f)
		{
			super(f);
		}

		/**
		 * Matches on start time, user and workstation, ignoring end time. For any other argument,
		 * including null, only user and workstation are compared, against the current ones.
		 */
		public final boolean equals(Object o)
		{
			boolean eq = false;
			boolean t = false;
			boolean g = false;
			boolean w = false;
			
			LeaseDetails det = null;
			
			if (o instanceof LeaseResource)
			{
				det = ((LeaseResource) o).getLeaseDetails();	
			}
			else if (o instanceof LeaseDetails)
			{
				det = (LeaseDetails) o;
			}

			
			if (det != null)
			{
				//NB not interested in end time
				t = getLeaseDetails().starttimeEquals(det);
				g = getLeaseDetails().userEquals(det);
				w = getLeaseDetails().workstationEquals(det);
			}
			else
			{
				t = true;
				g = getLeaseDetails().userEquals(getCurrentUser());
				w = getLeaseDetails().workstationEquals(getCurrentWorkstation());
			}
			
			eq = (t && g && w);

			return eq;
		}
	}
}
