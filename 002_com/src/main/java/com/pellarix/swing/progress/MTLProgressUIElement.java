/*
 * Holds one snapshot in a job's progress queue: the progress, its message and the moment it was
 * created. MTLProgressUIList compares each new element with its latest one through equals to skip
 * repeats. MTLProgressUIManager ages a list by its latest element's timestamp.
 */
package com.pellarix.swing.progress;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.env.MTLProgress;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Progress Element holding one entry in the progress queue
 */
@SuppressWarnings("javadoc")
final class MTLProgressUIElement implements MTLDisposable
{
    // ---- Local Members -------------------------------------

    private MTLProgress mProgress;
    private String mMessage;
    private Calendar mTimestamp;

    // ---- Init ----------------------------------------------

    /**
     * Constructor
     * @param progress progress snapshot to be stored in the list
     * @param message  message to be displayed for this progress snapshot
     */
    public MTLProgressUIElement(MTLProgress progress, String message)
    {
        mProgress = progress;
        mMessage = message;
        // Set when the element is built; the manager's cleaner compares it with the current time
        // to decide when a list is old enough to drop.
        mTimestamp = new GregorianCalendar();
    }

    // ---- Methods -------------------------------------------

    @Override
    public void dispose()
    {
        mProgress = null;
        mMessage = null;
        mTimestamp = null;
    }

    public final MTLProgress getProgress()
    {
        return mProgress;
    }

    public final String getMessage()
    {
        return mMessage;
    }

    public final Date getTimeStamp()
    {
        return mTimestamp.getTime();
    }

    public boolean equals(MTLProgressUIElement element)
    {
        // A null argument, as from an empty queue, gives false, so the first snapshot is always
        // added; two null messages count as equal.
        boolean equals = element != null && equalsProgress(mProgress, element.mProgress)
                && (mMessage == null ? element.mMessage == null : mMessage.equals(element.mMessage));
        return equals;
    }

    public boolean equalsProgress(MTLProgress pa, MTLProgress pb)
    {
        // Compared by status and part counts rather than identity; a null progress on either side
        // gives false.
        boolean equals = pa != null && pb != null && pa.getStatus() == pb.getStatus()
                && pa.getTotalParts() == pb.getTotalParts()
                && pa.getCurrentParts() == pb.getCurrentParts();
        return equals;
    }

}
