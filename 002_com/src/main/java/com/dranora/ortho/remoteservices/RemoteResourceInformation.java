package com.dranora.ortho.remoteservices;

import java.util.Date;

/**
 * Provides a basic chunk of information about a file.
 * May be fooled if the file size and date are unchanged but other details are.
 */
public class RemoteResourceInformation {
    /**
     * -1 marks a size or time that is not known.
     */
    public static final long UNKNOWN = -1;
    protected long mFileSize = UNKNOWN;
    protected long mModificationDate = UNKNOWN;
    
    public RemoteResourceInformation(long fileSize, long modificationDate) {
        this();
        mFileSize = fileSize;
        mModificationDate = modificationDate;
    }
    
    public RemoteResourceInformation() {};
    
    public long getFileSize() {
        return mFileSize;
    }
    
    public long getModificationLong() {
        return mModificationDate;
    }
    
    public Date getModificationDate() {
        // For UNKNOWN this gives a Date one millisecond before the epoch.
        return new Date(mModificationDate);
    }
    
    /**
     * Currently just does a straight match of file size and modification time.
     * Not the best method.
     * @param that the information to compare against
     * @return true if the known details of both match
     */
    public boolean matches(RemoteResourceInformation that){
        // Only the argument's unknowns are considered. This object's values are compared as they
        // are.
        boolean matches = false;
        // An unknown size in the argument leaves the result false, e.g. (-1, 5) never matches. An
        // unknown time is skipped once the sizes agree.
        if (that.getFileSize() != UNKNOWN) {
              matches = that.getFileSize() == this.getFileSize();
        }
        if (matches && (that.getModificationLong() != UNKNOWN)) {
            matches = that.getModificationLong() == this.getModificationLong();
        }
        return matches;
    }
}
