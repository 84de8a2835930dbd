package com.dranora.ortho.remoteservices;

import com.dranora.util.Crypt;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class RemoteResourceLock {

    protected File mLockFile = null;
    // Lock will be consider held if it has been asserted within
    // last 13 minutes
    protected int mLockedOverrideTime = 0;  // 0 is it's not set. ie. it's not possible
    /**
     * Measured in minutes. An override time of 0 means not set.
     */
    protected int mLockedOverridePeriod = 13; // default to 13 min.
    
    /**
     * Creates a lock on the resource
     * @return true if we could hold the lock.
     */
    public abstract boolean lock();
    
    /**
     * Waits for the lock. is assumed to block normally.
     * @return true if we could hold the lock.
     */
    public abstract boolean lockWaitFor();
    /**
     *  Tests whether the resource is currently locked.
     * @return true is file is currently locked for this user
     */
    public abstract boolean isLocked();
    /**
     * Unlocks the resource. 
     * @return true if the file was unlocked.
     */
    public abstract boolean unlock();
    
    /**
     * A Debug method. Implementers are encouraged to override and produce 
     * something more useful for you.
     * @return a debug description of the lock
     */
    public abstract String toDebug();

    
     /**
     * Simple class to keep track of one-shot dynamic locks.
     * Uses obscured dates to limit viewing of them ;)
     */
    public static class LockDetails
    {
        Calendar mEndTime;

        /**
        * Default constructor that uses now as the LOCK validity 
        * basiscally an instantly held lock.
        */
        public LockDetails()
        {
            // The end time defaults to the moment of construction.
            this(new GregorianCalendar());
        }

        public LockDetails(Calendar endTime)
        {
            mEndTime = endTime;
        }

        /**
         * Reverses getEncryptedString(). If the decrypted text is not a long, the end time stays
         * at construction time.
         */
        public LockDetails(String encryptedString)
        {
            Crypt crypt = new Crypt(getAlpha(), getBeta());
            String starttime = crypt.decryptString(encryptedString);
            mEndTime = new GregorianCalendar();
            try {
                mEndTime.setTimeInMillis(new Long(starttime));
            }
            catch (NumberFormatException nfe) {
                //NOOP, use default time.
            }
        }

        public Calendar getEndTime()
        {
            return mEndTime;
        }

        public boolean equals(Object obj)
        {
            boolean valid = false;
            // Compares toString() text. A plain String with the same text also counts as equal.
            if (obj instanceof LockDetails)
            {
                LockDetails lock = (LockDetails) obj;
                valid = this.toString().equals(lock.toString());
            }
            else
            {
                valid = this.toString().equals(obj);
            }
            return valid;
        }

        public String toString()
        {
            // Date.toString() shows whole seconds in the default time zone. Locks whose end times
            // differ only in milliseconds therefore compare equal.
            return "E:" + getEndTime().getTime();
        }

        public String getEncryptedString()
        {
            // Encrypts the end time as decimal milliseconds. The constructor taking a string
            // expects this format back.
            String encrypted = Long.toString(getEndTime().getTimeInMillis());
            Crypt crypt = new Crypt(getAlpha(), getBeta());
    
            return crypt.encryptString(encrypted);
        }
    
        /**
         * Encryption and decryption build the same two keys, so a string round-trips only while
         * both constants stay unchanged.
         */
        private static final byte[] getAlpha()
        {
            return getKey(9293784302137262L);
        }
    
        private static final byte[] getBeta()
        {
            return getKey(4374635373L);
        }

        private static final byte[] getKey(long key)
        {
            byte bytes[] = new byte[8];
            // Byte 0 stays zero. Bytes 1 to 7 take the low seven bytes of the key, least
            // significant first. For example, 258 gives [0, 2, 1, 0, 0, 0, 0, 0].
            for (int i = 1; i < 8; i++)
            {
                bytes[i] = (byte) (key & 0xff);
                key = key >> 8;
            }
            return bytes;
        }

    }
}
