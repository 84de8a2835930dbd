// Stand-in for the maker's server-side connectivity library (not obtainable): the answer to one request:
// the work runs on its own thread; its progress, problems and the patients concerned can be read
// while it runs.
package com.pellarix.rdr;

import com.pellarix.common.env.MTLProgress;
import com.pellarix.common.env.MTLStatus;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.rdr.mediator.problem.RequestProblem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Status starts at READY, becomes ACTIVE on the worker thread, and ends as FINISHED or CRASHED;
 * readers poll it from other threads while the work adds patients and problems.
 */
public class RequestDataResponse
{
    /** The work of a request: one part per step, reporting problems through the response. */
    public interface Work
    {
        void run(RequestDataResponse response) throws Exception;
    }

    /**
     * Both lists are guarded by this object's monitor; the getters return copies so a reader can
     * iterate while the worker keeps adding.
     */
    private final List<RequestProblem> mProblems = new ArrayList<RequestProblem>();
    private final List<PatientDAO> mPatients = new ArrayList<PatientDAO>();
    /**
     * Volatile so a polling thread sees the worker's writes without taking the lock.
     */
    private volatile MTLStatus mStatus = MTLStatus.READY;
    private volatile int mCurrentParts;
    private volatile int mTotalParts;

    /** Starts the work on its own thread. */
    public RequestDataResponse(final String name, final Work work)
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                mStatus = MTLStatus.ACTIVE;
                try
                {
                    work.run(RequestDataResponse.this);
                    // Work that returns normally but reported any problem still ends as CRASHED,
                    // so status alone tells a caller something went wrong.
                    mStatus = hasProblems() ? MTLStatus.CRASHED : MTLStatus.FINISHED;
                }
                catch (Exception ex)
                {
                    // The message may be null, in which case the logged text reads "Error 2:
                    // null".
                    addProblem(new RequestProblem(RequestProblem.REQUEST_FAILED, ex.getMessage()));
                    mStatus = MTLStatus.CRASHED;
                }
            }
        }, name);
        // Daemon, so a request still running does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public MTLProgress getProgress()
    {
        // Status, current and total are read one after another, so a snapshot can mix values from
        // slightly different moments.
        return new Progress(mStatus, mCurrentParts, mTotalParts, this);
    }

    public synchronized Collection<RequestProblem> getProblems()
    {
        return new ArrayList<RequestProblem>(mProblems);
    }

    public synchronized Collection<PatientDAO> getPatients()
    {
        return new ArrayList<PatientDAO>(mPatients);
    }

    public synchronized void addProblem(RequestProblem problem)
    {
        mProblems.add(problem);
    }

    public synchronized void addPatient(PatientDAO patient)
    {
        mPatients.add(patient);
    }

    public void setParts(int current, int total)
    {
        // Total is written before current, and the snapshot reads current before total, so a
        // reader that sees a new current also sees at least the matching total.
        mTotalParts = total;
        mCurrentParts = current;
    }

    private synchronized boolean hasProblems()
    {
        return !mProblems.isEmpty();
    }

    /** Waits until the work has ended (for callers off the event thread). */
    public void waitUntilDone(long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        // READY counts as not done, so a thread not yet started is not taken for finished; on
        // timeout the method just returns, so the caller must check the status, and a zero or
        // negative timeout returns at once.
        while ((mStatus == MTLStatus.READY || mStatus == MTLStatus.ACTIVE) && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
    }

    private static final class Progress implements MTLProgress
    {
        private final MTLStatus mStatus;
        private final int mCurrent;
        private final int mTotal;
        private final RequestDataResponse mResponse;

        Progress(MTLStatus status, int current, int total, RequestDataResponse response)
        {
            mStatus = status;
            mCurrent = current;
            mTotal = total;
            mResponse = response;
        }

        public MTLStatus getStatus()
        {
            return mStatus;
        }

        public MTLProgress getSnapshot()
        {
            // Returns a fresh reading from the response, not this fixed one.
            return mResponse.getProgress();
        }

        public int getCurrentParts()
        {
            return mCurrent;
        }

        public int getTotalParts()
        {
            return mTotal;
        }
    }
}
