package com.dranora.license.lease;

import java.util.ArrayList;

/**
 * BlankLease is a dummy lease that has no lease files and writes nothing;
 * every lease request returns status 111.
 */
public final class BlankLease extends LicenseLease
{

	public BlankLease()
	{
		// No lease folder and zero window and lease times, since nothing is stored.
		super(null, 0, 0);
	}
	
	protected final int writeLease(LeaseDetails det)
	{
		return 111;
	}
	
	protected final ArrayList getLeases()
	{
		return null;
	}
}
