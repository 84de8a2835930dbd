package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceLock;
import com.dranora.util.FileManagement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This is a simple locking class. It requires the resources supplied to have a common folder,
 * and a lock file will be created in that folder for the duration of the lock, after which the
 * lock file is deleted.
 *
 * To lock:
 * 		A new lock file will be written. The look file will be encrypted and then save with line
 * 		termination so that future reads will correctly interpret the lock file.
 *
 * 		A default lock file name has been added to RemoteResource. If not supplied it will be
 * 		used instead.
 *
 * 		A lock file can be overidden by newer lock file after a set time.
 *
 * 		Overidding of locks is activated by adding an int value 'lockedOverrideTime' and a lock
 * 		period in 'lockedOverridePeriod' to the source RemoteResourceLockFile.
 *
 * 		Once a lock is found, before anything else happens, it will decrypte and check for
 * 		overrides and take action if needed.
 */

public class RemoteResourceLockFile extends RemoteResourceLock
{
	/**
	 * With 500 ms sleeps after every failed try, lockWaitFor waits up to about 5 s in total.
	 */
	private static final int TRY_NUMBER = 10;		// How many times shall we try?
		
	/**
	 * Create a new lock in the folder supplied.
	 * 
	 * @param lockFolder the folder where the lock file will be.
	 */
	public RemoteResourceLockFile( RemoteResourceFile lockFolder )
	{
		this( lockFolder, null );
	}

	/**
	 * Create a new lock in the folder supplied.
	 * 
	 * @param lockFolder the folder where the lock file will be.
	 * @param fileNameToLock the name of the file we are interested in locking.
	 */
	public RemoteResourceLockFile( RemoteResourceFile lockFolder, String fileNameToLock )
	{
		// A negative override disables expiry, so the lock holds until unlock is called.
		// Only negative values disable expiry.
		this( lockFolder, fileNameToLock, -1, Calendar.SECOND );
	}

	/**
	 * Create a new lock in the folder supplied.
	 * 
	 * @param lockFolder the folder where the lock file will be.
	 * @param fileNameToLock the name of the file we are interested in locking.
	 * @param lockOverride the lock override length (date as part of the lock file) in units of timePeriod.
	 * @param timePeriod the time period associated with the above, e.g. Calendar.MINUTE.
	 */
	public RemoteResourceLockFile( RemoteResourceFile lockFolder, String fileNameToLock, int lockOverride, int timePeriod )
	{
		mLockedOverrideTime = lockOverride;
		mLockedOverridePeriod = timePeriod;
		
		if ( ( fileNameToLock == null ) || ( fileNameToLock.length() == 0 ) )
		{
			fileNameToLock = RemoteResource.getDefaultLockFileName();
		}
		
		// Strip out any file extension.
		int extenstion = fileNameToLock.lastIndexOf( '.' );
		// Only the last extension is dropped, e.g. "a.b.xml" gives "_a.b." plus the lock
		// extension.
		if( extenstion > -1 )
		{
			fileNameToLock = fileNameToLock.substring( 0, extenstion );
		}
		
		mLockFile = new File( lockFolder.getFile(), "_" + fileNameToLock + "." + RemoteResource.getLockFileExtension() );
	}
	
	/**
	 * The workhorse method for this class. Lock a RemoteResource, and fail if it is already locked.
	 * 
	 * @return true if the lock was successfully acquired, false otherwise.
	 */
	public boolean lock()
	{
		Calendar lockEnd = new GregorianCalendar();
		// End time is now plus the override, e.g. 5 with Calendar.MINUTE means 5 minutes from now.
		lockEnd.add( mLockedOverridePeriod, mLockedOverrideTime );
		
		LockDetails lock = new LockDetails( lockEnd );
		return writeLock( lock );
	}
		
	/**
	 * Lock a RemoteResource, retrying up to TRY_NUMBER times while it is already locked.
	 * 
	 * @return true if the lock was successfully acquired, false otherwise.
	 */
	public boolean lockWaitFor()
	{
		boolean locked = false;

		Calendar lockEnd = new GregorianCalendar();
		lockEnd.add( mLockedOverridePeriod, mLockedOverrideTime );
		
		LockDetails lock = new LockDetails( lockEnd );
		int tryCount = 0;
		
		do
		{
			tryCount++;
			
			// The same LockDetails is reused, so waiting does not push the end time later.
			locked = writeLock( lock );
	
			if ( ! locked )
			{
				try
				{
					Thread.sleep( 500 );
				}
				catch( InterruptedException ex )
				{
					// Just return the current status.
					return locked;
				}
			}
		}
		while ( ( ! locked ) && ( tryCount < TRY_NUMBER ) );
		
		return locked;
	}
	
	/**
	 * Simply check to see if the directory is already locked.
	 * 
	 * @return true the directory is already locked, false otherise.
	 */
	public boolean isLocked()
	{
		boolean locked = mLockFile.exists();
			
		// Does the lock have a timeout?
		if ( locked && ( mLockedOverrideTime > -1 ) )
		{
			// Check the old lock to see if it can be expired.
			LockDetails currentLock = readLock();
			Calendar lockedTime = currentLock.getEndTime();
			
			Calendar now = new GregorianCalendar();
			
			// Expiry is inclusive: a lock is free at its exact end time.
			if ( ( now.after( lockedTime ) ) || ( now.equals( lockedTime ) ) )
			{
				locked = false;
				// Checking has a side effect: an expired lock file is deleted here.
				unlock();
			}
		}
		
		return locked;
	}

	/**
	 * Unlock the current resource.
	 * 
	 * @return true if the lock was successfully removed, false otherwise.
	 */
	public boolean unlock()
	{
		// Deletes the file without checking who wrote it.
		return mLockFile.delete();
	}
	
	/**
	 * Get a debug-friendly string
	 * 
	 * @return
	 */
	@Override
	public String toDebug()
	{
		return mLockFile.toString();
	}
	
	/**
	 * We cannot lock the destination, but can it be made available again?
	 * If it can be, delete the lock file.
	 */
	protected void tryUnlock()
	{
		if ( mLockedOverrideTime > -1 )
		{
			// Check the old lock to see if it can be expired.
			LockDetails currentLock = readLock();
			Calendar lockedTime = currentLock.getEndTime();
			
			Calendar now = new GregorianCalendar();
			
			if ( ( now.after( lockedTime ) ) || ( now.equals( lockedTime ) ) )
			{
				unlock();
			}
		}
	}
	
	/**
	 * Write the lock to the file.
	 * @param lock
	 * @return
	 */
	protected boolean writeLock( LockDetails lock )
	{
		boolean written = false;
		
		// Does the file exist in a folder that we can work with?
		if ( ( mLockFile != null ) && ( ! mLockFile.isDirectory() ) )
		{
			if ( FileManagement.canWriteInFolder( mLockFile ) )
			{
				BufferedWriter bw = null;
		        OutputStreamWriter osw = null;
		        FileOutputStream fos = null;

				try 
				{
					// Create the file but only if it doesn't exist. If it already exists then
					// it's quite possible that the destination is locked.
					boolean created = mLockFile.createNewFile();
										
					if ( ! created )
					{
						// Removes an expired lock, then allows exactly one more attempt.
						tryUnlock();
						created = mLockFile.createNewFile();
					}
					
					if ( created )
					{
						fos = new FileOutputStream( mLockFile );
				        osw = new OutputStreamWriter( fos );
				        bw = new BufferedWriter( osw );
						
				        // No line terminator is written. readLock joins all lines anyway.
				        bw.write( lock.getEncryptedString() );			
				        written = true;
					}
				} 
				catch ( Exception ex )
				{
					written = false;
					Log.getErrorLog().println( "Lock.writeLock() Error writing lock file", ex );
				}
				finally
			    {
			        if ( bw != null )
			        {
			            try
			            {
			                // Closing the BufferedWriter flushes the content. The later closes are
			                // on streams already closed through it.
			                bw.close();
			            }
			            catch( Exception ex0 )
			            {
			                // Never mind!
			            }
			        }

			        if ( osw != null )
			        {
			            try
			            {
			                osw.close();
			            }
			            catch ( Exception ex0 )
			            {
			                // Never mind!
			            }
			        }

			        if ( fos != null )
			        {
			            try
			            {
			                fos.close();
			            }
			            catch ( Exception ex0 )
			            {
			                // Never mind!
			            }
			        }
			    }
			}
		}
		
		return written;
	}
	
	/**
	 * Read the lock from this file.
	 * @return
	 */
	protected LockDetails readLock()
	{
		StringBuffer lockSB = new StringBuffer();

		if ( mLockFile != null )
		{
			InputStream stream = null;
			BufferedReader in = null;
			try
			{
				stream = new FileInputStream( mLockFile );

				if ( stream != null )
				{
					in = new BufferedReader( new InputStreamReader( stream , "8859_1" ) );
					String line = "";
					while ( ( line = in.readLine() ) != null )
					{
						if ( line.length() > 0 )
						{
							lockSB.append( line.trim() );
						}
					}
				}
			}
			catch ( Exception ex1 )
			{
				// Can't read the contents, no matter!
			}
			finally
			{
				try
				{
					if ( in != null )
					{
						in.close();
					}

					if ( stream != null )
					{
						stream.close();
					}
				}
				catch ( IOException ex1 )
				{
					// Might hit an exception when exiting - continue.
				}
			}
		}
		
		// If reading fails, the details are built from whatever was read, possibly an empty
		// string.
		return new LockDetails( lockSB.toString() );
	}
}
