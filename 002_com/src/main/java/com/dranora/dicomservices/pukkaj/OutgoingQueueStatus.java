/*
 * Builds a snapshot of the outgoing DICOM send queue from the status strings that DicomOutgoing
 * reports, and answers lookups by key against it. addStatuses fetches the list, fetching again up
 * to four times in total while it holds entries that do not start with an in-progress prefix, then
 * parses each string into a key and a SendStatus kept in a map. getStatus and hasStatus read that
 * map. checkQueueChanged fetches a fresh list and compares it position by position with the last
 * snapshot, which only changes when addStatuses runs again.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVOutgoingQueueStatus;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.util.DebugUtils;

import java.util.HashMap;
import java.util.List;

class OutgoingQueueStatus implements OVOutgoingQueueStatus
{
	
	/**
	 * Prefixes that begin each status string; addToMap strips them to find the key of the entry.
	 */
	private static final String STATUS_STRING_SENDING = "SENDING";
	private static final String STATUS_STRING_QUEUED = "QUEUED";
	private static final String STATUS_STRING_RETRY = "FAILED (retry allowed)";
	private static final String STATUS_STRING_FAILED = "FAILED (no retry allowed)";
	
	/**
	 * Maps each key to its SendStatus for the last snapshot; addStatuses rebuilds it.
	 */
	private HashMap mMap = new HashMap();
    /**
     * Raw strings of the last snapshot, null until a fetch happens; checkQueueChanged compares
     * against it.
     */
    private String[] mStatuses = null;
    private DicomOutgoing mPatentDicomOutgoing;
    
	public OutgoingQueueStatus(DicomOutgoing patentDicomOutgoing)
	{
		mPatentDicomOutgoing = patentDicomOutgoing;
	}

	public void addStatuses()
	{
		// Cleared first, so if the service is not ready the map is empty and mStatuses stays null.
		mStatuses = null;
		mMap.clear();
		
		int MAX_STATUS_RETRIES = 4;
		int statusRetries = 0;
		// Fetches up to four times while the list contains a failed or unrecognised entry; a clean
		// list ends the loop at once, and the last list fetched is kept either way.
		while(mPatentDicomOutgoing.isReady() && statusRetries < MAX_STATUS_RETRIES)
		{
			List statusList = mPatentDicomOutgoing.getAllStatuses();
			
			mStatuses = new String[statusList.size()];
			mStatuses = (String[]) statusList.toArray(mStatuses);
			
			if(hasFailsOrUnknowns(mStatuses))
			{
				//only do retries until limit reached
				statusRetries++;
			}
			else
			{
				//got passed unknown statuses so don't retry
				statusRetries = MAX_STATUS_RETRIES;
			}
		}
		if (mStatuses != null)
		{
			for (int i = 0; i < mStatuses.length; i++)
            {
                addToMap(mStatuses[i]);
                
                DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Queue item:-" + mStatuses[i]);
            }
		}
	}
			
	public ExaminationStorage.SendStatus getStatus(String key)
	{
		// Unknown keys report SEND_STATUS_UNKNOWN rather than null.
		ExaminationStorage.SendStatus status = (ExaminationStorage.SendStatus)mMap.get(key);
		
		if(status == null)
		{
			status = ExaminationStorage.SendStatus.SEND_STATUS_UNKNOWN;
		}
		
		return status;
	}
	
	public boolean hasStatus(ExaminationStorage.SendStatus status)
	{
		return mMap.containsValue(status);
	}
	
	public boolean checkQueueChanged()
	{
		boolean queueChanged = false;
		String[] statuses = null;
		if(mPatentDicomOutgoing.isReady())
		{
			List statusList = mPatentDicomOutgoing.getAllStatuses();
			
			statuses = new String[statusList.size()];
			statuses = (String[]) statusList.toArray(statuses);
		}
		
		// Null means the service was not ready: null against null counts as unchanged, and null
		// against a list counts as a change.
		if (statuses == null || mStatuses == null)
		{
			if(mStatuses != null || statuses != null)
			{
				queueChanged = true;
			}
		}
		else
		{
			// A length difference, or any position whose string differs, counts as a change, so
			// reordering the same entries also counts.
			if(statuses.length != mStatuses.length)
			{
				queueChanged = true;
			}
			for (int i = 0; i < statuses.length && queueChanged == false; i++)
			{
				if(!statuses[i].equals(mStatuses[i]))
				{
					queueChanged = true;
				}
			}
		}
		
		return queueChanged;
	}
	
	private boolean hasFailsOrUnknowns(String[] statuses)
	{
		if(statuses != null)
		{
			for (int i = 0; i < statuses.length; i++)
			{
				// Failed-without-retry entries and strings with no known prefix both count.
				if(!mStatuses[i].startsWith(STATUS_STRING_SENDING)
					&&
					!mStatuses[i].startsWith(STATUS_STRING_QUEUED)
					&&
					!mStatuses[i].startsWith(STATUS_STRING_RETRY)
				)
				{
					return true;
				}
			}
		}
		return false;
	}

    private String addToMap(String queuedString)
    {
        String key = null;
        ExaminationStorage.SendStatus status = ExaminationStorage.SendStatus.SEND_STATUS_UNKNOWN;
        if(queuedString.startsWith(STATUS_STRING_SENDING))
        {
            status = ExaminationStorage.SendStatus.SEND_STATUS_SENDING;
            key = queuedString.substring(STATUS_STRING_SENDING.length()).trim();
        }
        else if(queuedString.startsWith(STATUS_STRING_QUEUED))
        {
            status = ExaminationStorage.SendStatus.SEND_STATUS_PENDING;
            key = queuedString.substring(STATUS_STRING_QUEUED.length()).trim();
        }
        else if(queuedString.startsWith(STATUS_STRING_RETRY))
        {
            status = ExaminationStorage.SendStatus.SEND_STATUS_RETRY;
            key = queuedString.substring(STATUS_STRING_RETRY.length()).trim();
        }
        else if(queuedString.startsWith(STATUS_STRING_FAILED))
        {
            status = ExaminationStorage.SendStatus.SEND_STATUS_FAILED;
            key = queuedString.substring(STATUS_STRING_FAILED.length()).trim();
        }
        
        // Unrecognised strings keep a null key and are not stored.
        if (status != ExaminationStorage.SendStatus.SEND_STATUS_UNKNOWN)
        {
			try
			{
	            // Cuts at the last backslash, drops trailing backslashes, then keeps the last
	            // segment: QUEUED C:\q\EXAM1\file.dcm gives C:\q\EXAM1, then EXAM1. A string with
	            // no backslash makes substring throw, and the entry is silently skipped.
	            key = key.substring(0, key.lastIndexOf("\\"));
	            
	            while(key.endsWith("\\"))
	            {
	                key = key.substring(0, key.length() - 1);
	            }
	            key = key.substring(key.lastIndexOf("\\") + 1);
	            
	            // A later entry with the same key overwrites the earlier status.
	            mMap.put(key, status);
			}catch (Exception ex){}
        }
        // addStatuses ignores the returned key.
        return key;
    }
}
