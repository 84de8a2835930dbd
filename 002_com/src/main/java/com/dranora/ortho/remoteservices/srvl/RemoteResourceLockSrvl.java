package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceLock;

public class RemoteResourceLockSrvl extends RemoteResourceLock
{
	/*==========================*/

	private RemoteResourceSrvl mLockFolderResource;
	private String mLockFileName;
	
	public RemoteResourceLockSrvl(RemoteResourceSrvl lockFolder)
	/*---------------------------------------------------------*/
	{
		this(lockFolder,null);
	} // RemoteResourceLockSrvl
	
	public RemoteResourceLockSrvl(RemoteResourceSrvl lockFolder,String lockFileName)
	/*------------------------------------------------------------------------------*/
	{
		this(lockFolder,lockFileName,0,13);
	} // RemoteResourceLockSrvl
	
	public RemoteResourceLockSrvl(RemoteResourceSrvl lockFolder,String lockFileName,int lockOverrideTime,int lockOverridePeriod)
	/*---------------------------------------------------------------------------------------------------------------------------*/
	{
		mLockFolderResource = lockFolder;
		mLockedOverrideTime = lockOverrideTime;
		mLockedOverridePeriod = lockOverridePeriod;
		
		// lock file name not specified, use default lock file name
		if (lockFileName == null || lockFileName.length() == 0)
		{
			lockFileName = RemoteResource.getDefaultLockFileName();
		}
		
		// Strip off any extension
		int extensionPos = lockFileName.lastIndexOf('.');
		
		if (extensionPos > -1)
		{
			lockFileName = lockFileName.substring(0,extensionPos);
		}
	
		// Add the lock extension
		mLockFileName = lockFileName + "."+RemoteResource.getLockFileExtension();
	} // RemoteResourceLockSrvl
	
	/*
	 * Lock the specified file. If the file
	 * is already locked return false.
	 */
	@Override
	public boolean lock()
	/*-----------------*/
	{
		boolean rc = false;
		
		String filePaths = mLockFolderResource.getStrippedFilePath() + mLockFileName + ":" + mLockFileName;
		
		String lockData = mLockedOverrideTime+":"+mLockedOverridePeriod;
		
		// May need to create the folder first
		mLockFolderResource.createFolder();
		
		String response = RemoteResourceSrvl.doServerRequest(mLockFolderResource.getServiceType(),
				                                                "LOCKN",
				                                                filePaths,
				                                                lockData);
		
		if (response.equals("OK"))
		{
			rc = true;
		}
		
		return rc;
	} // lock

	/*
	 * Wait and lock the specified file, potentially a number
	 * of times to increase the likelihood of a lock
	 * If the file is locked return false.
	 * The wait/locking is tried up to 3 times.
	 */
	@Override
	public boolean lockWaitFor()
	/*------------------------*/
	{
		boolean rc = false;
		
		String filePaths = mLockFolderResource.getStrippedFilePath() + mLockFileName+ ":" + mLockFileName;
		
		String lockData = mLockedOverrideTime+":"+mLockedOverridePeriod;
		
		// May need to create the folder first
		mLockFolderResource.createFolder();
		
		String response;
		// loop wait 3 times
		for (int i=0;i<3 && !rc;++i)
		{
			response = RemoteResourceSrvl.doServerRequest(mLockFolderResource.getServiceType(),
	                													  "LOCKNW",
	                													  filePaths,
	                													  lockData);

			if (response.equals("OK"))
			{
				rc = true;
			}
		} // for 
			
		return rc;
	} // lockWaitFor
	
	@Override
	public boolean isLocked()
	/*---------------------*/
	{
	  boolean rc = false;
	  
		String filePaths = mLockFolderResource.getStrippedFilePath() + mLockFileName + ":" + mLockFileName;
		
		String lockData = mLockedOverrideTime+":"+mLockedOverridePeriod;

		String response = RemoteResourceSrvl.doServerRequest(mLockFolderResource.getServiceType(),
				                                                "ISLOCKED",
				                                                filePaths,
				                                                lockData);
		
		if (response.equals("OK"))
		{
			rc = true;
		}
		
		return rc;
	} // isLocked

	@Override
	public boolean unlock()
	/*-------------------*/
	{
		boolean rc = false;
		
		String filePaths = mLockFolderResource.getStrippedFilePath() + mLockFileName+ ":" + mLockFileName;

		String response = RemoteResourceSrvl.doServerRequest(mLockFolderResource.getServiceType(),
				                                                 "UNLOCK",
				                                                 filePaths);
		
		if (response.equals("OK"))
		{
			rc = true;
		}
		
		return rc;
	} // unlock
	
	@Override
	public String toDebug()
	/*-------------------*/
	{
		return mLockFolderResource.getFile()+mLockFileName;
	} // toDebug
	
} // RemoteResourceLockSrvl
