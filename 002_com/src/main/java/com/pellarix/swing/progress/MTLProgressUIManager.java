package com.pellarix.swing.progress;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Manager template for {@link MTLProgressUIList}'s
 */
public final class MTLProgressUIManager implements MTLDisposable {
    // ---- Static Members ----------------------------------

    private static final Signature SIGNATURE = Signature.createSignature("ProgressUICleaner",
            "Cleans the progress queue of finished progresses from the manager");

    // ---- Local Members -------------------------------------

    private List<MTLProgressUIList> mList;
    private MTLTask mCleanerTask;
    /**
     * True while a pass walks or removes from mList; checkCleaning waits on it before the list is
     * touched elsewhere.
     */
    private volatile boolean mIsCleaning;

    // ---- Init ----------------------------------------------

    /**
     * Constructor
     */
    public MTLProgressUIManager() {
        mList = new ArrayList<MTLProgressUIList>();

        // create task to cleanup finished progress lists
        Runnable cleaner = new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // A cleaning pass runs about every 12 seconds; an interrupt is only
                        // printed and the loop keeps going.
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cleanList();
                }
            }
        };
        mCleanerTask = MTLTaskFactory.makeTask(cleaner, SIGNATURE, MTLTask.Value.INFINITE,
                MTLTask.Value.LOW);
        MTLTaskManager.addTask(mCleanerTask);

    }

    // ---- Methods -------------------------------------------

    public void dispose() {
        MTLTaskManager.cancelTask(mCleanerTask);

        // delay disposing of the elements until
        // no cleaning is in progress
        checkCleaning();

        // The flag is set here and not cleared, so later calls that pass through checkCleaning
        // keep waiting instead of reaching the nulled list.
        mIsCleaning = true;
        for (MTLProgressUIList progressList : mList) {
            progressList.dispose();
        }
        mList.clear();
        mList = null;
    }

    /**
     * @return iterator for the {@link MTLProgressUIList list's}
     */
    final synchronized Iterator<MTLProgressUIList> iterator() {
        // return an iterator of a copy of the list...
        // thus the list might get modified even while
        // iterating, without getting a ConcurrentModificationException
        List<MTLProgressUIList> snapshotList = new ArrayList<MTLProgressUIList>();
        // Copies under the lock, so callers can iterate while lists are added or removed.
        snapshotList.addAll(mList);

        return snapshotList.iterator();
    }

    /**
     * @return the number of lists hold in this manager
     */
    public int getProgressCount() {
        return mList.size();
    }

    /**
     * Create a new progress list and add it to the queue
     * @param progressName name of the progress to be displayed
     * @return a new created progress list
     */
    public final synchronized MTLProgressUIList createNewProgressList(final String progressName) {
        // Waits for a running cleaning pass so the cleaner's for-each over mList is not changed
        // mid-walk.
        checkCleaning();

        MTLProgressUIList progressList = new MTLProgressUIList(progressName);
        mList.add(progressList);
        return progressList;
    }

    /**
     * @return the latest unfinished progress list, the latest created one if
     *         all progresses have finished, or null if none are created
     */
    public final synchronized MTLProgressUIList getLatestProgressList() {
        MTLProgressUIList latestList = null;

        checkCleaning();

        if (!mList.isEmpty()) {
            // Scans newest first and returns the newest list whose last status is not FINISHED.
            // For lists [A finished, B active, C finished], the result is B; if all are finished,
            // it is C.
            for (int i = mList.size() - 1; i >= 0; i--) {
                MTLProgressUIList mtlProgressUIList = mList.get(i);
                MTLProgressUIElement latestElement = mtlProgressUIList.getLatestElement();
                if (latestElement != null
                        && latestElement.getProgress().getStatus() != MTLStatus.FINISHED) {
                    latestList = mtlProgressUIList;
                    break;
                }
                // Set only on the first iteration, so the fallback is always the newest list, even
                // one with no snapshots yet.
                if (latestList == null) {
                    // fallback
                    latestList = mtlProgressUIList;
                }
            }
        }

        return latestList;
    }

    /**
     * Checks the cleaning state and waits for its end if the {@link #dispose()}
     * method is called to prevent disposing all progresses while iterating in
     * another thread
     */
    private synchronized void checkCleaning() {
        // Sleeps in 100 ms steps while holding this object's monitor, so iterator() also blocks
        // until cleaning ends.
        while (mIsCleaning) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to clean up the list of progresses
     */
    private synchronized void cleanList() {
        mIsCleaning = true;
        List<MTLProgressUIList> deleteList = new ArrayList<MTLProgressUIList>();
        for (MTLProgressUIList progressList : mList) {
            MTLProgressUIElement latestElement = progressList.getLatestElement();
            // A list with no snapshots has no timestamp and is never removed.
            if (latestElement != null) {

                // A finished list is dropped once its last snapshot is older than 5 s. With passes
                // 12 s apart, it stays visible for about 5 to 17 s.
                if (latestElement.getProgress().getStatus() == MTLStatus.FINISHED) {
                    Calendar now = new GregorianCalendar();
                    now.add(Calendar.SECOND, -5);
                    if (now.getTime().after(latestElement.getTimeStamp())) {
                        deleteList.add(progressList);
                    }
                } else {
                    // An unfinished list is dropped after 2 minutes without a new snapshot.
                    Calendar now = new GregorianCalendar();
                    now.add(Calendar.MINUTE, -2);
                    if (now.getTime().after(latestElement.getTimeStamp())) {
                        deleteList.add(progressList);
                    }
                }

            }
        }
        // Removal happens after the loop so the for-each over mList is not modified while it runs.
        mList.removeAll(deleteList);
        mIsCleaning = false;
    }
}
