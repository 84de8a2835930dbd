package com.pellarix.swing.progress;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List holding progress snapshots for one certain job
 */
@SuppressWarnings("javadoc")
public final class MTLProgressUIList implements MTLDisposable
{
    // ---- Local Members -------------------------------------

    private ArrayList<MTLProgressUIElement> mList;
    private String mName;

    // ---- Init ----------------------------------------------

    /**
     * Constructor
     * @param progressName name of the progress to be displayed
     */
    public MTLProgressUIList(String progressName)
    {
        mName = progressName;
        mList = new ArrayList<MTLProgressUIElement>();
    }

    // ---- Methods -------------------------------------------

    @Override
    public final void dispose()
    {
        // After dispose the list is null, so no update, lookup or iteration may follow.
        for (MTLProgressUIElement elements : mList)
        {
            elements.dispose();
        }
        mList.clear();
        mList = null;
    }

    /**
     * @return the progress name
     */
    public String getProgressName()
    {
        return mName;
    }

    /**
     * Add a new Progress Element to this progress list
     * @param progress progress snapshot to be stored in the list
     * @param message  message to be displayed for this progress snapshot
     */
    public final synchronized void updateProgress(MTLProgress progress, String message)
    {
        // Repeated identical snapshots collapse into one. On an empty list latestElement is null,
        // and equals(null) is false, so the first snapshot is always added.
        MTLProgressUIElement latestElement = getLatestElement();
        MTLProgressUIElement newElement = new MTLProgressUIElement(progress, message);
        if (!newElement.equals(latestElement))
        {
            mList.add(new MTLProgressUIElement(progress, message));
        }
    }

    /**
     * Add a new Progress Element to this progress list
     * @param status       status to display
     * @param currentParts number of current parts
     * @param totalParts   number of total parts
     * @param message      message to be displayed for this progress snapshot
     */
    public final synchronized void updateStatus(MTLStatus status,
                                                int currentParts,
                                                int totalParts,
                                                String message)
    {
        MTLProgress progress = new MTLProgressStatus(status, currentParts, totalParts);
        updateProgress(progress, message);
    }

    /**
     * Add a new Progress Element to this progress list with initialized status
     * @param status   status to be displayed and used to determine the progress values
     * @param message  message to be displayed for this progress snapshot
     */
    public void updateStatus(MTLStatus status, String message)
    {
        // Synthesized parts out of 100: for example, ACTIVE shows 25/100 and FINISHED 100/100; any
        // status not listed falls to 50.
        final int totalParts = 100;
        int currentParts = 0;
        switch (status)
        {
        case ACTIVE:
            currentParts = 25;
            break;
        case NOT_STARTED:
        case READY:
            currentParts = 0;
            break;
        case FINISHED:
            currentParts = 100;
            break;
        case RECEIVED:
        case CRASHED:
        case SENT:
        case STOPPING:
            currentParts = 75;
            break;
        default:
            currentParts = 50;
            break;
        }
        // Goes through the synchronized overload, so the append is guarded even though this method
        // itself is not synchronized.
        updateStatus(status, currentParts, totalParts, message);
    }

    /**
     * @return the last progress element added to the queue or null if the queue is empty
     */
    synchronized final MTLProgressUIElement getLatestElement()
    {
        if (!mList.isEmpty())
        {
            // The last entry is the newest because updateProgress only appends.
            return mList.get(mList.size() - 1);
        }
        return null;
    }

    /**
     * @return an iterator for the progress elements
     */
    final Iterator<MTLProgressUIElement> iterator()
    {
        // This is the live list's iterator, not a copy; an append during iteration makes the next
        // call to next() throw ConcurrentModificationException.
        return mList.iterator();
    }

    // ---- Local Class ---------------------------------------

    /**
     * Implementation of the MTLProgress interface
     * to create some quick non-modifiable progress snapshots...
     */
    public static class MTLProgressStatus implements MTLProgress
    {
        /**
         * Fields are set only in the constructor, so a snapshot never changes after creation.
         */
        private MTLStatus mStatus;
        private int mCurrentParts;
        private int mTotalParts;

        public MTLProgressStatus(MTLStatus status, int currentParts, int totalParts)
        {
            mStatus = status;
            mCurrentParts = currentParts;
            mTotalParts = totalParts;
        }

        @Override
        public int getCurrentParts()
        {
            return mCurrentParts;
        }

        @Override
        public MTLProgress getSnapshot()
        {
            // The object cannot change, so it is its own snapshot.
            return this;
        }

        @Override
        public MTLStatus getStatus()
        {
            return mStatus;
        }

        @Override
        public int getTotalParts()
        {
            return mTotalParts;
        }
    }

}
